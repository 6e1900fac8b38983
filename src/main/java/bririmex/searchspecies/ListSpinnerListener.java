/*
 * Spinner selection listener that passes the chosen position, with the SearchItemBean at its row
 * number, to setInputData; subclasses decide how the choice is stored.
 */
package bririmex.searchspecies;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public abstract class ListSpinnerListener extends ListListener implements AdapterView.OnItemSelectedListener {

	ListSpinnerListener(int rowNumber,ArrayList<SearchItemBean> items) {
		super(rowNumber,items);
	}

   @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Without an item list, selections are ignored; otherwise the row number must be a valid
		// index into the list.
		if ( getSearchItemBeans() == null) return;

		this.setInputData(getSearchItemBeans().get(getRowNumber()), position);
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public abstract void setInputData(SearchItemBean item, int position);
	
}
