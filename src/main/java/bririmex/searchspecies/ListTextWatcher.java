/*
 * Copies a list row's edited text into that row's search bean, picking the bean by the row number
 * ListListener keeps; subclasses choose which bean field receives it.
 */
package bririmex.searchspecies;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

public abstract class ListTextWatcher extends ListListener implements TextWatcher {

	ListTextWatcher(int rowNumber,ArrayList<SearchItemBean> items) {
		super(rowNumber,items);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each edit with the whole current text, so the bean always matches the field.
		this.setInputData(getSearchItemBeans().get(getRowNumber()), s.toString());
	}

	/**
	 * Subclasses store the typed text into that row's bean.
	 */
	public abstract void setInputData(SearchItemBean item, String text);

}
