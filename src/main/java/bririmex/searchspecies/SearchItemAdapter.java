/*
 * Binds a list of SearchItemBean rows to views, each with a row number, a search phrase field and
 * a logical-operator spinner. A text watcher and a spinner listener, created whenever a view is
 * inflated, write user input back into the beans. Views are recycled through a
 * ListManagementHolder stored in the view's tag, which records the position the view last showed.
 * A row is refilled from its bean only when a new view is inflated or a recycled view now shows a
 * different position. The last row's spinner is hidden.
 */
package bririmex.searchspecies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchItemAdapter extends ArrayAdapter<SearchItemBean> {

	LayoutInflater inflater = null;
	Context context = null;
	ArrayList<SearchItemBean> searchItems = null;
	int focusedRow = 0;

	public SearchItemAdapter(Context context, ArrayList<SearchItemBean> searchItems) {

		// Resource id 0 is passed because getView inflates R.layout.row itself instead of using
		// ArrayAdapter's default view.
		super(context, 0, searchItems);
		this.context = context;
		this.searchItems = searchItems;
		this.inflater    = LayoutInflater.from(context);
	}

@Override
public View getView(int position, View convertView, ViewGroup parent) {

	ListManagementHolder holder;
	boolean resetFlag;

	if (convertView == null) {
		resetFlag = true;
		convertView = inflater.inflate(R.layout.row, null);
    	holder      = new ListManagementHolder();
    	// Row No.
    	holder.setTextNumber((TextView)convertView.findViewById(R.id.TextNumber));
    	// EditText
    	ListTextWatcher watcher = new ListTextWatcher(position,searchItems){

    		// Each edit of the phrase field is copied into the bean, so the bean list holds the
    		// current input.
    		public void setInputData(SearchItemBean item, String text) {
 			   item.setSearchPhrase(text);
    		}
       	};

       	// Spinner(Logical)
       	ListSpinnerListener logicalListener = new ListSpinnerListener(position,searchItems){
    		public void setInputData(SearchItemBean item, int position) {
 			   item.setLogical(position);
    		}
       	};

       	holder.setEditText((EditText)convertView.findViewById(R.id.TextSearchPhrase),watcher);
       	holder.setSpinnerLogical(
       			(Spinner)convertView.findViewById(R.id.SpinnerLogical), logicalListener);


       	// Touching anywhere on the row moves focus to that row's phrase field, and returning false
       	// lets the touch continue to the default handling.
       	convertView.setOnTouchListener(new android.view.View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

    			ListManagementHolder hold = (ListManagementHolder)v.getTag();
    			hold.getEditText().requestFocus();

                return false;
            }
    	});

       	holder.getEditText().setOnTouchListener(new android.view.View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
            	v.requestFocus();
                return false;
            }
    	});

       	// tag(holder) add
       	convertView.setTag(holder);
	} else {
		// child view exists.
	    holder = (ListManagementHolder)convertView.getTag();
	    int prevRowNumber = holder.getRowNumber();

	    // A different position means the view was recycled for another row, so focus is cleared
	    // and the fields are refilled below.
	    if (position != prevRowNumber) {
		   // Row has changed.
	    	resetFlag = true;
	    	convertView.clearFocus();
	    } else {
	    	// For the same position the fields are left alone, so bean values are not written over
	    	// the field on every redraw.
	    	resetFlag = false;
	    }
	}
	if (resetFlag) {
		// store one row data.
		SearchItemBean searchItem = searchItems.get(position);
		holder.setRowNumber(position);
		holder.getTextNumber().setText(String.valueOf(position + 1));
    	holder.getEditText().setText(searchItem.getSearchPhrase());
    	holder.getSpinnerLogical().setSelection(searchItem.getLogical());
    	Spinner spinnerLogical = holder.getSpinnerLogical();
    	// With 3 items, position 2 is the last row; INVISIBLE hides its spinner but keeps its
    	// space in the layout.
    	if (position==(getCount()-1)){
    		spinnerLogical.setVisibility(View.INVISIBLE);
    	} else {
    		spinnerLogical.setVisibility(View.VISIBLE);
    	}
    	convertView.setTag(holder);
	}
	return convertView;
	}
}
