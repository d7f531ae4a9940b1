/*
 * Holds one checklist entry as a plain mutable value: its item id, display name, a count and
 * whether it is checked, read and changed through getters and setters.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

public class ChecklistItem {
	private int itemId;
	private String name;
	private boolean checked;
	private int count;

	public ChecklistItem(int itemId, String name, int count, int order, int sheetNumber, boolean checked) {
		this.itemId = itemId;
		this.name = name;
		this.count = count;
		this.checked = checked;
	}

	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public void setName(String name) { this.name = name; }
	public void setChecked(boolean checked) { this.checked = checked; }

	public String getName() { return this.name; }
	public boolean isChecked() { return checked; }

	public int getItemId() { return itemId; }
}
