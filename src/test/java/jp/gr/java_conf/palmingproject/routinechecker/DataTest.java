/*
 * Robolectric tests that drive the main activity's options menu to export the database to external
 * storage, import it back and open the About dialog, and that check an old table layout is moved
 * into the new tables on launch. Export and import each first request a storage permission, with
 * codes 1 and 2, and carry on in onRequestPermissionsResult. Import then needs two confirmations,
 * which answerYes gives. Data is seeded with TestSupport's sql, addItems and setSheet before or
 * between launches, and read back from views and tables.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import static jp.gr.java_conf.palmingproject.routinechecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Export, import, About and the old version's data. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * The file the export is expected to write under the external storage root. Tests check
     * whether it exists and how long it is, and use its parent path to make the copy fail or
     * succeed.
     */
    private static File exported() {
        return new File(Environment.getExternalStorageDirectory(), "Shibundo/RoutineChecker");
    }

    /**
     * Presses the positive button of the newest dialog, then idles the main looper so that any
     * dialog or toast the click posts is shown before the next assertion.
     */
    private static void answerYes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportAsksForStorageThenCopiesTheDatabase() {
        root_activity app = launch();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Menu item 4 is export. Without the write permission it only asks for it, with request
        // code 1, and copies nothing yet.
        shadowOf(app).clickMenuItem(4);
        assertEquals(1, shadowOf(app).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(write), Arrays.asList(shadowOf(app).getLastRequestedPermission().requestedPermissions));

        // A denial ends the flow quietly: no file is written and no toast appears.
        app.onRequestPermissionsResult(1, write, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(exported().exists());
        assertNull(ShadowToast.getLatestToast());

        // The shadow application is granted the permission before the callback, so any check the
        // activity makes at that point also sees it as granted.
        shadowOf(app.getApplication()).grantPermissions(write);
        app.onRequestPermissionsResult(1, write, new int[] {PackageManager.PERMISSION_GRANTED});
        // Equal lengths show that the whole database file was copied. The media scanner is also
        // given the new path.
        assertEquals(app.getDatabasePath("RoutineChecker").length(), exported().length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(exported().getPath()));
        assertEquals(app.getString(R.string.ExportSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWithPermissionCopiesAtOnceAndReportsAFailedCopy() throws Exception {
        root_activity app = launch();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file stands where the export directory should be, so the copy fails and a
        // failure toast is shown instead of an exception.
        assertTrue(exported().getParentFile().createNewFile());
        shadowOf(app).clickMenuItem(4);
        // With the permission already held, no request is made and the export runs straight away.
        assertNull(shadowOf(app).getLastRequestedPermission());
        assertEquals(app.getString(R.string.ExportFail), ShadowToast.getTextOfLatestToast());

        // Removing that file lets the directory be made, so the second export succeeds.
        assertTrue(exported().getParentFile().delete());
        shadowOf(app).clickMenuItem(4);
        assertTrue(exported().exists());
        assertEquals(app.getString(R.string.ExportSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importBringsBackTheExportedSheets() {
        root_activity app = launch();
        addItems(0, "Wash", "Brush");
        // Sheet 6 lies past the six sheets (0 to 5) of a fresh database, so the import must
        // restore rows beyond that first set too.
        sql("INSERT INTO SheetName(SheetNumber, SheetName) VALUES (?, ?)", 6, "Extra");
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The export is taken here, before the name is changed and the items and sheet 6 are
        // deleted, so only the import can bring them back.
        shadowOf(app).clickMenuItem(4);
        setSheet(0, "SheetName", "Changed");
        sql("DELETE FROM SheetItem");
        sql("DELETE FROM SheetName WHERE SheetNumber = 6");

        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Menu item 3 is import. It requests read permission with code 2 and, once that is
        // granted, asks two questions before it overwrites anything.
        shadowOf(app).clickMenuItem(3);
        assertEquals(2, shadowOf(app).getLastRequestedPermission().requestCode);
        shadowOf(app.getApplication()).grantPermissions(read);
        app.onRequestPermissionsResult(2, read, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.WantToImport), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerYes();
        assertEquals(app.getString(R.string.WnatToOverwrite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerYes();

        assertEquals(app.getString(R.string.ImportSuccess), ShadowToast.getTextOfLatestToast());
        // The looper is idled so the screen is rebuilt from the imported data before the page is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(app);
        assertEquals("Sheet 0", text(page, R.id.Sheet1));
        assertEquals(Arrays.asList("Wash", "Brush"), rows(page.findViewById(R.id.listview)));
        // Sheet 6 is the first button on page 3, reached by swiping twice.
        swipe(app, 1);
        swipe(app, 2);
        assertEquals("Extra", text(page(app), R.id.Sheet1));
    }

    @Test
    public void importWithNoExportedFileFailsAndKeepsTheData() {
        // A first launch prepares the database before the item is added, and the second launch
        // reads it.
        launch();
        addItems(0, "Wash");
        root_activity app = launch();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // No export exists here, so after both confirmations the import reports failure, and the
        // item stays both in the table and on screen.
        shadowOf(app).clickMenuItem(3);
        answerYes();
        answerYes();
        assertEquals(app.getString(R.string.ImportFail), ShadowToast.getTextOfLatestToast());
        assertEquals("Wash", query("SELECT item FROM SheetItem"));
        assertEquals(Arrays.asList("Wash"), rows(page(app).findViewById(R.id.listview)));
    }

    @Test
    public void aboutShowsTheNameVersionAndIcon() {
        root_activity app = launch();
        // Menu item 5 opens About, titled with the app's name and version, with an Ok button and
        // the launcher icon.
        shadowOf(app).clickMenuItem(5);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Routine Checker 1.0", shadowOf(about).getTitle().toString());
        assertEquals("Ok", about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) about.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theOldVersionsSheetsAreMovedIntoTheNewTables() {
        // Builds the old single-table layout: id, name and time, then twenty item/checked column
        // pairs, which makes 3 + 40 = 43 columns.
        StringBuilder columns = new StringBuilder("_id integer primary key, name text, time text");
        for (int slot = 1; slot <= 20; slot++) {
            columns.append(", item").append(slot).append(" text, checked").append(slot).append(" integer");
        }
        sql("create table SheetContent(" + columns + ")");
        // Each of the six old rows holds "Wash" checked in slot 1 and "Brush" unchecked in slot 3.
        // Every other column is an empty string.
        for (int id = 1; id <= 6; id++) {
            Object[] row = new Object[43];
            Arrays.fill(row, "");
            row[0] = id;
            row[1] = "Old " + id;
            row[2] = "0";
            row[3] = "Wash";
            row[4] = 1;
            row[7] = "Brush";
            row[8] = 0;
            // One placeholder plus 42 more binds all 43 values.
            sql("INSERT INTO SheetContent VALUES (?" + ", ?".repeat(42) + ")", row);
        }

        // Launching the activity runs the migration.
        View page = page(launch());

        assertEquals("Old 1", text(page, R.id.Sheet1));
        assertEquals("Old 3", text(page, R.id.Sheet3));
        // The empty slot 2 is skipped, leaving Wash and Brush with one of the two checked.
        assertEquals(Arrays.asList("Wash", "Brush"), rows(page.findViewById(R.id.listview)));
        assertEquals("1 / 2", text(page, R.id.numberOfChecked));
        // Old id 6 lands on sheet 5, one lower, just as Old 1 appears on the first button. The
        // item orders keep the old slot numbers 1 and 3 rather than being renumbered.
        assertEquals("1,3", query("SELECT ItemOrder FROM SheetItem WHERE SheetNumber = 5 ORDER BY ItemOrder"));
        // An empty result means the old table was dropped after the move.
        assertEquals("", query("SELECT name FROM sqlite_master WHERE name = 'SheetContent'"));
    }
}
