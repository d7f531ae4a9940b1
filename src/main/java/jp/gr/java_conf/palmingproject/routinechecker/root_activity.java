/*
 * Hosts the sheet pager: on create it makes or upgrades the SQLite tables, restores the selected
 * sheet from shared preferences and installs one of four pager adapters chosen by page count and
 * current page. When a swipe settles, the listener moves SheetSelection to the neighbouring page
 * and rebuilds the adapter around it, so the pager never holds more than three pages. The options
 * menu opens the editing and sheet-moving screens, whose results reload state and rebuild the
 * pager, and copies the database file to or from external storage after storage permission is
 * granted.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class root_activity extends androidx.fragment.app.FragmentActivity {

    /**
     * Package name used by createDatabase and the about dialog to read the installed version name.
     */
    String packageName;

    /**
     * Pager from the root layout; its adapter is replaced every time the current page changes.
     */
    ViewPager pager;

    //現在のページりアダプタの種類を表す
    int adapterKind;
    //　1　1ページのみ
    //　21　2シートのうち左のほう
    //　22　2シートのうち右のほう
    //　3　3シート以上
    //adapterKindの更新　updatePagerAdapter()
    //adapterKindの使用　onPageSelected()

    SheetSelection sheets;
    /**
     * Banner view from the layout; one ad request is made for it in onCreate.
     */
    private AdView adView;

    /**
     * Holds the last position passed to onPageSelected. It is read when scrolling goes idle
     * to tell which way the page moved.
     */
    int pageDirection;
    //直前に選択されたページの位置 (0 / 1 / 2)

    public root_activity() {
        super();
        // Created in the constructor so it exists before onCreate calls loadState.
        sheets = new SheetSelection();

        packageName = "jp.gr.java_conf.palmingproject.routinechecker";
    }

    /**
     * Brings the database up to the current layout and runs on every start: each step throws when
     * its work is already done, and each throw is caught and logged so the later steps still run.
     */
    private void createDatabase() {
        SQLiteOpenHelper newHelper = new DatabaseHelper(this);

        SQLiteDatabase newDB = newHelper.getWritableDatabase();


        // The version name is parsed as a number to decide below whether the old SheetContent
        // table is migrated; if the package lookup fails, versionNumber stays 0.0 and migration is
        // attempted.
        PackageManager packageManager = this.getPackageManager();
        double versionNumber = 0.0;
        try {
            // パッケージ名から取得
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionNumber = Double.parseDouble(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        Log.v("version Number = ", versionNumber + "");

        // On later starts the first create throws because SheetName exists, so the second
        // statement is not reached either; the catch keeps the method going.
        try {
            //シート表
            newDB.execSQL("create table SheetName(_id integer primary key ,SheetNumber integer, SheetName text,Time text ,Selected integer ); ");

            //シート内容表
            newDB.execSQL("create table SheetItem(_id integer primary key ,item text,Checked integer, SheetNumber integer, ItemOrder integer ); ");

        } catch (Exception e) {
            // すでに同じtableが存在した場合，実行されます．
            Log.e("ERROR SQLite1", e.toString());
        }

        //カラム「AutoScroll」を追加
        try {
            // Adding a column that already exists throws, so after the first run these three
            // alters only log an error. They run before the seeding below, which fills these
            // columns.
            newDB.execSQL("alter table SheetName add column AutoScroll [ integer ];");
        } catch (Exception e) {
            Log.e("ERROR AddColumn1 ", e.toString());
        }

        //カラム「LimitTime」を追加
        try {
            newDB.execSQL("alter table SheetName add column LimitTime [ integer ];");
        } catch (Exception e) {
            Log.e("ERROR AddColumn2 ", e.toString());
        }

        //　カラム「RandomColor」を追加
        try {
            newDB.execSQL("alter table SheetName add column RandomColor [ integer ];");
        } catch (Exception e) {
            Log.e("ERROR AddColumn3 ", e.toString());
        }


        // Seeds sheets 0 to 5 with _id 1 to 6 in one transaction. insert reports an _id conflict
        // by returning -1 rather than throwing, so on later starts the existing rows are left as
        // they are.
        try {
            newDB.beginTransaction();

            // One ContentValues is reused for all six rows; every key is overwritten on each pass,
            // so no value carries over from the previous row.
            ContentValues sheetContents = new ContentValues();

            //単に現在の時間をシート表のTimeColumnに追加する
            Calendar calendar = Calendar.getInstance();

            //シート6枚を作成
            for (int i = 0; i < 6; i++) {
                //SheetName TimeColumnに追加
                sheetContents.put("SheetName", "Sheet " + i);
                sheetContents.put("_id", i + 1);
                sheetContents.put("SheetNumber", i);
                // Creation time in milliseconds, stored as text; all six rows get the same
                // instant.
                sheetContents.put("Time", String.valueOf(calendar.getTimeInMillis()));
                sheetContents.put("Selected", 0);//初期値としてはすべて未選択とする

                //AutoScroll にも追加

                sheetContents.put("AutoScroll", 0);


                //LimitTimeに720を追加 (12時間)
                sheetContents.put("LimitTime", 12 * 60);

                //RandomColor
                sheetContents.put("RandomColor", 0);


                newDB.insert("SheetName", null, sheetContents);
            }
            newDB.setTransactionSuccessful();
            newDB.endTransaction();
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        }

        //LimitTime, RandomColorのような後から追加したカラムに値を挿入する
        try {
            //NULLを検出し初期値を挿入する
            newDB.execSQL("UPDATE SheetName SET LimitTime = 720 WHERE LimitTime IS NULL;");
            newDB.execSQL("UPDATE SheetName SET RandomColor = 0 WHERE RandomColor IS NULL;");
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        } finally {
            // The handle is closed here; the migration below reopens the database through the same
            // helper.
            newDB.close();
        }

        // Data from before version 1.1 sits in one SheetContent row per sheet; this branch copies
        // it into SheetName and SheetItem and then drops the old table. If SheetContent does not
        // exist, the first query throws and the catch only logs it.
        if (versionNumber < 1.1) {
            //旧から新へのデータ受け渡し
            SQLiteDatabase oldDB = newHelper.getWritableDatabase();
            try {
                //カラムの最大数 = 20
                ContentValues contents = new ContentValues();

                //既存のDBでシートの個数は6
                for (int i = 1; i <= 6; i++) {
                    //query
                    // Old row layout: column 1 holds the name, column 2 the time, then item and
                    // checked pairs. Slot j reads its item at 2j+1 and its check at 2j+2, so slot
                    // 1 uses columns 3 and 4 and slot 20 uses 41 and 42.
                    Cursor sheet = oldDB.rawQuery("SELECT * FROM SheetContent WHERE _id = " + i + ";", null);
                    sheet.moveToFirst();//カーソルを移動


                    //SheetName
                    contents.clear();
                    contents.put("SheetName", sheet.getString(1));

                    //Time
                    contents.put("Time", sheet.getString(2));

                    //Update
                    oldDB.update("SheetName", contents, "SheetNumber = " + (i - 1), null);


                    //SheetItem
                    //カラムの最大数 = 20
                    for (int j = 1; j <= 20; j++) {
                        contents.clear();
                        int offset = j * 2;

                        String item = sheet.getString(offset + 1);

                        // An empty item marks an unused slot and is skipped, so ItemOrder keeps
                        // the old slot number and may have gaps: items in slots 1 and 3 get orders
                        // 1 and 3.
                        if(!item.equals("")) {
                            //item
                            contents.put("item", item);

                            //Checked
                            contents.put("Checked", sheet.getInt(offset + 1 + 1));

                            //SheetNumber == i-1
                            contents.put("SheetNumber", i - 1);

                            //ItemOrder == j
                            contents.put("ItemOrder", j);

                            //Insert
                            oldDB.insert("SheetItem", null, contents);
                        }
                    }
                    sheet.close();
                }
                // Reached only after all six rows were copied; an exception earlier leaves
                // SheetContent in place.
                String sql = "drop table SheetContent;";
                oldDB.execSQL(sql);
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            } finally {
                oldDB.close();
            }
        }
    }

    /**
     * Restores the selection within the current page: the first sheet on the page flagged Selected
     * = 1 becomes the selected sheet, which also sets page and offset; if none is flagged, offset
     * 0 picks the page's leftmost sheet. Example: page 2 searches SheetNumber 3 to 5.
     */
    private void loadSelectedSheet() {
        SQLiteOpenHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = null;

        try {
            db = helper.getReadableDatabase();

            String sql = "SELECT * FROM SheetName WHERE SheetNumber >= " + sheets.getPageFirstSheet() +
                    " AND SheetNumber <= " + sheets.getPageLastSheet() +
                    " AND Selected = 1 ;";
            // Column 1 of SheetName is SheetNumber, which is read below as the selected sheet.
            Cursor keys = db.rawQuery(sql, null);


            //一応実装上は１ページ当たりのオフセットは０−１−２の３つに限られることになっている
            if (keys.moveToNext()) {
                //選択場所を登録
                sheets.setSelectedSheet(keys.getInt(1));
            } else {
                sheets.setOffset(0);
                //デフォルトのオフセットは一番左を選択
            }
            keys.close();
        } catch (Exception e) {
            Log.e("Error", e.toString());
        } finally {
            db.close();
        }
    }


    /**
     * Replaces the adapter so the pager holds only the current page and its neighbours, and
     * records the adapter type in adapterKind for the scroll listener. The current item is set to
     * the slot that shows the current page, the one with Relative 0.
     */
    private void updatePagerAdapter() {

        // Example with 5 pages: page 1 gets RightPair at item 0, page 5 gets LeftPair at item 1,
        // and pages 2 to 4 get Triple at item 1.
        switch (sheets.getPageCount()) {
            case 1:
                //ページが1つの場合
                pager.setAdapter(new SingleSheetPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
                adapterKind = 1;
                break;
            // With two pages, page 1 has only a next page to its right, and page 2 only a previous
            // page to its left.
            case 2:
                if (sheets.getPage() == 1) {
                    //もし前回左ページを表示していたのなら
                    pager.setAdapter(new RightPairPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
                    adapterKind = 22;//右ページを表す定数
                    pager.setCurrentItem(0);
                } else {
                    pager.setAdapter(new LeftPairPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
                    adapterKind = 21;//左ページを表す定数
                    pager.setCurrentItem(1);
                }
                break;
            default:
                if (sheets.getPage() == 1) {
                    pager.setAdapter(new RightPairPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
                    adapterKind = 22;
                    pager.setCurrentItem(0);

                } else if (sheets.getPage() == sheets.getPageCount()) {

                    pager.setAdapter(new LeftPairPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
                    adapterKind = 21;

                    pager.setCurrentItem(1);

                } else {
                    //	例:	0 1 2		  ,2 3 4,		3 4 5
                    pager.setAdapter(new TriplePagerAdapter(getSupportFragmentManager(), getApplicationContext()));
                    adapterKind = 3;//3ページ表示を表す定数
                    pager.setCurrentItem(1);
                }
        }
    }

    /**
     * path must end with a separator, because the file name is appended to it directly. The scan
     * lets the media store index the exported copy.
     */
    public void scanMediaFile(String path) {
        String[] file_paths = {path + "RoutineChecker"};
        MediaScannerConnection.scanFile(this.getApplicationContext(), file_paths, null, null);
    }

    /**
     * Copies the raw database file named RoutineChecker byte for byte into a Shibundo folder in
     * external storage, replacing any earlier export, then reports the outcome by toast. Any
     * exception, such as a missing file or permission, leads to the failure toast.
     */
    public void exportDatabase() {
        Context context = this.getApplicationContext();
        try {
            String dbPath = context.getDatabasePath("RoutineChecker").getPath();
            InputStream input = new FileInputStream(dbPath);


            String name = Environment.getExternalStorageDirectory().getPath() + "/Shibundo/";
            // mkdirs also returns false when the folder already exists, so its result is only
            // logged and the copy goes on.
            boolean mkdirs = new File(name).mkdirs();//ディレクトリを作成
            if (mkdirs) {
                Log.v("mkdirs", "success");
            } else {
                Log.v("mkdirs", "fail");
            }
            name += "RoutineChecker";//名前

            OutputStream output = new FileOutputStream(name);
            byte[] buffer = new byte[1024];
            int size;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // size bytes actually read.
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
            output.flush();
            output.close();
            input.close();

            scanMediaFile(Environment.getExternalStorageDirectory().getPath() + "/Shibundo/");

            Toast.makeText(this, getString(R.string.ExportSuccess), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Log.e("Error", e.toString());
            Toast.makeText(this, getString(R.string.ExportFail), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The first row in descending order holds the highest SheetNumber, found in column 1, and it
     * is saved along with the current selection. On an empty table getInt throws, the catch logs
     * it and the old maximum is kept.
     */
    void loadMaxSheetNumber() {
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();

        try {
            //すべてのシートを取得、表示しないシートも含む
            //Selectedを調べる必要なし
            //必要なのはSheetNumberの最大値
            //SheetNumberの降順でORDER BYし、一番目がわかれば良い

            String selectMaxSheet = "SELECT * FROM SheetName ORDER BY SheetNumber DESC ;";
            Cursor maxSheetPointer = db.rawQuery(selectMaxSheet, null);
            maxSheetPointer.moveToFirst();
            sheets.setMaxSheetNumber(maxSheetPointer.getInt(1));
            maxSheetPointer.close();

            saveState();
        } catch (Exception e) {
            Log.e("ERROR", e.toString());
        } finally {
            db.close();
        }
    }


    /**
     * The saved sheet is applied before the maximum is known, then checked against it: a saved
     * sheet 7 when only sheets 0 to 5 exist falls back to sheet 0. loadMaxSheetNumber has already
     * saved state before this check.
     */
    void loadState() {
        SharedPreferences savedData = getSharedPreferences("RoutineChecker", MODE_PRIVATE);
        sheets.setSelectedSheet( savedData.getInt("selectedSheet", 0));
        loadMaxSheetNumber();
        if(sheets.getMaxSheetNumber() < sheets.getSelectedSheet())
            sheets.setSelectedSheet( 0 );
    }

    /**
     * Asks twice, first whether to import and then whether to overwrite; only a yes to both
     * reaches importDatabase, and each no button just closes its dialog.
     */
    public void showImportDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.WantToImport));

        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // アプリボタンクリック時の処理
                // 上書きして良いかの確認
                AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(root_activity.this);
                alertDialog2.setMessage(R.string.WnatToOverwrite);
                alertDialog2.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //インポート成功時のみcreateDatabase(); updatePagerAdapter();をコール
                        importDatabase();
                    }
                });

                alertDialog2.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // アプリボタンクリック時の処理
                    }
                });

                alertDialog2.show();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();

    }

    /**
     * Copies the exported file back over the app's database file, the reverse of exportDatabase.
     * Returns false after the failure toast if anything throws, and true after the copy and
     * reload.
     */
    private boolean importDatabase() {
        Context context = this.getApplicationContext();
        try {
            String dbPath = Environment.getExternalStorageDirectory().getPath() + "/Shibundo/RoutineChecker";
            InputStream input = new FileInputStream(dbPath);
            String name = context.getDatabasePath("RoutineChecker").getPath();
            boolean mkdir = new File(name).mkdir();//ディレクトリを作成
            if (mkdir) {
                Log.v("mkdir", "success");
            } else {
                Log.v("mkdir", "fail");
            }

            OutputStream output = new FileOutputStream(name);
            byte buffer[] = new byte[1024];
            int size;
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
            output.flush();
            output.close();
            input.close();

            Toast.makeText(this, getString(R.string.ImportSuccess), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("Error", e.toString());
            Toast.makeText(this, getString(R.string.ImportFail), Toast.LENGTH_LONG).show();
            return false;
        }
        // Reached only when the copy succeeded. createDatabase adds any tables, columns and
        // defaults the imported file lacks before the pager is rebuilt for its sheets.
        createDatabase();
        loadState();
        updatePagerAdapter();

        return true;
    }

    /**
     * Stores maxSheetNumber and selectedSheet in the RoutineChecker preferences; commit writes
     * them before returning. Page and offset are not stored, because setSelectedSheet recomputes
     * them on load.
     */
    void saveState() {
        SharedPreferences savedData = getSharedPreferences("RoutineChecker", MODE_PRIVATE);
        SharedPreferences.Editor editor = savedData.edit();
        editor.putInt("maxSheetNumber", sheets.getMaxSheetNumber());
        editor.putInt("selectedSheet", sheets.getSelectedSheet());

        editor.commit();
    }

    /**
     * Request 1 comes back from EditContent and request 2 from MoveSheet; every result, including
     * other codes, ends by rebuilding the pager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                //内容編集後
                break;
            // Moving sheets can change how many there are, so the maximum is read again and a
            // selection past it is clamped to the last sheet: selected 8 with maximum 5 becomes 5.
            case 2:
                //ページ移動後
                loadMaxSheetNumber();
                //最大値にメインの選択が収まるようにする
                if (sheets.getSelectedSheet() > sheets.getMaxSheetNumber()) {
                    sheets.setSelectedSheet(sheets.getMaxSheetNumber());
                }
                saveState();
                updatePagerAdapter();
                break;
        }
        // Runs for every request code, so after request 2 the pager is rebuilt a second time.
        updatePagerAdapter();
    }


    /**
     * Ads and the page listener are set up before any adapter exists. The data is prepared before
     * the adapter is built, because updatePagerAdapter reads the page count that loadState sets.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_fragment);

        // The init callback is empty; the banner request below is made right away without waiting
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        pager = (ViewPager) findViewById(R.id.pager);
        // The listener is added before the first adapter, so every later page selection updates
        // pageDirection.
        pager.addOnPageChangeListener(new PageChangeListener());

        //loadState()より先にcreateDatabase()が必要

        //データベースの作成
        createDatabase();


        loadState();

        updatePagerAdapter();

    }

    /**
     * Item ids 0 to 5 are the case labels in onOptionsItemSelected; all share group 0 and order 0,
     * so they appear in the order added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

		/*
		add(int groupId,int itemId,int order,int titleRes)
		*/
        menu.add(0, 0, 0, R.string.menu_clear_checked);
        menu.add(0, 1, 0, R.string.menu_settings);
        menu.add(0, 2, 0, R.string.menu_moveSheet);
        menu.add(0, 3, 0, R.string.menu_import);
        menu.add(0, 4, 0, R.string.menu_export);
        menu.add(0, 5, 0, R.string.menu_about);

        return true;
    }


    /**
     * Returns true for every item, including ids with no case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        switch (id) {
            case 0:
                // Item 0 only shows a toast.
                Toast.makeText(this, getString(R.string.ClearChecked), Toast.LENGTH_LONG).show();
                break;
            case 1:
                //設定画面の選択：選択状態のものしか入力できない
                loadSelectedSheet();

                // loadSelectedSheet runs first, so the sheet passed to EditContent is the one
                // flagged on the current page.
                intent = new Intent(this, EditContent.class);
                intent.putExtra("sheet", sheets.getSelectedSheet());

                startActivityForResult(intent, 1);
                break;

            case 2:
                //de-selectedなものも選択出来る,選択する項目は常に一つ
                saveState();
                loadSelectedSheet();

                // State is saved and the selection refreshed before MoveSheet opens with the sheet
                // and the maximum; its result arrives as request 2 in onActivityResult.
                intent = new Intent(this, MoveSheet.class);
                intent.putExtra("sheet", sheets.getSelectedSheet());
                //最大値も渡しておく
                intent.putExtra("maxSheetNumber", sheets.getMaxSheetNumber());
                startActivityForResult(intent, 2);
                break;
            case 3:
                //import

                // パーミッションの確認
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission request code 2 means import and 1 means export in
                    // onRequestPermissionsResult; these codes are separate from the activity
                    // request codes.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    Log.v("Permission1 gained", "1");
                    showImportDialog();
                }

                break;
            case 4:
                //export

                // パーミッションの確認
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Log.v("Permission1 gained", "1");
                    exportDatabase();
                }
                break;
            case 5:

                // If findViewById returns null, the about layout is inflated with no parent.
                ViewGroup aboutRoot = (ViewGroup) findViewById(R.id.about_dialog);
                View view = getLayoutInflater().inflate(R.layout.about_dialog, aboutRoot);

                // Stays empty if the package lookup fails, leaving the title without a version.
                String version = "";
                PackageManager packageManager = getPackageManager();

                try {
                    // パッケージ名から取得
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    version = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(root_activity.this);
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setTitle("Routine Checker " + version);
                dialog.setView(view);
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                break;
        }
        return true;
    }

    /**
     * Saving on pause keeps the selection if the activity is later stopped or destroyed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveState();
    }


    /**
     * The waiting action runs only when the first result is granted; an empty result array, as
     * when the request is cancelled, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 許可されたときの処理
                    Log.v("Permission2 gained", "1");
                    exportDatabase();
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 許可されたときの処理
                    Log.v("Permission2 gained", "1");
                    showImportDialog();
                }
                break;


        }
    }


    /**
     * Turns a finished swipe into a page change: onPageSelected records the slot landed on, and
     * when scrolling goes idle that slot and adapterKind give the new page, after which the pager
     * is rebuilt around it.
     */
    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                //新しい左右のページに変更したいときのみ
                //新しく表示するためのfragmentを作り始める時呼ばれる



                //ふつうにスクロール
                //p=2 p=1
                // 2,   3,   4,		 	3,		4,		5,
                //    0    1             0     1


                //左端 p=1
                // 2, 3, 4
                //    1

                //右端	p=1	
                //0,		 	3,		4,
                //                   2


                Log.v("Page Changed", " Current Item:" + pager.getCurrentItem() + "-- SelectedPage:" + sheets.getPage() + "-- Max Page:" + sheets.getPageCount() + "-- usingAdapter:" + adapterKind);
                Log.v("Page Direction ", pageDirection + "");

                // For each adapter, the slot that shows the current page gives no change. Example:
                // Triple on page 3, slot 2 gives 3+(2-1) = 4; LeftPair on page 4, slot 0 gives
                // 4-1+0 = 3; RightPair on page 1, slot 1 gives 2. setPage clamps the result to the
                // valid page range.
                switch (adapterKind) {
                    case 1:
                        break;
                    case 22://2ページの右側
                        sheets.setPage(sheets.getPage() + pageDirection);
                        break;
                    case 21:
                        //左のみスクロール可能なとき
                        sheets.setPage(sheets.getPage() - 1 + pageDirection);
                        break;
                    case 3:

                        sheets.setPage(sheets.getPage() + (pageDirection - 1));
                        break;
                    default:
                }
                saveState();
                // setPage moved the selection to the page's first sheet, so the flagged sheet for
                // the new page is reloaded before the pager is rebuilt and state is saved again.
                loadSelectedSheet();
                updatePagerAdapter();
                saveState();
            }
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.v("!!!!!!! position = ", position + "");
            pageDirection = position;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
