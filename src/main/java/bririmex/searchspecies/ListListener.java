/*
 * Base for per-row listeners: holds a row index and a list of SearchItemBean objects, which
 * subclasses use to find the item that row edits.
 */
package bririmex.searchspecies;

import java.util.ArrayList;

public class ListListener {
	private int 	rowNumber = 0;
	private ArrayList<SearchItemBean> items  = null;

	ListListener(int rowNumber, ArrayList<SearchItemBean> items)  {
		setRowNumber(rowNumber);
		setSearchItemBeans(items);
	}

	public int getRowNumber() {
		return rowNumber;
	}
	
	public ArrayList<SearchItemBean> getSearchItemBeans() {
		return items;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public void setSearchItemBeans(ArrayList<SearchItemBean> items) {
		this.items  = items;
	}
}
