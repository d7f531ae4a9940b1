/*
 * Robolectric tests for EditContent, opened with main menu item 1, which edits one sheet's name,
 * auto-scroll and random-colour flags, time limit and item list. Item adds, updates, moves and
 * deletes reach SheetItem as they happen, while OK saves the SheetName row and finishes the
 * screen. After an edit, back returns to the main activity to show that it reflects the change. OK
 * is disabled once text is typed or a row is selected, and enabled again after the add, update or
 * deselect.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import static jp.gr.java_conf.palmingproject.routinechecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The settings screen: a sheet's name, flags and time limit, and its items. */
@RunWith(RobolectricTestRunner.class)
public class EditContentTest {

    @Test
    public void okSavesTheSheetAndTheMainScreenShowsIt() {
        root_activity app = launch();
        // Menu item 1 opens the editor on the selected sheet, here sheet 0 with its default name.
        EditContent edit = open(app, 1, EditContent.class);
        assertEquals("Sheet 0", text(edit.getWindow().getDecorView(), R.id.SheetName));
        assertFalse(((CheckBox) edit.findViewById(R.id.enableAutoScroll)).isChecked());

        ((EditText) edit.findViewById(R.id.SheetName)).setText("Morning");
        ((CheckBox) edit.findViewById(R.id.enableAutoScroll)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.enableRandomColor)).setChecked(true);
        ((EditText) edit.findViewById(R.id.LimitHour)).setText("1");
        ((EditText) edit.findViewById(R.id.LimitMin)).setText("35");
        edit.findViewById(R.id.buttonOK).performClick();

