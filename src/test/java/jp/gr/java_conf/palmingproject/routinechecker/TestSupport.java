package jp.gr.java_conf.palmingproject.routinechecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the app's tests share: launching it, its database, and reading its screens. */
class TestSupport {

    static root_activity launch() {
        return Robolectric.buildActivity(root_activity.class).setup().get();
    }

    /** Opens a screen from the main screen's options menu, as the app starts it. */
    static <T extends Activity> T open(root_activity app, int menuItem, Class<T> screen) {
        shadowOf(app).clickMenuItem(menuItem);
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Hands the closed screen's result back to the main screen, which lays out its new pager. */
    static void back(root_activity app, Activity screen) {
        shadowOf(app).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static SQLiteDatabase db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void sql(String sql, Object... args) {
        SQLiteDatabase db = db();
        db.execSQL(sql, args);
        db.close();
    }

    /** Appends items to a sheet, unchecked, in the given order. */
    static void addItems(int sheet, String... names) {
        for (String name : names) {
            sql("INSERT INTO SheetItem(item, Checked, SheetNumber, ItemOrder) SELECT ?, 0, ?, COUNT(*) + 1"
                    + " FROM SheetItem WHERE SheetNumber = ?", name, sheet, sheet);
        }
    }

    static void setSheet(int sheet, String column, Object value) {
        sql("UPDATE SheetName SET " + column + " = ? WHERE SheetNumber = ?", value, sheet);
    }

    /** The first column of each row, joined by commas. */
    static String query(String sql, String... args) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, args);
        StringBuilder all = new StringBuilder();
        while (c.moveToNext()) {
            all.append(all.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        db.close();
        return all.toString();
    }

    /** The page the pager shows now. */
    static View page(root_activity app) {
        return ((Fragment) app.pager.getAdapter().instantiateItem(app.pager, app.pager.getCurrentItem())).getView();
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int background(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    /** The item names the list shows, in order. */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), R.id.itemName));
        }
        return names;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Drags the pager to an item and lets it settle, as a finger would. */
    static void swipe(root_activity app, int item) {
        app.pager.setCurrentItem(item, true);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            app.pager.computeScroll();
        }
    }
}
