/*
 * Keeps the current page and the selected sheet in step, with three sheets per page numbered from
 * 0: page p holds sheets 3(p-1) to 3(p-1)+2, and offset is the position 0 to 2 inside it. Setting
 * the sheet derives page and offset, and setting the page or the offset derives the sheet.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

public class SheetSelection {
    private int page;
    private int selectedSheet;
    private int offset;//現在選択しているシートが対象ページの左右のシートのどれかを決定する

    private int maxSheetNumber;

    public SheetSelection() {

    }

    //現在のページのうち最大値のシート番号を返す
    public int getPageLastSheet() {
        return ((page - 1) * 3) + 2;
    }

    //現在のページのうち最小値のシート番号を返す
    public int getPageFirstSheet() {
        return (page - 1) * 3;
    }

    public int getPageCount() {
        // Example: maxSheetNumber 5 gives 5/3+1 = 2 pages, sheets 0-2 and 3-5; a maximum of 6
        // gives 3 pages.
        return maxSheetNumber / 3 + 1;
    }

    public void setPage(int page) {
        this.page = page;
        //注[max, min]という順序でないと期待通りの制限ができない
        this.page = Math.max(1, this.page);
        this.page = Math.min(this.getPageCount(), this.page);
        // Moving to a page selects its first sheet.
        this.selectedSheet = (this.page - 1) * 3;
    }

    public int getPage() {
        return this.page;
    }

    public void setSelectedSheet(int selectedSheet) {
        //外部から一つのシートを選択決定する場合
        this.selectedSheet = selectedSheet;

        //表示ページを変更しシートを反映
        this.page = selectedSheet / 3 + 1;
        //現在のページ内での相対表示位置を変更しシートを反映

        //0 0 7/3=2 7%3=1
        this.offset = selectedSheet % 3;
    }

    public int getSelectedSheet() {
        return selectedSheet;
    }

    //MainActivityに対して前後のシートがどこにあるかという意味で同じ
    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        this.selectedSheet = (this.page - 1) * 3 + this.offset;
    }

    public void setMaxSheetNumber(int maxSheetNumber) {
        this.maxSheetNumber = maxSheetNumber;
    }

    public int getMaxSheetNumber() {
        return this.maxSheetNumber;
    }
}