        // OK saves the sheet and then finishes the editor.
        assertTrue(edit.isFinishing());
        // The limit is stored in minutes, so 1 hour and 35 minutes gives 1*60 + 35 = 95. Each
        // checked box is stored as 1.
        assertEquals("Morning,1,1,95", query("SELECT SheetName || ',' || AutoScroll || ',' || RandomColor || ',' || LimitTime FROM SheetName WHERE SheetNumber = 0"));
        // Resuming the main screen after the editor shows that it rereads the saved name and
        // flags.
        back(app, edit);
        View page = page(app);
        assertEquals("Morning", text(page, R.id.Sheet1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.indicateAutoScroll).getVisibility());
    }

    @Test
    public void theTimeLimitShowsAsHoursAndMinutesAndABlankFieldCountsAsZero() {
        root_activity app = launch();
        // A stored 95 splits back into 1 hour and 35 minutes.
        setSheet(0, "LimitTime", 95);
        EditContent edit = open(app, 1, EditContent.class);
        assertEquals("1", text(edit.getWindow().getDecorView(), R.id.LimitHour));
        assertEquals("35", text(edit.getWindow().getDecorView(), R.id.LimitMin));

        // A stored limit of 0 opens in the editor as 12 hours and 0 minutes.
        setSheet(0, "LimitTime", 0);
        edit = open(app, 1, EditContent.class);
        assertEquals("12", text(edit.getWindow().getDecorView(), R.id.LimitHour));
        assertEquals("0", text(edit.getWindow().getDecorView(), R.id.LimitMin));

        ((EditText) edit.findViewById(R.id.SheetName)).setText("Morning");
        ((EditText) edit.findViewById(R.id.LimitHour)).setText("");
        ((EditText) edit.findViewById(R.id.LimitMin)).setText("20");
        // The blank hour field counts as 0, so 0*60 + 20 stores 20.
        edit.findViewById(R.id.buttonOK).performClick();
        assertEquals("Morning,20", query("SELECT SheetName || ',' || LimitTime FROM SheetName WHERE SheetNumber = 0"));
    }

    @Test
    public void itemsAreAddedSelectedMovedAndRenamed() {
        root_activity app = launch();
        addItems(0, "Wash", "Brush", "Shave");
        EditContent edit = open(app, 1, EditContent.class);
        ListView list = edit.findViewById(R.id.ecList);
        EditText box = edit.findViewById(R.id.Contents);
        View ok = edit.findViewById(R.id.buttonOK);

        // Typed text that has not been added yet disables OK.
        box.setText("Dress");
        assertFalse(ok.isEnabled());
        edit.findViewById(R.id.buttonAdd).performClick();
        assertEquals(Arrays.asList("Wash", "Brush", "Shave", "Dress"), rows(list));
        assertEquals("", box.getText().toString());
        assertTrue(ok.isEnabled());
        // The new item is written at once, before OK, with the next order, 4, after the three
        // existing items.
        assertEquals("4", query("SELECT ItemOrder FROM SheetItem WHERE item = ?", "Dress"));

        // Selecting a row turns it cyan, loads its text into the box, relabels ADD as UPDATE and
        // enables the move buttons.
        list.performItemClick(null, 1, 1);
        assertEquals(Color.parseColor("#00ffff"), background(row(list, 1).findViewById(R.id.rcBackground)));
        assertEquals("Brush", box.getText().toString());
        assertEquals("UPDATE", text(edit.getWindow().getDecorView(), R.id.buttonAdd));
        assertTrue(edit.findViewById(R.id.buttonDown).isEnabled());
        assertFalse(ok.isEnabled());

        // Down swaps the selected item with the next one, and the highlight follows it to row 2.
        edit.findViewById(R.id.buttonDown).performClick();
        assertEquals(Arrays.asList("Wash", "Shave", "Brush", "Dress"), rows(list));
        assertEquals(Color.parseColor("#00ffff"), background(row(list, 2).findViewById(R.id.rcBackground)));

        // With a row selected, the add button rewrites that row in place instead of appending.
        box.setText("Brush teeth");
        edit.findViewById(R.id.buttonAdd).performClick();
        assertEquals(Arrays.asList("Wash", "Shave", "Brush teeth", "Dress"), rows(list));
        assertTrue(ok.isEnabled());
        ok.performClick();

        back(app, edit);
        // After OK the main list shows the new order and the new name.
        assertEquals(Arrays.asList("Wash", "Shave", "Brush teeth", "Dress"), rows(page(app).findViewById(R.id.listview)));
    }

    @Test
    public void movesStopAtTheEndsAndAnEmptyUpdateDeletes() {
        root_activity app = launch();
        addItems(0, "Wash", "Brush", "Shave");
        EditContent edit = open(app, 1, EditContent.class);
        ListView list = edit.findViewById(R.id.ecList);
        EditText box = edit.findViewById(R.id.Contents);

        // Up on the first row leaves the list unchanged.
        list.performItemClick(null, 0, 0);
        edit.findViewById(R.id.buttonUp).performClick();
        assertEquals(Arrays.asList("Wash", "Brush", "Shave"), rows(list));
        // Tapping the selected row again deselects it: the box is cleared, the label goes back to
        // ADD and OK is enabled.
        list.performItemClick(null, 0, 0);
        assertEquals("", box.getText().toString());
        assertEquals("ADD", text(edit.getWindow().getDecorView(), R.id.buttonAdd));
        assertTrue(edit.findViewById(R.id.buttonOK).isEnabled());

        // Down on the last row likewise changes nothing.
        list.performItemClick(null, 2, 2);
        edit.findViewById(R.id.buttonDown).performClick();
        assertEquals(Arrays.asList("Wash", "Brush", "Shave"), rows(list));

        // Updating the still-selected last row with empty text deletes Shave from both the list
        // and the table.
        box.setText("");
        edit.findViewById(R.id.buttonAdd).performClick();
        assertEquals(Arrays.asList("Wash", "Brush"), rows(list));
        assertEquals("Wash,Brush", query("SELECT item FROM SheetItem ORDER BY ItemOrder"));

        // With nothing selected, adding empty text adds no row and leaves OK enabled.
        box.setText("");
        edit.findViewById(R.id.buttonAdd).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(edit.findViewById(R.id.buttonOK).isEnabled());
    }
}
