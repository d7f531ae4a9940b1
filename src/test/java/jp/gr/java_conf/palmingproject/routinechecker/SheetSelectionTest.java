/*
 * Plain JUnit tests of SheetSelection's page arithmetic: pages hold three sheets and are numbered
 * from 1, and sheet numbers start at 0.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The page arithmetic behind the pager and the move-sheet list. */
public class SheetSelectionTest {

    @Test
    public void pagesHoldThreeSheetsAndTheLastPageOpensAtEachThirdSheet() {
        SheetSelection sheets = new SheetSelection();
        // A maximum of 5 covers sheets 0 to 5, two full pages; 6 starts a third page.
        sheets.setMaxSheetNumber(5);
        assertEquals(2, sheets.getPageCount());
        sheets.setMaxSheetNumber(6);
        assertEquals(3, sheets.getPageCount());

        // Sheet 7 is on page 3 at offset 1, which matches 7 div 3 + 1 and 7 mod 3, on a page that
        // spans sheets 6 to 8.
        sheets.setSelectedSheet(7);
        assertEquals(3, sheets.getPage());
        assertEquals(1, sheets.getOffset());
        assertEquals(6, sheets.getPageFirstSheet());
        assertEquals(8, sheets.getPageLastSheet());

        // Page 2 at offset 2 gives sheet (2 - 1) * 3 + 2 = 5.
        sheets.setPage(2);
        sheets.setOffset(2);
        assertEquals(5, sheets.getSelectedSheet());
    }

    @Test
    public void setPageClampsToTheExistingPagesAndSelectsTheFirstSheet() {
        SheetSelection sheets = new SheetSelection();
        sheets.setMaxSheetNumber(5);
        // Page 0 is raised to 1 and page 4 is lowered to the last page, 2, and each selects that
        // page's first sheet, 0 or 3.
        sheets.setPage(0);
        assertEquals(1, sheets.getPage());
        assertEquals(0, sheets.getSelectedSheet());
        sheets.setPage(4);
        assertEquals(2, sheets.getPage());
        assertEquals(3, sheets.getSelectedSheet());
    }
}
