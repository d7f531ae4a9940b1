/*
 * Robolectric tests for MoveSheet, opened with main menu item 2. It lists the sheets in rows of
 * three buttons, one row per page, and lets the user add or delete the highest sheet and copy,
 * move or overwrite one sheet's items onto another. Pressing a sheet button and answering the
 * dialogs that follow drives each copy or move. answer presses the chosen button and idles the
 * main looper so the next dialog is ready. Results are checked in SheetItem and SheetName, and on
 * the main screen after back.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import static jp.gr.java_conf.palmingproject.routinechecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The move-sheet screen: adding and deleting sheets, copying and moving items. */
@RunWith(RobolectricTestRunner.class)
public class MoveSheetTest {

    /**
     * Returns the resource id that a button's background drawable was made from, to tell the light
     * blue and pink buttons apart.
     */
    private static int art(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /**
     * Presses the given button on the newest dialog, then idles the main looper so that a
     * following dialog or toast appears before the test continues.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sheetsAreListedAddedAndDeletedAndTheMainScreenFollows() {
        root_activity app = launch();
        addItems(1, "Pack");
        MoveSheet move = open(app, 2, MoveSheet.class);
        ListView list = move.findViewById(R.id.listview);
        // The six default sheets fill two rows of three.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Page 1", text(row, R.id.pageNumber));
        assertEquals("Sheet 0", text(row, R.id.msrow_btn1));
        // Sheet 0's button is light blue and sheet 1's is pink.
        assertEquals(R.drawable.button_lightblue, art(row.findViewById(R.id.msrow_btn1)));
        assertEquals(R.drawable.button_pink, art(row.findViewById(R.id.msrow_btn2)));

        // Two adds create sheets 6 and 7, named "no name", on a third row whose third button stays
        // hidden.
        move.findViewById(R.id.ms_addSheet).performClick();
        move.findViewById(R.id.ms_addSheet).performClick();
        row = row(list, 2);
        assertEquals("no name", text(row, R.id.msrow_btn2));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.msrow_btn3).getVisibility());
        // Sheet 7 holds no items, so delete removes it at once, hides its button and leaves 6 as
        // the highest.
        move.findViewById(R.id.ms_deleteSheet).performClick();
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.msrow_btn2).getVisibility());
        assertEquals("6", query("SELECT MAX(SheetNumber) FROM SheetName"));

        // Back finishes the screen, and the main activity then shows the added sheet as page 3's
        // first button.
        move.onBackPressed();
        assertTrue(move.isFinishing());
        back(app, move);
        swipe(app, 1);
        swipe(app, 2);
        assertEquals("Page 3", text(page(app), R.id.PageTitle));
        assertEquals("no name", text(page(app), R.id.Sheet1));
    }

    @Test
    public void deleteRemovesTheHighestSheetAndAsksOnlyWhenItHoldsItems() {
        root_activity app = launch();
        addItems(4, "Pack");
        MoveSheet move = open(app, 2, MoveSheet.class);
        // Sheet 5 holds no items, so it is deleted without a dialog.
        move.findViewById(R.id.ms_deleteSheet).performClick();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals("4", query("SELECT MAX(SheetNumber) FROM SheetName"));

        // Sheet 4 holds an item, so a dialog comes first: the positive button keeps the sheet, and
        // the negative one deletes it along with its items.
        move.findViewById(R.id.ms_deleteSheet).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("4", query("SELECT MAX(SheetNumber) FROM SheetName"));
        move.findViewById(R.id.ms_deleteSheet).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3", query("SELECT MAX(SheetNumber) FROM SheetName"));
        assertEquals("", query("SELECT item FROM SheetItem"));

        // The first press deletes sheet 3. The second is refused with a toast, because sheets 0 to
        // 2 make up page 1 and are kept.
        move.findViewById(R.id.ms_deleteSheet).performClick();
        move.findViewById(R.id.ms_deleteSheet).performClick();
        assertEquals(move.getString(R.string.ms_cannotDeleteInPage1), ShadowToast.getTextOfLatestToast());
        assertEquals("2", query("SELECT MAX(SheetNumber) FROM SheetName"));
    }

    @Test
    public void itemsAreCopiedOntoAnEmptySheetAndMovedAfterAnotherSheetsItems() {
        root_activity app = launch();
        addItems(0, "Wash", "Brush");
        addItems(2, "Dress");
        // Every item is marked checked, to show that copies arrive unchecked.
        sql("UPDATE SheetItem SET Checked = 1");
        MoveSheet move = open(app, 2, MoveSheet.class);
        // Pressing sheet 1's button offers to put sheet 0's items there. Sheet 1 is empty, so a
        // single neutral answer copies them and the screen finishes.
        row(move.findViewById(R.id.listview), 0).findViewById(R.id.msrow_btn2).performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(move.isFinishing());
        assertEquals("Wash,Brush", query("SELECT item FROM SheetItem WHERE SheetNumber = 1 ORDER BY ItemOrder"));
        assertEquals("0,0", query("SELECT Checked FROM SheetItem WHERE SheetNumber = 1"));
        back(app, move);

        move = open(app, 2, MoveSheet.class);
        // Sheet 2 already holds Dress, so two dialogs follow. Negative then neutral moves sheet
        // 0's items after Dress and leaves sheet 0 empty.
        row(move.findViewById(R.id.listview), 0).findViewById(R.id.msrow_btn3).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_NEUTRAL);
        // Moved items are numbered after the existing one: Dress keeps 1, and Wash and Brush
        // become 2 and 3.
        assertEquals("Dress:1,Wash:2,Brush:3", query("SELECT item || ':' || ItemOrder FROM SheetItem WHERE SheetNumber = 2 ORDER BY ItemOrder"));
        assertEquals("", query("SELECT item FROM SheetItem WHERE SheetNumber = 0"));
        back(app, move);
        View page = page(app);
        // Sheet3 on page 1 is sheet 2.
        page.findViewById(R.id.Sheet3).performClick();
        assertEquals(Arrays.asList("Dress", "Wash", "Brush"), rows(page.findViewById(R.id.listview)));
    }

    @Test
    public void overwriteReplacesTheItemsAndTakesTheSourceName() {
        root_activity app = launch();
        addItems(0, "Wash", "Brush");
        addItems(1, "Pack", "Lock", "Leave");
        setSheet(0, "SheetName", "Morning");
        MoveSheet move = open(app, 2, MoveSheet.class);
        // Neutral then negative on a sheet that holds items overwrites it. Sheet 1's three items
        // are replaced by sheet 0's two, numbered 1 and 2, and sheet 1 takes the name Morning,
        // while sheet 0 is left as it was.
        row(move.findViewById(R.id.listview), 0).findViewById(R.id.msrow_btn2).performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Wash:1,Brush:2", query("SELECT item || ':' || ItemOrder FROM SheetItem WHERE SheetNumber = 1 ORDER BY ItemOrder"));
        assertEquals("Morning", query("SELECT SheetName FROM SheetName WHERE SheetNumber = 1"));
        assertEquals("Wash,Brush", query("SELECT item FROM SheetItem WHERE SheetNumber = 0 ORDER BY ItemOrder"));
    }
}
