/*
 * Robolectric tests for the main activity. Tapping an item row toggles its Checked flag and
 * updates the row's icon and colour, the count and the completion banner. Tapping a sheet button
 * selects that sheet, or resets it if it is already selected, and swiping moves between pages of
 * three sheet buttons. State is seeded in SheetName and SheetItem before a launch and read back
 * from views and tables. The last test shows that the page and sheet chosen before the activity is
 * destroyed come back on the next launch.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import static jp.gr.java_conf.palmingproject.routinechecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The main screen: check items, select and reset a sheet, change page, keep the place. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tappingRowsChecksItemsUntilTheSheetIsCompleted() {
        // A first launch prepares the database. The items are added before the second launch,
        // which then lists them.
        launch();
        addItems(0, "Wash", "Brush");
        View page = page(launch());
        ListView list = page.findViewById(R.id.listview);

        // Checking a row swaps its icon to checkbox_on3, greys its text and stores Checked = 1 for
        // that item.
        list.performItemClick(null, 0, 0);
        View first = row(list, 0);
        assertEquals(R.drawable.checkbox_on3, shadowOf(((ImageView) first.findViewById(R.id.checker)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#a9a9a9"), ((TextView) first.findViewById(R.id.itemName)).getCurrentTextColor());
        assertEquals("1 / 2", text(page, R.id.numberOfChecked));
        assertEquals("  NOT Completed  ", text(page, R.id.isComplete));
        assertEquals("1,0", query("SELECT Checked FROM SheetItem ORDER BY ItemOrder"));

        // With both items checked the banner reads Completed, in white on red.
        list.performItemClick(null, 1, 1);
        TextView status = page.findViewById(R.id.isComplete);
        assertEquals("  Completed  ", status.getText().toString());
        assertEquals(Color.WHITE, status.getCurrentTextColor());
        assertEquals(Color.RED, background(status));
        assertEquals("2 / 2", text(page, R.id.numberOfChecked));

        // Tapping a checked row unchecks it, in the view and in the table.
        list.performItemClick(null, 0, 0);
        assertEquals(R.drawable.checkbox_off, shadowOf(((ImageView) row(list, 0).findViewById(R.id.checker)).getDrawable()).getCreatedFromResId());
        assertEquals("0,1", query("SELECT Checked FROM SheetItem ORDER BY ItemOrder"));
    }

    @Test
    public void tappingAnotherSheetSelectsItAndListsItsItems() {
        launch();
        addItems(0, "Wash");
        addItems(1, "Pack", "Lock", "Leave");
        setSheet(1, "AutoScroll", 1);
        setSheet(1, "Time", 0);
        // The time zone is fixed so that a Time of 0 prints as midnight on 1970/1/1.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        View page = page(launch());
        // Sheet 0, selected at start, has auto scroll off, so the indicator is hidden until sheet
        // 1 is chosen.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.indicateAutoScroll).getVisibility());

        page.findViewById(R.id.Sheet2).performClick();

        assertEquals(Color.parseColor("#00ffff"), background(page.findViewById(R.id.Sheet2)));
        assertNotEquals(Color.parseColor("#00ffff"), background(page.findViewById(R.id.Sheet1)));
        assertEquals(Arrays.asList("Pack", "Lock", "Leave"), rows(page.findViewById(R.id.listview)));
        assertEquals("1970/1/1  0:00", text(page, R.id.updatetime));
        assertEquals(View.VISIBLE, page.findViewById(R.id.indicateAutoScroll).getVisibility());
        // Only the tapped sheet is flagged Selected among sheets 0 to 2.
        assertEquals("0,1,0", query("SELECT Selected FROM SheetName WHERE SheetNumber < 3 ORDER BY SheetNumber"));
    }

    @Test
    public void completedStatusFollowsTheDeadlineAndTheRandomColourRule() {
        launch();
        addItems(0, "Wash", "Brush");
        // One of the two items is checked beforehand, so one tap completes the sheet.
        sql("UPDATE SheetItem SET Checked = 1 WHERE item = ?", "Wash");
        // With Time at 0 the completed banner shows black text on gray instead of white on red.
        setSheet(0, "Time", 0);
        View page = page(launch());
        ((ListView) page.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        TextView status = page.findViewById(R.id.isComplete);
        assertEquals("  Completed  ", status.getText().toString());
        assertEquals(Color.BLACK, status.getCurrentTextColor());
        assertEquals(Color.GRAY, background(status));

        // With Time set to now and RandomColor on, each completion is expected to pick one of the
        // six listed colours, never the same one twice in a row.
        setSheet(0, "Time", System.currentTimeMillis());
        setSheet(0, "RandomColor", 1);
        page = page(launch());
        ListView list = page.findViewById(R.id.listview);
        status = page.findViewById(R.id.isComplete);
        List<Integer> six = Arrays.asList(Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.YELLOW);
        int previous = background(status);
        for (int i = 0; i < 5; i++) {
            // Two taps uncheck and recheck the last item, so each pass of the loop completes the
            // sheet again.
            list.performItemClick(null, 1, 1);
            list.performItemClick(null, 1, 1);
            assertTrue(six.contains(background(status)));
            assertNotEquals(previous, background(status));
            previous = background(status);
        }
    }

    @Test
    public void autoScrollKeepsTheTappedRowNearTheMiddle() {
        launch();
        // Forty items make the list longer than the screen, so a change in scroll position can be
        // seen.
        for (int i = 0; i < 40; i++) {
            addItems(0, "Item " + i);
        }
        setSheet(0, "AutoScroll", 1);
        root_activity app = launch();
        ListView list = page(app).findViewById(R.id.listview);
        // The span of rows on screen serves as the tolerance for where row 30 may end up.
        int visible = list.getLastVisiblePosition() - list.getFirstVisiblePosition();
        list.performItemClick(null, 30, 30);
        // The looper is idled so any posted scroll runs before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Math.abs(list.getFirstVisiblePosition() - 30) <= visible);
    }

    @Test
    public void tappingTheSelectedSheetAgainResetsIt() {
        launch();
        addItems(0, "Wash", "Brush", "Shave");
        sql("UPDATE SheetItem SET Checked = 1");
        setSheet(0, "Time", 0);
        long before = System.currentTimeMillis();
        View page = page(launch());
        ListView list = page.findViewById(R.id.listview);
        assertEquals("3 / 3", text(page, R.id.numberOfChecked));

        // Sheet1 is already selected, so tapping it resets the sheet: every check is cleared, Time
        // is set to now and the list returns to the top.
        page.findViewById(R.id.Sheet1).performClick();

        assertEquals("0 / 3", text(page, R.id.numberOfChecked));
        assertEquals(R.drawable.checkbox_off, shadowOf(((ImageView) row(list, 2).findViewById(R.id.checker)).getDrawable()).getCreatedFromResId());
        assertEquals("0,0,0", query("SELECT Checked FROM SheetItem"));
        assertTrue(Long.parseLong(query("SELECT Time FROM SheetName WHERE SheetNumber = 0")) >= before);
        // The update time text starts with the current year, which shows that the new Time is
        // displayed.
        assertTrue(text(page, R.id.updatetime).startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void swipingChangesPagesOfThreeSheets() {
        launch();
        // Sheets 6 and 7 extend the default six to eight, which gives three pages, with only two
        // buttons on page 3.
        for (int sheet = 6; sheet <= 7; sheet++) {
            sql("INSERT INTO SheetName(SheetNumber, SheetName) VALUES (?, ?)", sheet, "Extra " + sheet);
        }
        setSheet(4, "Selected", 1);
        root_activity app = launch();
        View page = page(app);
        assertEquals("Page 1", text(page, R.id.PageTitle));
        // Page 1 hides the previous arrow; the last page hides the next arrow.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.previousPage).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.nextPage).getVisibility());

        swipe(app, 1);
        page = page(app);
        assertEquals("Page 2", text(page, R.id.PageTitle));
        assertEquals(View.VISIBLE, page.findViewById(R.id.previousPage).getVisibility());
        assertEquals(Color.parseColor("#00ffff"), background(page.findViewById(R.id.Sheet2)));

        swipe(app, 2);
        page = page(app);
        assertEquals("Page 3", text(page, R.id.PageTitle));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.nextPage).getVisibility());
        assertEquals("Extra 7", text(page, R.id.Sheet2));
        // Page 3 holds only sheets 6 and 7, so its third button is hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.Sheet3).getVisibility());
        assertEquals(Color.parseColor("#00ffff"), background(page.findViewById(R.id.Sheet1)));

        // swipe is given a pager position rather than a page number: from page 3, position 0 leads
        // back to page 2.
        swipe(app, 0);
        assertEquals("Page 2", text(page(app), R.id.PageTitle));
    }

    @Test
    public void clearCheckedTellsHowChecksAreCleared() {
        root_activity app = launch();
        // Menu item 0 only shows a toast that explains how checks are cleared.
        shadowOf(app).clickMenuItem(0);
        assertEquals(app.getString(R.string.ClearChecked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNextLaunchOpensOnTheSamePageAndSheet() {
        // The controller is kept so the activity can be paused, stopped and destroyed before the
        // relaunch.
        ActivityController<root_activity> first = Robolectric.buildActivity(root_activity.class).setup();
        swipe(first.get(), 1);
        page(first.get()).findViewById(R.id.Sheet3).performClick();
        first.pause().stop().destroy();
        // After teardown, shared preferences hold maxSheetNumber 5, the highest of the default
        // sheets 0 to 5.
        assertEquals(5, first.get().getSharedPreferences("RoutineChecker", 0).getInt("maxSheetNumber", -1));

        // The new launch reopens on page 2 with its third button selected.
        View page = page(launch());
        assertEquals("Page 2", text(page, R.id.PageTitle));
        assertEquals(Color.parseColor("#00ffff"), background(page.findViewById(R.id.Sheet3)));
    }
}
