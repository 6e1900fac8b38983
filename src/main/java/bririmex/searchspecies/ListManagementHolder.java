/*
 * Keeps one list row's views together with its row number, and pushes that number into the row's
 * text watcher and spinner listener.
 */
package bririmex.searchspecies;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class ListManagementHolder {

	private EditText   editText      = null;
	private TextView   textNumber    = null;
	private Spinner   spinnerLogical = null;
	/**
	 * Stays -1 until setRowNumber is called.
	 */
	private int      rowNumber     = -1;
	private ListTextWatcher  textWatcher = null;

	public int getRowNumber() {
		return  rowNumber;
	}
    
	public TextView getTextNumber() {
		return  textNumber;
	}
    
	public EditText getEditText() {
		return  editText;
	}
    
	public Spinner getSpinnerLogical() {
		return  spinnerLogical;
	}
    
	/**
	 * setEditText and setSpinnerLogical must run first, because the watcher is used directly and
	 * the spinner's listener is cast to ListSpinnerListener.
	 */
	public void setRowNumber(int rowNumber) {
		this.rowNumber      = rowNumber;
		textWatcher.setRowNumber(rowNumber);
		((ListSpinnerListener)spinnerLogical.getOnItemSelectedListener()).setRowNumber(rowNumber);
	}
    
	public void setTextNumber(TextView textNumber) {
		this.textNumber  = textNumber;
	}
    
	public void setEditText(EditText editText, ListTextWatcher textWatcher) {
		// Each call attaches the watcher to the view, and watchers added by earlier calls stay
		// attached.
		editText.addTextChangedListener(textWatcher);
		this.editText    = editText;
		this.textWatcher = textWatcher;
	}
    
	public void setSpinnerLogical(Spinner spinnerLogical, ListSpinnerListener listener) {
		spinnerLogical.setOnItemSelectedListener(listener);
		this.spinnerLogical = spinnerLogical;
	}
}
