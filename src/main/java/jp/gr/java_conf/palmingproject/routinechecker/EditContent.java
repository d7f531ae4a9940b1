/*
 * Activity that edits one checklist sheet stored in SQLite. It loads the sheet's settings from the
 * SheetName table and its items from the SheetItem table into the shared items list, which the
 * ListView adapter reads. Tapping a row switches between add mode and edit mode through the
 * editing flag and selectedItemId. The add button then calls addItem or updateItem, and the up and
 * down buttons call moveItem, which renumbers ItemOrder values. Database changes are followed by a
 * reload or notifyDataSetChanged, and OK saves the settings through saveSheet. onCreate must run
 * loadSheet before any tap, because loadSheet creates the adapter.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditContent extends Activity implements TextWatcher {

	/**
	 * The adapter holds this same list object, so clear and add in queryItemPosition and loadSheet
	 * change what the ListView shows once it is notified.
	 */
	List<ChecklistItem> items = new ArrayList<ChecklistItem>();
	ListView itemList;
	/**
	 * True while one row is selected. It makes the add button update or delete instead of insert,
	 * lets up and down act, and keeps OK disabled in afterTextChanged.
	 */
	boolean editing = false;
	ItemAdapter adapter;
	Button okButton = null;
	/**
	 * The _id of the row chosen in edit mode. It is set only on a tap that enters edit mode and is
	 * read by updateItem and moveItem.
	 */
	int selectedItemId;
	/**
	 * Comes from the intent extra "sheet". It is used directly as SheetNumber in item queries, and
	 * saveSheet adds 1 to it to get the SheetName _id.
	 */
	int sheetNumber;

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			EditText ec = (EditText) findViewById(R.id.Contents);// Editテキスト
			Button add = (Button) findViewById(R.id.buttonAdd);
			Button up = (Button) findViewById(R.id.buttonUp);
			Button down = (Button) findViewById(R.id.buttonDown);

			ChecklistItem tappedItem = (ChecklistItem) itemList.getAdapter()
					.getItem(position);
			// The mode is decided from the tapped row's state before all checks are cleared.
			// Tapping the already checked row therefore deselects it, and tapping any other row
			// selects that row.
			if (tappedItem.isChecked()) {
				editing = false;
			} else {
				editing = true;
			}
			Log.i("pos", "p=" + String.valueOf(position));

			// 一度すべてのアイテムをチェックオフにして
			for (int i = 0; i < itemList.getAdapter().getCount(); i++) {
				ChecklistItem listedItem = (ChecklistItem) itemList.getAdapter()
						.getItem(i);
				listedItem.setChecked(false);
			}
			if (editing) {// 編集モード
				ChecklistItem item = (ChecklistItem) itemList.getAdapter()
						.getItem(position);
				// チェックON
				item.setChecked(true);
				String name = item.getName();
				// EditBoxの内容を変更
				ec.setText(name);
				ec.requestFocus();
				// Puts the cursor after the last character; for the name "Milk" the selection
				// index is 4.
				ec.setSelection(name.length());

				selectedItemId = item.getItemId();

				Log.v("ID = ", "" + selectedItemId);
				
				// UPDATEボタンを押せるようにする。
				add.setText(getText(R.string.btn_update));
				up.setEnabled(true);
				down.setEnabled(true);
			} else {// 追加モード
				// チェックオフされた場合は、
				// 何もせず、EditBoxの内容を空にする。
				ec.setText("");
				// UPDATEボタンを押せないようにする。
				add.setText(getText(R.string.btn_add));
				up.setEnabled(false);
				down.setEnabled(false);
			}
			// 再描画
			adapter.notifyDataSetChanged();
		}
	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// The tags are the strings set in onCreate. Each one is tested separately, so a tag
			// that matches none of them does nothing.
			String tag = (String) view.getTag();
			// OKボタン処理
			if (tag.equals("OK")) {
				// Settings are written before finish so they are stored when the activity closes.
				saveSheet(sheetNumber);
				EditContent.this.finish();
			}
			// ADDボタン処理
			if (tag.equals("add")) {
				if (editing) {
					updateItem();
				} else {
					addItem();
				}
			}
			if (tag.equals("up")) {
				// Moving needs selectedItemId, which is valid only in edit mode.
				if (editing) {
					hideKeyboard();
					moveItem(selectedItemId, -1);
				}
			}
			if (tag.equals("down")) {
				if (editing) {
					hideKeyboard();
					moveItem(selectedItemId, 1);
				}
			}
		}
	}

	// アダプタクラス
	private class ItemAdapter extends BaseAdapter {
		private List<ChecklistItem> items;
		private LayoutInflater inflater = null;

		public ItemAdapter(Context context, List<ChecklistItem> items) {
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the list position, not the database _id; the _id comes from
			// ChecklistItem.getItemId.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChecklistItem item = (ChecklistItem) this.getItem(position);
			// Viewの初期化
			convertView = inflater.inflate(R.layout.routinecheck_row, null);

			// チェックマークは見えない。
			((ImageView) convertView.findViewById(R.id.checker))
					.setVisibility(View.GONE);

			((TextView) convertView.findViewById(R.id.rowNumber))// 0からスタートなので、1を足す。
					.setText((position + 1) + ":");
			((TextView) convertView.findViewById(R.id.itemName)).setText(item
					.getName());
			((LinearLayout) convertView.findViewById(R.id.rcBackground))
					.setBackgroundColor(Color.parseColor(item.isChecked() ? "#00ffff"
							: "#00000000"));// 選択値に応じて色を変える。
			return convertView;
		}
	}

	/*
	 * String queryStr : 問い合わせのSQL文。指定アイテムｕｄがマッチするときだけ返り値を変える。 int id :
	 * ターゲットアイテムＩＤ。
	 * クエリにマッチする項目がない場合は-1を返す。
	 */
	private int queryItemPosition(String queryStr, int id) {
		// Refills items from queryStr and returns the 1-based row number whose first column equals
		// id, or -1 if none does. For example, a match on the third row returns 3. The matched
		// item is created checked, so a reload keeps the selection highlighted.
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db = null;
		int matchedItemPos = -1;

		// アイテムを根こそぎ拾ってくる。
		items.clear();

		try {
			db = helper.getReadableDatabase();

			Cursor sheetCursor = db.rawQuery(queryStr, null);

			// アイテム配列にセットする。
			int rowOrder = 0;// 1,2,3,...のはずである。
			while (sheetCursor.moveToNext()) {
				boolean isMatched = false;

				++rowOrder;
				if (sheetCursor.getInt(0) == id) {
					// id一致するアイテムのpositionをチェック用変数にも入れておく。
					isMatched = true;
					matchedItemPos = rowOrder;
				}

				// Columns are read by position, so the query must return _id, name, Checked,
				// SheetNumber and ItemOrder in that order.
				ChecklistItem clItem = new ChecklistItem(// Itemの生成。
						sheetCursor.getInt(0),// itemId
						sheetCursor.getString(1),// itemName
						sheetCursor.getInt(2),// Checked値
						sheetCursor.getInt(3),// SheetNumber
						sheetCursor.getInt(4),// ItemOrder
						isMatched); // 初期化で、チェック状態を設定
				items.add(clItem);
			}

			sheetCursor.close();
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
		}
		return matchedItemPos;
	}

	// シート一覧からシート番号を指定してチェックリストをロードする。
	private void loadSheet(int sheetNum, boolean isFirst) {// isFirstは初めてのロードか設定値をリロードするだけか。
		// When isFirst is true, fills the name, checkbox and time fields from the SheetName row.
		// When it is false, only the items are reloaded, so unsaved edits in those fields survive.
		// A new adapter is installed each time.
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db = null;
		Cursor sheetCursor = null;

		// アイテムを根こそぎ拾ってくる。
		items.clear();

		try {
			db = helper.getReadableDatabase();

			sheetCursor = db.rawQuery("SELECT * FROM SheetName WHERE SheetNumber = "
					+ sheetNum + ";", null);
			// sheetNameCursorは１行しかないはずなので
			sheetCursor.moveToNext();

			// シート番号で指定されたシート名をセットする。
			if (isFirst) {
				((EditText) findViewById(R.id.SheetName)).setText(sheetCursor
						.getString(2));
				CheckBox check = (CheckBox) findViewById(R.id.enableAutoScroll);
				check.setChecked(false);// 一度消す
				boolean flag = ((sheetCursor.getInt(sheetCursor
						.getColumnIndex("AutoScroll"))) == 1);// AutoScroll値が整数値なので、整数値1のときにON
				if (flag)
					check.setChecked(true);
				check = (CheckBox) findViewById(R.id.enableRandomColor);
				check.setChecked(false);// 一度消す
				flag = ((sheetCursor.getInt(sheetCursor
						.getColumnIndex("RandomColor"))) == 1);// RandomColor値が整数値なので、整数値1のときにON
				if (flag)
					check.setChecked(true);

				// 制限時間も設定する。
				EditText edit = (EditText) findViewById(R.id.LimitHour);

				int totalMinutes = sheetCursor.getInt(sheetCursor
						.getColumnIndex("LimitTime"));
				// LimitTime is stored in minutes, and 0 is shown as 12 hours. For example, 0
				// becomes 720 and shows 12 and 0, while 95 shows 1 and 35.
				totalMinutes = totalMinutes == 0 ? 12 * 60 : totalMinutes;
				edit.setText(String.valueOf(totalMinutes / 60));

				edit = (EditText) findViewById(R.id.LimitMin);
				edit.setText(String.valueOf(totalMinutes % 60));
			}
			// With -1 as the target, no row is marked, so every row loads unchecked.
			queryItemPosition(// どのアイテムでも同じなので、-1を指定
					"SELECT * FROM SheetItem WHERE SheetNumber = " + sheetNum
							+ " ORDER BY ItemOrder ASC ; ", -1);

			sheetCursor.close();

			// アダプターをセットする。
			// リストビューに表示。
			adapter = new ItemAdapter(this, items);
			itemList.setAdapter(adapter);
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
		}
	}

	// 1. 変更となる数値（１か２）を与える
	// 2. 選択アイテムＩＤを与える。０を指定すると選択なし。(ＤＢ上、０となるアイテムは存在しないはずなのでエラーが出ない方向で。）

	private int renumberItems(int renumAmount, int choiceId) {
		// Rewrites ItemOrder for every item of the sheet, keeping the current order, as 1, 1+step,
		// 1+2·step and so on; with step 2 the values are 1, 3, 5, 7. It returns the new order of
		// choiceId, or -1 if that id is not found.
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		Cursor itemCursor;
		int chosenPosition = -1;

		
		try {
			db = helper.getWritableDatabase();
			// All updates run in one transaction. If an exception skips setTransactionSuccessful,
			// endTransaction rolls every update back.
			db.beginTransaction();

			// アイテムを根こそぎ拾ってくる。
			itemCursor = db.rawQuery("SELECT * FROM SheetItem WHERE SheetNumber = "
					+ sheetNumber + " ORDER BY ItemOrder ASC;", null);

			int rowOrder = 1;
			while (itemCursor.moveToNext()) {
				// ItemOrderだけ更新する。
				int itemId = itemCursor.getInt(0);
				// cv holds only the ItemOrder key, so each update changes just that column.
				cv.put("ItemOrder", rowOrder);
				db.update("SheetItem", cv, "_id=" + itemId, null);
				
				// position算出で、id一致するitemIdがあるかどうかのチェックを埋め込む。
				if(itemId == choiceId){
					chosenPosition = rowOrder ;
				}

				// indexをrenumAmountずつ、動かす。
				rowOrder += renumAmount;
			}
			db.setTransactionSuccessful();
			itemCursor.close();
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
		return chosenPosition;
	}

	// シートに項目を追加
	public void addItem() {
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db = null;
		Cursor itemCursor;
		EditText edit = (EditText) findViewById(R.id.Contents);// アイテム追加エリア
		ContentValues cv = new ContentValues();

		// アイテム名や、位置に関してチェックする。空の場合は何もしない。okボタン押せるままにする。
		if (edit.getEditableText().toString().length() == 0) {
			// OKボタンを有効化する。
			okButton.setEnabled(true);
			return;
		}

		try {
			db = helper.getWritableDatabase();

			int maxItemNumber = 0;
			// 現在最大の項目数を割り出す。
			// ItemOrderの降順で並べて、最初のを取り出すと最大値が得られる。
			itemCursor = db.rawQuery("SELECT * FROM SheetItem WHERE SheetNumber = "
					+ sheetNumber + " ORDER BY ItemOrder DESC;", null);// descending
			// order
			if (itemCursor.moveToNext()) {// 最初のは最大値を持ったアイテムのはずである。
				// Column 4 is ItemOrder. If the orders are 1, 2 and 5, the new item gets 6 and
				// lands last.
				maxItemNumber = itemCursor.getInt(4) + 1;// ItemOrderの最大値＋１をこの数値とする。
			} else {
				maxItemNumber = 1;// 項目が存在しない場合はmaxItemNumberを１にセット
			}
			itemCursor.close();

			// 常に末尾に加える。
			cv.put("item", edit.getEditableText().toString());
			cv.put("Checked", 0);
			cv.put("SheetNumber", sheetNumber);
			cv.put("ItemOrder", maxItemNumber);

			db.insert("SheetItem", null, cv);

		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
		}
		// Clearing the field and resetting the buttons returns the screen to add mode.
		edit.setText("");
		Button addButton = (Button) findViewById(R.id.buttonAdd);
		Button upButton = (Button) findViewById(R.id.buttonUp);
		Button downButton = (Button) findViewById(R.id.buttonDown);
		addButton.setText(getText(R.string.btn_add));
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		// The false argument keeps unsaved sheet name, flag and time edits on screen.
		loadSheet(sheetNumber,false);// 再描画のため。
		itemList.setSelection(items.size());
	}

	// 選択アイテムＩＤが存在しないときは、移動しない方針とする。
	private void moveItem(int choiceId, int amount) {
		int destOrder;
		// 2刻みで振り直し、隣の項目を飛び越す位置(±3)へ移す。
		int chosenOrder = renumberItems(2, selectedItemId);

		// amount=-1であれば上に移動
		// amount=1であれば下に移動
		// ItemOrder（RowID)を設定する。
		if (amount == -1) {
			destOrder = chosenOrder - 3;
		} else {
			destOrder = chosenOrder + 3;
		}
		updateItemOrder(selectedItemId, destOrder);// 項目を更新する。
		// Restores consecutive orders 1, 2, 3… after the temporary gapped values.
		renumberItems(1, selectedItemId);// 1,2,3,4,5に振り直す。
		//position算出
		int choicePos = queryItemPosition("SELECT * FROM SheetItem WHERE SheetNumber = "
				+ sheetNumber + " ORDER BY ItemOrder ASC ; ", choiceId);
		// アイテムの並びを変えたので、adapterを再描画する
		adapter.notifyDataSetChanged();
		//選択しているアイテムを画面内で伝えるためにも、スクロールバーの設定を行う。
		if(choicePos > 0){
			// choicePos is 1-based. Subtracting 1 gives the list position, and subtracting 3 more
			// shows a few rows above it; for example, 10 becomes 6, and small values are clamped
			// to 0.
			itemList.setSelection(Math.max(choicePos-1 - 3, 0));
		}
	}

	// リスト内の項目を書き換えるためのファンクション
	private void updateItemOrder(int id, int order) {
		// Changes only the ItemOrder of one row, which can leave gaps or duplicate orders until
		// renumberItems runs.
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		try {
			db = helper.getWritableDatabase();

			// どのアイテムを、どこにするのか決める。
			cv.put("ItemOrder", order);

			db.update("SheetItem", cv, "_id=" + id, null);

		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
		}
	}

	public void saveSheet(int sheetNum) {// numberはシートの位置なので、INDEX+1することで_idを得る。
		// Updates the SheetName row whose _id is sheetNum+1; for example, sheet 0 updates _id 1.
		// Checkbox states are stored as 1 or 0.
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues();
		Calendar calendar = Calendar.getInstance();
		try {
			db = helper.getWritableDatabase();
			cv.put("SheetName", ((EditText) findViewById(R.id.SheetName))
					.getEditableText().toString());
			// チェックボックスの値を巻き取り、レコードにセットする。
			boolean flag = ((CheckBox) findViewById(R.id.enableAutoScroll))
					.isChecked();
			cv.put("AutoScroll", flag ? 1 : 0);
			flag = ((CheckBox) findViewById(R.id.enableRandomColor))
					.isChecked();
			cv.put("RandomColor", flag ? 1 : 0);

			// 時刻読み取り
			EditText editLimitHour = (EditText) findViewById(R.id.LimitHour);
			EditText editLimitMin = (EditText) findViewById(R.id.LimitMin);
			// LimitTime is hours*60+minutes, so 1 and 35 give 95. A blank field counts as 0.
			String limitHour = editLimitHour.getText().toString();
			String limitMin = editLimitMin.getText().toString();
			// Non-numeric text throws NumberFormatException before the update, which is caught and
			// logged, so nothing is saved.
			cv.put("LimitTime",
					(limitHour.isEmpty() ? 0 : Integer.parseInt(limitHour)) * 60
							+ (limitMin.isEmpty() ? 0 : Integer.parseInt(limitMin)));

			/*
			 * save ボタン押下を想定した、時間管理のデータベースへの表記ポイント設定
			 */
			cv.put("Time", String.valueOf(calendar.getTimeInMillis()));

			// シートの名前を書き換える。
			db.update("SheetName", cv, "_id=" + String.valueOf(sheetNum + 1),
					null);
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
		}
	}

	// 入力があったときのメインボタン無効化処理
	@Override
	public void afterTextChanged(Editable s) {
		// OK is enabled only while Contents is empty and no row is selected. Typing "a" in add
		// mode disables it, and clearing the field enables it again.
		if (s.toString().length() > 0)
			okButton.setEnabled(false);// 長さが0を超えたら、enabledを無効化して、
		else
			okButton.setEnabled(true);// 長さがなくなったら、enabledにして戻す。

		if (editing)
			okButton.setEnabled(false);// 編集中なら、何にしても無効化したままにしておく。
	}

	public void hideKeyboard(){
		EditText edit = (EditText) findViewById(R.id.Contents);// アイテム追加エリア
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the soft keyboard unless it was forced open.
		inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * TextWatcher requires this method; this activity reacts only in afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// updateItem
	// update時アイテムが空白になっているとき→その場所からアイテムを抹消する。
	// update時その他→アイテム名を更新する。
	public void updateItem() {
		// An empty field deletes the selected row and reloads the items; otherwise the name is
		// changed in the database and in the matching in-memory item. Either way the activity
		// returns to add mode.
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase db = null;

		EditText edit = (EditText) findViewById(R.id.Contents);// アイテム追加エリア
		ContentValues cv = new ContentValues();

		boolean deleteFlag = false;
		try {
			db = helper.getWritableDatabase();
			// 選択位置への書き込み
			// 空白であれば、削除
			// 空白でなければ、編集。
			deleteFlag = edit.getEditableText().toString().length() == 0;

			String queryStr;
			queryStr = "_id=" + selectedItemId;

			if (deleteFlag) {
				// Deleting does not renumber, so gaps such as 1, 3 remain. addItem still appends
				// correctly because it uses the highest order plus 1.
				db.delete("SheetItem", queryStr, null);

				// リストを読み直す。
				queryItemPosition("SELECT * FROM SheetItem WHERE SheetNumber = "
						+ sheetNumber + " ORDER BY ItemOrder ASC ; ", -1);
			} else {

				cv.put("item", edit.getEditableText().toString());
				db.update("SheetItem", cv, queryStr, null);

			}

		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
		}

		// リストのアイテムを変更する。

		// 内容を変更した場合
		// 編集する項目をチェックOFFする。
		// その際の処理がfor文以下。
		for (int i = 0; i < itemList.getAdapter().getCount(); i++) {
			ChecklistItem listedItem = (ChecklistItem) itemList.getAdapter()
					.getItem(i);
			if (listedItem.getItemId() == selectedItemId)
				if (!deleteFlag) {
					listedItem.setName(edit.getText().toString());
					listedItem.setChecked(false);
				}
		}
		// 編集モードを終了する。
		editing = false;
		adapter.notifyDataSetChanged();

		// ボタンは追加状態にセットされる。
		// 編集入力項目も空にする。(カーソルは残さない。）
		edit.setText("");
		Button addButton = (Button) findViewById(R.id.buttonAdd);
		Button upButton = (Button) findViewById(R.id.buttonUp);
		Button downButton = (Button) findViewById(R.id.buttonDown);
		addButton.setText(getText(R.string.btn_add));
		upButton.setEnabled(false);
		downButton.setEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call.
		setContentView(R.layout.edit_content);

		// /表示するシートを選択するデータを取得 データを受け取る
		sheetNumber = getIntent().getExtras().getInt("sheet");

		// itemList must be assigned before loadSheet, which sets its adapter.
		itemList = (ListView) findViewById(R.id.ecList);
		// リスト項目がクリックされた時のリスナを登録
		itemList.setOnItemClickListener(new ItemClickListener());

		// リストをロードする。//チェックを初期化
		loadSheet(sheetNumber,true);

		// okButton is first used by the text and focus listeners registered below.
		okButton = (Button) findViewById(R.id.buttonOK);
		// ボタンのセットアップ
		Button ecButton = (Button) findViewById(R.id.buttonOK);
		ecButton.setTag("OK");
		ecButton.setOnClickListener(new ButtonClickListener());

		ecButton = (Button) findViewById(R.id.buttonUp);
		ecButton.setTag("up");
		ecButton.setOnClickListener(new ButtonClickListener());
		ecButton.setEnabled(false);

		ecButton = (Button) findViewById(R.id.buttonDown);
		ecButton.setTag("down");
		ecButton.setOnClickListener(new ButtonClickListener());
		ecButton.setEnabled(false);
		ecButton = (Button) findViewById(R.id.buttonAdd);
		ecButton.setTag("add");
		ecButton.setOnClickListener(new ButtonClickListener());

		// 編集中のみ決定ボタンをOFFにするため、リスナーで監視する。
		EditText editC = (EditText) findViewById(R.id.Contents);
		editC.addTextChangedListener(this);
		// 項目編集のフォーカスを変化させるが、たまに決定ボタンが押し返されるのを阻止する。
		editC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					okButton.setEnabled(false);
			}
		});
	}

	/**
	 * TextWatcher requires this method; it has no work to do here.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
