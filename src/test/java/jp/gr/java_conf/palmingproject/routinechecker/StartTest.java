/*
 * Finds the launcher activity through the package manager, as a home screen would, and starts it
 * to check the first screen: page 1 with sheets 0 to 2, sheet 0 highlighted and flagged Selected,
 * a prompt for the empty sheet, and six sheets created in the database.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does and shows the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensPageOneWithThreeSheets() throws Exception {
        // The activity is found through the launcher intent rather than by class name, so its
        // manifest entry is tested too.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("jp.gr.java_conf.palmingproject.routinechecker");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        Activity app = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();

        assertEquals("Page 1", ((TextView) app.findViewById(R.id.PageTitle)).getText().toString());
        assertEquals("Sheet 0", ((Button) app.findViewById(R.id.Sheet1)).getText().toString());
        assertEquals("Sheet 1", ((Button) app.findViewById(R.id.Sheet2)).getText().toString());
        assertEquals("Sheet 2", ((Button) app.findViewById(R.id.Sheet3)).getText().toString());
        // With no items, the banner asks for sheet contents instead of showing a completion
        // status.
        assertEquals("Set sheet contents",
                ((TextView) app.findViewById(R.id.isComplete)).getText().toString());
        assertEquals(Color.parseColor("#00ffff"), TestSupport.background(app.findViewById(R.id.Sheet1)));
        assertEquals("0", TestSupport.query("SELECT SheetNumber FROM SheetName WHERE Selected = 1 AND SheetNumber < 3"));
        // A fresh database holds six sheets, 0 to 5, which fill two pages.
        assertEquals("6", TestSupport.query("SELECT COUNT(*) FROM SheetName"));
    }
}
