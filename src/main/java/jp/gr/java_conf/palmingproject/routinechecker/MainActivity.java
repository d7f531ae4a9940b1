/*
 * Shows one page of a routine checklist as a fragment. Each page groups three sheets from the
 * SheetName table, and each sheet's items come from SheetItem. loadPage works out which of the
 * page's sheets is selected, labels the three sheet buttons, reads that sheet's start time, time
 * limit and display flags, and refills the shared items list that ItemAdapter draws. Tapping a row
 * writes the toggled check to the database and then flips it in memory. Tapping a sheet button
 * either switches sheets or, when that sheet is already current, clears every check and restarts
 * the time limit; updateStatus redraws the completion banner after each change.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class MainActivity  extends androidx.fragment.app.Fragment {

	SheetSelection sheetState = new SheetSelection();
	/**
	 * Page shift relative to sheetState.getPage(); loadPage and selectSheet both add it to the
	 * stored page to find the page actually shown.
	 */
	int			pageOffset			= 0;
	boolean     autoScroll;
	boolean     randomColor;
	ListView listView;
	
	View		rootView;

	private ItemAdapter adapter;
	/**
	 * The same list object is passed to every ItemAdapter, so loadPage and resetAll change it in
	 * place and the adapter sees those changes.
	 */
	List<ChecklistItem> items = new ArrayList<ChecklistItem>();
	/**
	 * Epoch milliseconds: the selected sheet's stored Time plus limitMinutes. Before it, a
	 * completed sheet gets a colored banner; after it, a gray one.
	 */
	long	deadline;
	int 	limitMinutes;
	
    @Override
    public View onCreateView(
              LayoutInflater inflater,
              ViewGroup container,
              Bundle savedInstanceState
          ) {
        
		Button buttonSheet1;
		Button buttonSheet2;
		Button buttonSheet3;

    	rootView = inflater.inflate(R.layout.activity_main, container, false);

    	// パラメータからページの相対的移動を確認
 
    	if (getArguments() != null){
    		if (getArguments().containsKey("Relative")) {
    			// Without a "Relative" argument the offset stays 0, so the stored page itself is
    			// shown.
    			pageOffset = (getArguments().getInt("Relative"));
    		}
    	}
        
    	// スプレッドシート選択状態の読み込み
    	SharedPreferences preference = getActivity().getSharedPreferences("RoutineChecker", Context.MODE_PRIVATE);
    	// Defaults of sheet 0 and a maximum of 1 apply when nothing has been saved under these
    	// keys yet.
    	sheetState.setSelectedSheet(preference.getInt("selectedSheet", 0));
    	sheetState.setMaxSheetNumber(preference.getInt("maxSheetNumber", 1));

		listView = (ListView)rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new ItemClickHandler());

		// スプレッドシートの選択

		buttonSheet1 = (Button)rootView.findViewById(R.id.Sheet1);
		// The tags "0" to "2" are the button's position within the page, which ButtonClickHandler
		// compares with sheetState's offset.
		buttonSheet1.setTag("0");
		buttonSheet1.setVisibility(View.VISIBLE);
		buttonSheet1.setOnClickListener(new ButtonClickHandler());

		buttonSheet2 = (Button)rootView.findViewById(R.id.Sheet2);
		buttonSheet2.setTag("1");
		buttonSheet2.setVisibility(View.VISIBLE);
		buttonSheet2.setOnClickListener(new ButtonClickHandler());

		buttonSheet3 = (Button)rootView.findViewById(R.id.Sheet3);
		buttonSheet3.setTag("2");
		buttonSheet3.setVisibility(View.VISIBLE);
		buttonSheet3.setOnClickListener(new ButtonClickHandler());

		loadPage(sheetState.getPage(), pageOffset);          // データ読み込みとリストへの表示
    	return rootView;
    }

	/**
	 * Reloads the current page whatever the request or result code, so changes made on another
	 * screen show up on return.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		loadPage(sheetState.getPage(), pageOffset);
	}
	
   class ItemClickHandler implements AdapterView.OnItemClickListener{
       @Override
       public void onItemClick(
              AdapterView<?> parent, 
              View view, 
              int position, 
              long id
        ) 
        {
             // クリックされたアイテムを取得します
            Log.i("pos", "p="+String.valueOf(position));
             ChecklistItem item = (ChecklistItem)listView.getAdapter().getItem(position);
             // Must run before setCount below, because it derives the stored value by inverting
             // the item's current, not yet toggled, state.
             setItemChecked(item.getItemId(), item.getCount());
             
             item.setCount((item.getCount() == 1 )? 0:1);
             
             adapter.notifyDataSetChanged();
             if (autoScroll){
	             int screenLineNumber = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition(); //画面内リスト項目数
	             Log.v("List Item Number = ", ""+screenLineNumber );
	             // Scrolls so the next row lands near mid-screen; e.g. position 10 with first/last
	             // visible 4/11 gives 7 lines, so 10+1-3+1 = 9, and the max keeps the index from
	             // going negative.
	             listView.setSelection(Math.max(position + 1 - (screenLineNumber/2) + 1, 0));
             }
             // ステータスを更新する
             updateStatus(true);
		} 
	}
   
   class ButtonClickHandler implements View.OnClickListener{
		@Override
		public void onClick(View view) {
	  		String tag = (String)view.getTag();

			if (tag.equals("0")) {
				selectSheet(0, pageOffset);
				// selectSheet has already written the database flag, but sheetState's offset still
				// holds the previous choice, so equality means the button for the current sheet
				// was tapped again.
				if (sheetState.getOffset()==0) {         // すでに選択されているシートを再度選択 = リセット
					resetAll();	
				} else {
					sheetState.setOffset(0);
		    		loadPage(sheetState.getPage(), pageOffset);
				}
	        }
			if (tag.equals("1")) {
				selectSheet(1, pageOffset);
				if (sheetState.getOffset()==1) {
					resetAll();
				} else {
					sheetState.setOffset(1);
		    		loadPage(sheetState.getPage(), pageOffset);
				}
	        }
			if (tag.equals("2")) {
				selectSheet(2, pageOffset);
				if (sheetState.getOffset()==2) {
					resetAll();
				} else {
					sheetState.setOffset(2);
		    		loadPage(sheetState.getPage(), pageOffset);
				}
			}
		}
	}

	// アダプタ
	private class ItemAdapter extends BaseAdapter {
		private List<ChecklistItem> items;
		private LayoutInflater inflater = null;

		public ItemAdapter(Context context, List<ChecklistItem> items) {
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Row ids are simply list positions; the database key is read from the item itself via
			// getItemId() on ChecklistItem.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int color;
			ChecklistItem item = (ChecklistItem) getItem(position);
			// A new row view is inflated for every call, so convertView's previous contents are
			// never relied on.
			convertView = inflater.inflate(R.layout.routinecheck_row, null);
			TextView rowNumber = (TextView)convertView.findViewById(R.id.rowNumber);
			// Rows are numbered from 1, e.g. position 0 shows "1:".
			rowNumber.setText(String.valueOf((position+1)) +":");
			TextView itemName = (TextView) convertView.findViewById(R.id.itemName);
			itemName.setText(item.getName());
			
			ImageView checker = (ImageView)convertView.findViewById(R.id.checker);
			// A count of 1 means checked: checked rows get the on image and gray text, all others
			// the off image and black text.
			if (item.getCount()==1){
				checker.setImageResource(R.drawable.checkbox_on3);
				color = Color.parseColor("#a9a9a9");
			} else {
				checker.setImageResource(R.drawable.checkbox_off);
				color = Color.BLACK;
			}
			itemName.setTextColor(color);
			return convertView;
		}
	}
		
	// データベースからデータを読み込み、リストに表示
	private void loadPage(int pageNumber, int pageOffset) {

		// Stays -1 when no sheet on the page has its flag set, so the later queries then match no
		// sheet and the list stays empty.
		int				selectedSheetNumber = -1;              // このページで選択されているシートの番号
		int				startSheetNumber;
		int				currentPageNumber = -1;                // 現在のページ番号

		items.clear();

		SQLiteOpenHelper sqLiteOpenHelper = new DatabaseHelper(getActivity());

		currentPageNumber = pageNumber + pageOffset;
		// Sheets are numbered from 0 in groups of three; page 1 covers sheets 0 to 2 and page 3
		// covers 6 to 8.
		startSheetNumber = (currentPageNumber-1) * 3;
		Calendar calendar = Calendar.getInstance();

		// 前、次ページのイメージ
		ImageView previousPage = (ImageView)rootView.findViewById(R.id.previousPage);
		TextView	pageTitle = (TextView)rootView.findViewById(R.id.PageTitle);
		ImageView   nextPage = (ImageView)rootView.findViewById(R.id.nextPage);

		//ページのタイトルを更新する。
		pageTitle.setText(getResources().getString(R.string.page)+(currentPageNumber));
		if (currentPageNumber == 1) {
			previousPage.setVisibility(View.INVISIBLE);
		} else {
			previousPage.setVisibility(View.VISIBLE);
		}
		// The last page is maxSheetNumber/3 + 1 in integer division, e.g. a maximum of 7 gives
		// page 3.
		if (currentPageNumber == (sheetState.getMaxSheetNumber()/3)+1) {// 最終ページ
			nextPage.setVisibility(View.INVISIBLE);
		} else {
			nextPage.setVisibility(View.VISIBLE);
		}

		SQLiteDatabase db = null; 

		try {
			db = sqLiteOpenHelper.getReadableDatabase();

	    	//ページを読み出す
	    	//まずこのページの3枚のシートのうち、どのシートが選択されているかを調べる
			boolean found = false;
			for (int i = 0; i <3 ;i++) {
		        Cursor cursor = db.rawQuery("SELECT * FROM " + "SheetName" + 
			    			       " WHERE " + "SheetNumber" + " = " + String.valueOf(startSheetNumber+i) + ";", null);
			    	
		        if (cursor.moveToNext()) {                    // 一枚のシートの情報だけ
			        // Column 4 of SheetName holds the Selected flag written by selectSheet.
			        int selectFlag = cursor.getInt(4);
			        if (selectFlag ==1){
			        	sheetState.setOffset(i);
			        	found = true;
			        }
		       }
		        cursor.close();
			}
			// When none of the three sheets is flagged, the first sheet of the page is marked
			// selected in the database before the buttons are drawn.
			if (!found){
				selectSheet(0, pageOffset);	
			}
			// データベースから全部読んで表示し直す
			for (int i = 0; i < 3; i++){
		        // The table is queried again so that the flag written by selectSheet just above is
		        // reflected in the button colors.
		        Cursor cursor = db.rawQuery("SELECT * FROM " + "SheetName" + 
			    			       " WHERE " + "SheetNumber" + " = " + String.valueOf(startSheetNumber+i) + ";", null);
		        Button buttonSheet;
		        switch(i){
		        case 0: buttonSheet = (Button)rootView.findViewById(R.id.Sheet1); 
		        		break;
		        case 1: buttonSheet = (Button)rootView.findViewById(R.id.Sheet2);
		        		break;
		        case 2: buttonSheet = (Button)rootView.findViewById(R.id.Sheet3);
		        		break;
		        default: buttonSheet = null;
		        }
		        // A sheet number with no row hides its button, so a partly filled last page shows
		        // fewer than three buttons.
		        if (cursor.moveToNext()) {
		        	buttonSheet.setVisibility(View.VISIBLE);
		        	buttonSheet.setBackgroundResource(android.R.drawable.btn_default_small);
		        	buttonSheet.setText(cursor.getString(2));
			    	if (cursor.getInt(4)==1) {
			   			buttonSheet.setBackgroundColor(Color.parseColor("#00ffff"));
			   			// Column 1 is the sheet number, used below to load that sheet's settings
			   			// and items.
			   			selectedSheetNumber = cursor.getInt(1);      // このページの選択されたシート
			   		}
		        } else {
		        	buttonSheet.setVisibility(View.INVISIBLE);
		        }
		        cursor.close();
			}			

			// 選択されたシートの情報を表示する
			Cursor cursor = db.rawQuery("SELECT * FROM SheetName WHERE SheetNumber = "+ selectedSheetNumber + ";", null);
			if (cursor.moveToNext()) {
				try{
					// If Time is missing or not a number, the calendar keeps the current time, so
					// the deadline is counted from now.
					calendar.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("Time"))));
				}catch (Exception e){
				} finally{
				deadline = calendar.getTimeInMillis();
				}
				((TextView)rootView.findViewById(R.id.updatetime)).setText(formatTime(cursor.getString(3)));
				ImageView   autoScrollIndicator = (ImageView)rootView.findViewById(R.id.indicateAutoScroll);
				if (cursor.getInt(cursor.getColumnIndex("AutoScroll"))==1) {
					autoScrollIndicator.setVisibility(View.VISIBLE);
					autoScroll = true;
				} else {
					autoScrollIndicator.setVisibility(View.INVISIBLE);
					autoScroll = false;
				}
				randomColor = false;
				if (cursor.getInt(cursor.getColumnIndex("RandomColor"))==1) {
					randomColor = true;
				}
				limitMinutes = cursor.getInt(cursor.getColumnIndex("LimitTime"));
				// A stored limit of 0 means unset and becomes 720 minutes; 720 * 60 * 1000 =
				// 43,200,000 ms is then added to the start time, with the long literals keeping
				// the product out of int overflow.
				if (limitMinutes == 0) limitMinutes = 720;      // 保存されていない場合、デフォルト値
				deadline = deadline + limitMinutes * 60L * 1000L; // 分→ミリ秒
			}
			cursor.close();

			// Items come in ItemOrder; their columns 0 to 4 feed ChecklistItem, and column 0 is
			// the _id later used for updates.
			cursor = db.rawQuery("SELECT * FROM SheetItem WHERE SheetNumber = "+ selectedSheetNumber +" ORDER BY ItemOrder ASC;", null);  // リスト表示し、listviewと連動させる
			while(cursor.moveToNext()){
				ChecklistItem checklistItem = new ChecklistItem(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getInt(2),
						cursor.getInt(3),
						cursor.getInt(4),
						false);
				items.add(checklistItem);
			}
			cursor.close();

			// A new adapter over the refilled list replaces the old one; resetAll and the row
			// handler rely on this field being set.
			adapter = new ItemAdapter(getContext(), items);  
			listView.setAdapter(adapter);
			
		} catch (Exception e) {
			Log.e("Error", e.toString());
		} finally {
			db.close();
			
		}
		//スプレッドシートの状態を更新
		updateStatus(false);
	}
	
	/**
	 * Renders epoch milliseconds held in a string as year/month/day, two spaces, then hour:minute;
	 * unparsable input falls back to the current time.
	 */
	private String formatTime(String time){
		Calendar calendar;
		StringBuilder date;
		
		calendar = Calendar.getInstance();
		try{
			calendar.setTimeInMillis(Long.parseLong(time));
		}catch(Exception e){
		}
		// Zero-pads the minute by taking the last two characters: 5 becomes "05" and 42 becomes
		// "042" then "42". The hour is not padded.
		String s = "0"+calendar.get(Calendar.MINUTE);
		String minuteString = s.substring(s.length()-2, s.length());
		date = new StringBuilder()
				.append(calendar.get(Calendar.YEAR))
				.append("/")
				.append((calendar.get(Calendar.MONTH) + 1))
				.append("/")
				.append(calendar.get(Calendar.DATE))
				.append("  ")
				.append(calendar.get(Calendar.HOUR_OF_DAY))
				.append(":")
				.append(minuteString);
		return String.valueOf(date);
	}
	
	
	// すべてのアイテムをオフ リスト表示に反映、ステータスを更新
	private void resetAll(){
		// Clears every check in memory, redraws, writes the checks and a new start time to the
		// database, refreshes the banner without changing its color, and scrolls back to the top.
		int listSize = items.size();
        
		for (int i =0; i < listSize; i++){
			items.get(i).setCount(0);
		}
		
		adapter.notifyDataSetChanged();
		// Passing true makes saveState store the current time as the sheet's Time and move the
		// deadline to now plus limitMinutes.
		saveState(true);
		updateStatus(false);
		listView.setSelection(0);
	}
	
	private void updateStatus(boolean colorShuffle){
        TextView checked = (TextView)rootView.findViewById(R.id.isComplete);
        TextView numberOfChecked = (TextView)rootView.findViewById(R.id.numberOfChecked);
        int checkedItems = 0;
        int noOfItem = items.size();
        Calendar calendar = Calendar.getInstance();
        
		SharedPreferences preference = getActivity().getSharedPreferences("RoutineChecker", Context.MODE_PRIVATE);
	    int previousColorSet = preference.getInt("previousColorSet", 0);
        // An empty sheet shows a prompt and a "--/--" count and skips the completion logic.
        if (noOfItem == 0){
            checked.setText("Set sheet contents");
            checked.setTextColor(Color.BLUE);
            checked.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            numberOfChecked.setText("--/--");
            return;
        }
        
        checkedItems = countChecked();
        String updateString = checkedItems + " / " + noOfItem;
        // The banner turns colored only when every item is checked.
        if (noOfItem == checkedItems){
            checked.setText("  Completed  ");
           
	        Log.v("date ut/current", deadline+"  "+calendar.getTimeInMillis());
			// While now is before the deadline the banner is red or randomly colored; once the
			// deadline has passed it turns gray.
			if (calendar.getTimeInMillis()<deadline) {
				if (randomColor) {
					int bg;
					int fgTextColor;
					int colorNumber;
					int[] bgColor={Color.BLUE, Color.CYAN, Color.GREEN, Color
							.MAGENTA, Color.RED, Color.YELLOW};
					int[] fgColor={Color.WHITE, Color.BLACK, Color.BLACK, Color
							.WHITE, Color.WHITE, Color.BLACK};
					Random rand = new Random();
					colorNumber = previousColorSet;
					// When shuffling is off, the last saved index is reused, so reloading a page
					// keeps its color; when on, the loop draws from 0 to 5 until the result
					// differs from the previous one.
					if (colorShuffle) {
						do {
							colorNumber = rand.nextInt(6); // 前回と違う色を6色から選ぶ
						} while (colorNumber == previousColorSet);
					} 
					SharedPreferences.Editor editor = preference.edit();
					editor.putInt("previousColorSet", colorNumber);
					editor.commit();
					// The two arrays are indexed together, so each background gets its paired
					// readable text color.
					bg = bgColor[colorNumber];
					fgTextColor = fgColor[colorNumber];
					checked.setBackgroundColor(bg);
					checked.setTextColor(fgTextColor);
				} else {
					checked.setTextColor(Color.WHITE);
					checked.setBackgroundColor(Color.RED);
				}
			} else  {
				// A sheet completed after its deadline gets black on gray.
				checked.setTextColor(Color.BLACK);
				checked.setBackgroundColor(Color.GRAY);
			}

            numberOfChecked.setText(updateString);
        } else {
            checked.setText("  NOT Completed  ");
            checked.setTextColor(Color.BLACK);
            // The alpha byte is 00, so the unfinished banner's background is fully transparent.
            checked.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            numberOfChecked.setText(updateString);
        }
 
	}
	
	/**
	 * Counts the items whose count is 1, e.g. three items with counts 1, 0 and 1 give 2.
	 */
	private int countChecked(){                 // リスト全部を検索しチェックされているアイテムの数を計算する関数
 		int result = 0;
		for (int i = 0 ; i < items.size(); i++){
			if (items.get(i).getCount() == 1) result++;
		}
		return result;
	}
	
	/**
	 * Writes all check states in one transaction; with durationReset it also restarts the selected
	 * sheet's time limit from now.
	 */
	private void saveState(boolean durationReset){
		Calendar calendar = Calendar.getInstance();

		SQLiteOpenHelper sqLiteOpenHelper = new DatabaseHelper(getActivity());
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		try{
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			if (durationReset){
				contentValues.put("Time", String.valueOf(calendar.getTimeInMillis()));
				db.update("SheetName", contentValues, "SheetNumber" + " = " + sheetState.getSelectedSheet(), null);
				((TextView)rootView.findViewById(R.id.updatetime)).setText(formatTime(String.valueOf(calendar.getTimeInMillis())));
				// Keeps the in-memory deadline in step with the Time value just written, so
				// updateStatus needs no reload.
				deadline = (calendar.getTimeInMillis() + limitMinutes * 60L * 1000L);
			}
			for (int i = 0 ; i < items.size(); i++) {
				contentValues.clear();
				ChecklistItem item = items.get(i);
				contentValues.put("Checked",item.getCount());
				// Each item is matched by its _id, so rows are updated one by one and the order of
				// the list does not matter.
				db.update("SheetItem", contentValues, "_id" + " = " + item.getItemId(), null);
			}
			
			
			// Without this call, endTransaction would roll back every update made above.
			db.setTransactionSuccessful();
			db.endTransaction(); 
		}catch (Exception e){
			Log.e("ERROR", e.toString());
		}finally{
			db.close();
		}
	}

	 	/**
	 	 * Clears the Selected flag on all three sheets of the shown page and then sets it on the
	 	 * one at offset, so at most one sheet per page is flagged after the call.
	 	 */
	 	void selectSheet(int offset, int mPageOffset){

		int startSheetNumber;
		
		SQLiteDatabase db = null;

		// Uses the same numbering as loadPage, e.g. stored page 1 with mPageOffset 1 gives sheets
		// 3 to 5.
		startSheetNumber = (sheetState.getPage() + mPageOffset -1) * 3;
	   	ContentValues contentValues = new ContentValues();
        
 	   	// 選択されたシート番号を更新
	   	try {
		    db = (new DatabaseHelper(getActivity())).getWritableDatabase();
			 for (int i = 0; i < 3; i++){
	             contentValues.clear();                                                  // Clear first
	             contentValues.put("Selected",0);
	             db.update("SheetName", contentValues, "SheetNumber = " + (startSheetNumber+i), null);	
			 }
             contentValues.clear();                                                  // Clear first
         	 contentValues.put("Selected",1);
         	 // A sheet number with no row makes this update match nothing, leaving the page with
         	 // no selected sheet.
         	 db.update("SheetName", contentValues, "SheetNumber" + " = " + (startSheetNumber+offset), null);	

        } catch (Exception e){
        	Log.e("Error", e.toString());
        } finally{
        	db.close();
        }
    }

	void setItemChecked(int itemToSet, int currentCheckState) {
		// Writes the opposite of the state passed in: 1 becomes 0, and any other value becomes 1.
		int newNumber = (currentCheckState == 1 ) ? 0 :1;
		SQLiteDatabase db = null;
		ContentValues contentValues = new ContentValues();
		
		try {
            db = (new DatabaseHelper(getActivity())).getWritableDatabase();
	        
	        contentValues.put("Checked",newNumber);        
	        db.update("SheetItem", contentValues, "_id" + "=" + String.valueOf(itemToSet), null);	
		}catch (Exception e){
	   		Log.e("Error", e.toString());
		}finally{
	       	db.close();
		}
	}
}
