/*
 * Lets the user manage sheets and copy or move the current sheet's items onto another sheet, using
 * the SheetName and SheetItem tables. onCreate reads the opening sheet and the highest sheet
 * number from the intent. loadSheets then queries both tables and builds one SheetRow per page of
 * three sheets, which SheetAdapter draws. Add and delete act only on the highest-numbered sheet
 * and reload the list. Tapping another sheet leads through showCopyMoveDialog and a confirm step
 * to copySheetData or moveSheetData. saveAndFinish then stores the highest sheet number in shared
 * preferences and closes the activity.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MoveSheet extends Activity {

	/**
	 * Sheet the activity was opened from; it is the source of every copy or move, and its button
	 * is highlighted and ignores taps.
	 */
	int currentSheet;
	ListView listView;
	SheetAdapter adapter;
	/**
	 * The same list instance is handed to SheetAdapter, so loadSheets refills it in place and then
	 * notifies the adapter instead of replacing it.
	 */
	List<SheetRow> sheetRows = new ArrayList<SheetRow>();

	/**
	 * Tracks the selected sheet, the highest sheet number and the paging state that loadSheets
	 * walks; addSheet and deleteSheet keep its maximum in step with the database.
	 */
	SheetSelection sheetState = new SheetSelection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_sheet);

		// The launching intent must carry both "sheet" and "maxSheetNumber" extras; getExtras
		// returns null when there are none, and the next line would then throw.
		Bundle extra = getIntent().getExtras();
		sheetState.setSelectedSheet(extra.getInt("sheet"));
		currentSheet = extra.getInt("sheet");
		sheetState.setMaxSheetNumber(extra.getInt("maxSheetNumber"));

		listView = (ListView)findViewById(R.id.listview);

		adapter = new SheetAdapter(this, sheetRows);
		listView.setAdapter(adapter);

		Button delete = (Button)findViewById(R.id.ms_deleteSheet);
		// Both buttons share one listener class, which tells them apart by these tag strings.
		delete.setTag("delete");
		delete.setOnClickListener(new SheetButtonListener());

		Button add = (Button)findViewById(R.id.ms_addSheet);
		add.setTag("add");
		add.setOnClickListener(new SheetButtonListener());

		loadSheets();
	}

	class SheetButtonListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			String tag = (String)view.getTag();

			if (tag.equals("delete")) {
				// With a single page left, deletion is refused, so the sheets on the first page
				// are never removed here.
				if (sheetState.getPageCount() == 1) {
					Toast.makeText(MoveSheet.this, getString(R.string.ms_cannotDeleteInPage1), Toast.LENGTH_LONG).show();
				} else {
					int count = 0;
					// The last adapter row is the page that holds the highest-numbered sheet,
					// which is the only sheet deleteSheet removes.
					SheetRow last = (SheetRow)listView.getAdapter().getItem(sheetState.getPageCount()-1);
					// The remainder picks which of the last row's three slots holds that sheet,
					// e.g. maxSheetNumber 4 gives 1 and reads count2; a count of -1 (empty slot)
					// matches neither branch below, so nothing happens.
					switch (sheetState.getMaxSheetNumber() % 3) {
					case 0:
						count = last.getCount1();
						break;
					case 1:
						count = last.getCount2();
						break;
					case 2:
						count = last.getCount3();
						break;
					}

					if (count == 0) {
						deleteSheet();
					}
					// アイテムが残っている場合、確認ダイアログを表示
					if (count > 0) {
						AlertDialog.Builder canDelete = new AlertDialog.Builder(MoveSheet.this);
						canDelete.setMessage(getString(R.string.ms_canDelete));
						// Here the negative button carries the delete action and the positive
						// button only dismisses the dialog.
						canDelete.setNegativeButton(getString(R.string.ms_delete), (new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteSheet();
							}

						}));
						canDelete.setPositiveButton(getString(R.string.ms_cancel), (new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}));
						canDelete.show();
					}
				}
			}
			if (tag.equals("add")) {
				addSheet();
				// Scrolls to the last page so the newly added sheet is in view; this relies on
				// loadSheets having rebuilt the rows inside addSheet.
				listView.setSelection(sheetState.getPageCount()-1);
			}
		}
	}

	void addSheet() {
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase database = helper.getWritableDatabase();
		Calendar calendar = Calendar.getInstance();

		try {
			ContentValues cv = new ContentValues();
			cv.put("SheetName", "no name");
			// The new sheet is numbered one above the current maximum, so numbers stay contiguous
			// as long as only the top sheet is ever deleted.
			cv.put("SheetNumber", sheetState.getMaxSheetNumber()+1);
			cv.put("Time", String.valueOf(calendar.getTimeInMillis()));
			cv.put("Selected", 0);
			cv.put("AutoScroll", 0);
			cv.put("LimitTime", 720);
			cv.put("RandomColor", 0);
			database.insert("SheetName", null, cv);

			// The in-memory maximum is raised only after the insert call returns, so a thrown
			// exception leaves it unchanged.
			sheetState.setMaxSheetNumber(sheetState.getMaxSheetNumber()+1);
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
		} finally {
			database.close();
		}

		loadSheets();
	}

	void deleteSheet() {
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase database = null;
		try {
			database = helper.getWritableDatabase();
			// Items are deleted before the sheet's name row, both matched by the current highest
			// number; the maximum is then lowered by one, so deletes always work from the top
			// down.
			String whereClause = "SheetNumber = " + sheetState.getMaxSheetNumber();
			database.delete("SheetItem", whereClause, null);
			database.delete("SheetName", whereClause, null);
			sheetState.setMaxSheetNumber(sheetState.getMaxSheetNumber()-1);
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			database.close();
		}

		loadSheets();
	}

	private void loadSheets() {
		DatabaseHelper helper = new DatabaseHelper(this);
		// Cleared first so every call rebuilds all pages from the database rather than appending
		// to the old rows.
		sheetRows.clear();
		SQLiteDatabase database = null;

		try {
			database = helper.getReadableDatabase();
			Cursor cursor1 = null;
			Cursor cursor2 = null;
			Cursor cursor3 = null;

			for (int i=0; i<sheetState.getPageCount(); i++) {
				// Moves sheetState to page i+1 as a side effect, so getPage and getPageFirstSheet
				// below describe this page.
				sheetState.setPage(i+1);
				int count1 = 0;
				int count2 = 0;
				int count3 = 0;
				String pageTitle = getString(R.string.page) + sheetState.getPage();
				int sheetNumber1 = 0 + sheetState.getPageFirstSheet();
				int sheetNumber2 = 1 + sheetState.getPageFirstSheet();
				int sheetNumber3 = 2 + sheetState.getPageFirstSheet();

				cursor1 = database.rawQuery("SELECT * FROM SheetItem WHERE SheetNumber = " + sheetNumber1 + ";", null);
				// getCount gives the number of item rows, so a sheet without items keeps its count
				// at 0.
				if (cursor1.moveToNext()) {
					count1 = cursor1.getCount();
				}
				cursor2 = database.rawQuery("SELECT * FROM SheetItem WHERE SheetNumber = " + sheetNumber2 + ";", null);
				if (cursor2.moveToNext()) {
					count2 = cursor2.getCount();
				}
				cursor3 = database.rawQuery("SELECT * FROM SheetItem WHERE SheetNumber = " + sheetNumber3 + ";", null);
				if (cursor3.moveToNext()) {
					count3 = cursor3.getCount();
				}
				cursor1.close();
				cursor2.close();
				cursor3.close();

				String label1 = "";
				String label2 = "";
				String label3 = "";
				// Column index 2 of SheetName is read as the label; a missing name row sets the
				// count to -1, which marks the slot as holding no sheet.
				cursor1 = database.rawQuery("SELECT * FROM SheetName WHERE SheetNumber = " + sheetNumber1 + ";", null);
				if (cursor1.moveToNext()) {
					label1 = cursor1.getString(2);
				} else {
					count1 = -1;
				}
				cursor2 = database.rawQuery("SELECT * FROM SheetName WHERE SheetNumber = " + sheetNumber2 + ";", null);
				if (cursor2.moveToNext()) {
					label2 = cursor2.getString(2);
				} else {
					count2 = -1;
				}
				cursor3 = database.rawQuery("SELECT * FROM SheetName WHERE SheetNumber = " + sheetNumber3 + ";", null);
				if (cursor3.moveToNext()) {
					label3 = cursor3.getString(2);
				} else {
					count3 = -1;
				}
				cursor1.close();
				cursor2.close();
				cursor3.close();

				SheetRow curRow = new SheetRow(pageTitle, sheetNumber1, label1, count1, sheetNumber2, label2, count2, sheetNumber3, label3, count3);
				sheetRows.add(curRow);
			}

			cursor3.close();
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			database.close();
		}

		// Runs after the finally block, so the list is refreshed even when a query failed partway
		// through.
		adapter.notifyDataSetChanged();
	}

	private class SheetAdapter extends BaseAdapter {
		private List<SheetRow> rows;
		private LayoutInflater inflater = null;

		public SheetAdapter(Context context, List<SheetRow> rows) {
			this.rows = rows;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SheetRow row = (SheetRow)getItem(position);

			convertView = inflater.inflate(R.layout.movesheet_row, null);

			TextView pageNumber = (TextView)convertView.findViewById(R.id.pageNumber);
			pageNumber.setText(row.getPageTitle());

			Button button1 = (Button)convertView.findViewById(R.id.msrow_btn1);
			button1.setText(row.getLabel1());
			if (row.getCount1() == -1) {
				button1.setVisibility(View.INVISIBLE);
			}
			if (row.getCount1() > 0) {
				button1.setBackground(getDrawable(R.drawable.button_pink));
			}

			if (currentSheet == row.getSheetNumber1()) {
				button1.setBackground(getDrawable(R.drawable.button_lightblue));
			}
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The target number is computed from the row position and slot, e.g. row 1,
					// first button gives 3.
					int value = position * 3 + 0;
					Log.v("Button 1", "value = " + value);

					if (currentSheet != row.getSheetNumber1()) {
						showCopyMoveDialog(value, row.getCount1());
					}
				}
			});

			Button button2 = (Button)convertView.findViewById(R.id.msrow_btn2);
			button2.setText(row.getLabel2());
			if (row.getCount2() == -1) {
				button2.setVisibility(View.INVISIBLE);
			}
			if (row.getCount2() > 0) {
				button2.setBackground(getDrawable(R.drawable.button_pink));
			}

			if (currentSheet == row.getSheetNumber2()) {
				button2.setBackground(getDrawable(R.drawable.button_lightblue));
			}
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same scheme as the first button with offset 1, e.g. row 1 gives 4.
					int value = position * 3 + 1;
					Log.v("Button 2", "value = " + value);

					if (currentSheet != row.getSheetNumber2()) {
						showCopyMoveDialog(value, row.getCount2());
					}
				}
			});

			Button button3 = (Button)convertView.findViewById(R.id.msrow_btn3);
			button3.setText(row.getLabel3());
			if (row.getCount3() == -1) {
				button3.setVisibility(View.INVISIBLE);
			}
			if (row.getCount3() > 0) {
				button3.setBackground(getDrawable(R.drawable.button_pink));
			}

			if (currentSheet == row.getSheetNumber3()) {
				button3.setBackground(getDrawable(R.drawable.button_lightblue));
			}
			button3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same scheme with offset 2, e.g. row 0 gives 2.
					int value = position * 3 + 2;
					Log.v("Button 3", "value = " + value);

					if (currentSheet != row.getSheetNumber3()) {
						showCopyMoveDialog(value, row.getCount3());
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * The positive button only cancels, the neutral button starts a copy and the negative button
	 * starts a move. itemCount is the target's current item count and decides whether a further
	 * confirmation is needed.
	 */
	void showCopyMoveDialog(final int sheetNumber, final int itemCount) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getResources().getString(R.string.dialog_message));
		dialog.setPositiveButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.setNeutralButton(getResources().getString(R.string.dialog_copy), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmCopy(sheetNumber, itemCount);
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.dialog_move), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmMove(sheetNumber, itemCount);
			}
		});
		dialog.show();
	}

	private void confirmCopy(final int sheetNumber, final int itemCount) {
		// An empty target is appended to straight away; otherwise the user picks between appending
		// (mode 1) and overwriting (mode 2).
		if (itemCount == 0) {
			copySheetData(sheetNumber, itemCount, 1);
			Toast.makeText(MoveSheet.this, "コピーしました", Toast.LENGTH_LONG).show();
			saveAndFinish();
		} else {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(MoveSheet.this);
			confirmDialog.setMessage(getResources().getString(R.string.dialog_copy_notEmpty));
			confirmDialog.setPositiveButton(getResources().getString(R.string.dialog_cancel), (new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}));
			confirmDialog.setNeutralButton(getResources().getString(R.string.dialog_add), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					copySheetData(sheetNumber, itemCount, 1);
					Toast.makeText(MoveSheet.this, "コピーしました", Toast.LENGTH_LONG).show();
					saveAndFinish();
				}
			}) ;
			confirmDialog.setNegativeButton(getResources().getString(R.string.dialog_overwrite), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					copySheetData(sheetNumber, itemCount, 2);
					Toast.makeText(MoveSheet.this, "コピーしました", Toast.LENGTH_LONG).show();
					saveAndFinish();
				}
			});
			confirmDialog.show();
		}
	}

	// mode 1 appends to the target sheet, mode 2 overwrites it
	void copySheetData(int sheetNumber, int itemCount, int mode) {
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase database = null;

		try {
			database = helper.getWritableDatabase();
			database.beginTransaction();
			// Appended items are numbered after the target's existing ones, e.g. itemCount 3 gives
			// new ItemOrder values 4, 5 and so on. Overwriting deletes the target's items first
			// and restarts the numbering at 1.
			int order = itemCount;
			if (mode == 2) {
				order = 0;
				String deleteId = "SheetNumber = " + sheetNumber;
				database.delete("SheetItem", deleteId, null);
			}

			// Source items are read in their ItemOrder, so the copies keep the same relative
			// order.
			Cursor cursor = database.rawQuery("SELECT * FROM SheetItem WHERE SheetNumber = " + currentSheet + " ORDER BY ItemOrder ASC;", null);

			while (cursor.moveToNext()) {
				order++;
				ContentValues cv = new ContentValues();
				cv.put("item", cursor.getString(1));
				// Copies always start unchecked, whatever their state on the source sheet.
				cv.put("Checked", 0);
				cv.put("SheetNumber", sheetNumber);
				cv.put("ItemOrder", order);
				database.insert("SheetItem", null, cv);
			}

			// Only an overwrite also copies the source sheet's name (column 2) onto the target;
			// appending leaves the target's name alone.
			if (mode == 2) {
				cursor.close();
				cursor = database.rawQuery("SELECT * FROM SheetName WHERE SheetNumber = " + currentSheet + ";", null);

				if (cursor.moveToNext()) {
					ContentValues cv = new ContentValues();
					String whereclause = "SheetNumber = " + sheetNumber;
					cv.put("SheetName", cursor.getString(2));
					database.update("SheetName", cv, whereclause, null);
				}
			}

			// Marked successful only after every insert and update, so an exception makes
			// endTransaction roll back the whole copy.
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	private void confirmMove(final int sheetNumber, final int itemCount) {
		// Same decision as confirmCopy: an empty target takes the items directly, a non-empty one
		// asks whether to append or overwrite.
		if (itemCount == 0) {
			moveSheetData(sheetNumber, itemCount, 1);
			Toast.makeText(MoveSheet.this, "移動しました", Toast.LENGTH_LONG).show();
			saveAndFinish();
		} else {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(MoveSheet.this);
			confirmDialog.setMessage(getResources().getString(R.string.dialog_move_notEmpty));
			confirmDialog.setPositiveButton(getResources().getString(R.string.dialog_cancel), (new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}));
			confirmDialog.setNeutralButton(getResources().getString(R.string.dialog_add), (new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					moveSheetData(sheetNumber, itemCount, 1);
					Toast.makeText(MoveSheet.this, "移動しました", Toast.LENGTH_LONG).show();
					saveAndFinish();
				}
			}));
			confirmDialog.setNegativeButton(getResources().getString(R.string.dialog_overwrite), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					moveSheetData(sheetNumber, itemCount, 2);
					Toast.makeText(MoveSheet.this, "移動しました", Toast.LENGTH_LONG).show();
					saveAndFinish();
				}
			});
			confirmDialog.show();
		}
	}

	void moveSheetData(int sheetNumber, int itemCount, int mode) {
		// The copy runs and commits in its own transaction first; this method then deletes the
		// source sheet's items in a second transaction. The source's SheetName row is kept, so the
		// sheet remains as an empty sheet.
		copySheetData(sheetNumber, itemCount, mode);
		DatabaseHelper helper = new DatabaseHelper(this);
		SQLiteDatabase database = null;

		try {
			database = helper.getWritableDatabase();
			database.beginTransaction();

			String deleteId = "SheetNumber = " + currentSheet;
			database.delete("SheetItem", deleteId, null);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	private void saveAndFinish() {
		// The highest sheet number is written back so that whatever reads the "RoutineChecker"
		// preferences sees sheets added or deleted here; commit writes synchronously before
		// finish.
		SharedPreferences sharedPref = getSharedPreferences("RoutineChecker", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("maxSheetNumber", sheetState.getMaxSheetNumber());
		editor.commit();
		finish();
	}

	@Override
	public void onBackPressed() {
		saveAndFinish();
	}

	/**
	 * One list row, holding one page of three sheet slots. In each slot, a count of -1 means no
	 * sheet exists, 0 means a sheet with no items, and a positive value is its item count.
	 */
	public class SheetRow {
		private String pageTitle;
		private String label1;
		private String label2;
		private String label3;
		private int sheetNumber1;
		private int sheetNumber2;
		private int sheetNumber3;
		private int count1;
		private int count2;
		private int count3;

		public SheetRow(String pageTitle,
				int sheetNumber1, String label1, int count1,
				int sheetNumber2, String label2, int count2,
				int sheetNumber3, String label3, int count3) {
			this.pageTitle = pageTitle;
			this.sheetNumber1 = sheetNumber1;
			this.sheetNumber2 = sheetNumber2;
			this.sheetNumber3 = sheetNumber3;
			this.label1 = label1;
			this.label2 = label2;
			this.label3 = label3;
			this.count1 = count1;
			this.count2 = count2;
			this.count3 = count3;
		}

		public String getLabel1() { return label1; }
		public String getLabel2() { return label2; }
		public String getLabel3() { return label3; }
		public String getPageTitle() { return pageTitle; }
		public int getSheetNumber1() { return sheetNumber1; }
		public int getSheetNumber2() { return sheetNumber2; }
		public int getSheetNumber3() { return sheetNumber3; }
		public int getCount1() { return count1; }
		public int getCount2() { return count2; }
		public int getCount3() { return count3; }
	}
}
