/*
 * Lists stored entry files under a search box. Both onResume and the Select button run showList,
 * which queries EntryDataProvider with the typed text as a name filter and binds each row's
 * accession number and definition to a two-line item. Tapping a row opens ResultActivity with that
 * row's file name, and an empty result shows an error dialog.
 */
package bririmex.searchspecies;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class FileListActivity extends ListActivity {
	/**
	 * Accepts only letters, digits, underscore, hyphen and dot, and also the empty string, which
	 * lists every file.
	 */
	public static String REG_INPUT          = "[A-Za-z0-9\\_\\-\\.]*";

	EditText  textContent = null;
	private CommonDialog commonDialog  = new CommonDialog();

	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        
        textContent  = (EditText)findViewById(R.id.select_text);
        textContent.setText("");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is queried again on each return to this screen, so files saved or deleted
        // elsewhere appear under the current filter.
        String  text  = textContent.getText().toString().trim();
        showList(text);

    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	// The file name comes from the row's first text view, which showList binds to
    	// ACCESSION_NO.
    	TextView text = (TextView) v.findViewById(android.R.id.text1);
    	
    	Intent intent = new Intent(this, ResultActivity.class);
    	intent.putExtra(ResultActivity.KEY_FILE_NAME, text.getText().toString().trim());
    	
		startActivity(intent);
    	
	}

    public void onClickButton(View view) {
		if  (view.getId() == R.id.ReturnButton) {
			closeFileListActivity(); // この画面を終了する
		} else {
			switch (view.getId()) {
			    case R.id.SelectButton:
			    	String  text  = textContent.getText().toString().trim();
			    	// Rejected input shows an error and leaves the current list as it was.
			    	if (!text.matches(REG_INPUT)) {
			    		commonDialog.showErrorMessage(this
			    								,getString(R.string.msgFileNameProperString));
			    		return;
			    	}

		    		showList(text);
			    	break;
			default:
				break;
			}	
		}
	}

	private void showList(String text) {
		SimpleCursorAdapter  entry = new SimpleCursorAdapter( 
                  this, 
                  android.R.layout.simple_list_item_2, 
                  selectFiles(text),
                  new String[] { EntryDataProvider.ITEM_ACCESSION_NO, EntryDataProvider.ITEM_DEFINITION },          
                  new int[]    { android.R.id.text1            , android.R.id.text2            } 
                  );
		
		getListView().setAdapter( entry );	
		if (entry.getCount() <= 0) {
			showNoFileSelectedMessage();
		} else {
			setSelection(0);
		}
	}

	private Cursor selectFiles(String text) {
		// The text becomes the second path segment, which the provider matches against file names
		// without regard to case.
		Uri uri = Uri.withAppendedPath(EntryDataProvider.CONTENT_URI, text);
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		// The activity takes over the cursor and deactivates and closes it along with its own
		// lifecycle.
		startManagingCursor(cursor);
		
		return cursor;
	}

  	private void showNoFileSelectedMessage() {
   
   		commonDialog.showErrorMessage(this
   									 ,getString(R.string.msgNoFileSelected));
   	}

   	/**
  		 * 画面を閉じる
  		 */
  		private void closeFileListActivity() {

  			finish();
  		    
  		}
}
