/*
 * Shows a result text in an editable field and lets the user save it to a file or delete a saved
 * file. A state flag records whether the text came from the server or from a local file. onCreate
 * reads the accession number, file name and text from the intent extras. After the activity is
 * recreated, the values saved by onSaveInstanceState replace them. When no state is saved, a
 * non-null accession number means server origin and the file name is built from it; otherwise the
 * text is treated as local. resetDisplay shows the delete button only in the local state, and
 * saving or deleting switches that state.
 */
package bririmex.searchspecies;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ResultActivityText extends Activity {
 
	public static String KEY_ACCESSION_NO = "accession_no";
	public static String KEY_FILE_NAME    = "file_name";
	public static String KEY_STATE        = "activity_state";
	public static String KEY_RESULT_TEXT  = "result_text";
 
	private static int INIT      = 0;
	private static int FROM_SERVER = 1;
	private static int FROM_LOCAL = 2;
 
	/**
	 * Starts at INIT, and onCreate resolves it to FROM_SERVER or FROM_LOCAL before the first
	 * resetDisplay.
	 */
	private int targetToTakeFrom = INIT;
 
	private String accessionNo = "";
	private String filename    = "";
	private String returnedText = "";
 
	private CommonDialog commonDialog = new CommonDialog();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
 
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.rest_result_text);
 
		Bundle   extras        = getIntent().getExtras();
		accessionNo  = extras.getString(KEY_ACCESSION_NO);
		filename     = extras.getString(KEY_FILE_NAME);
		returnedText = extras.getString(KEY_RESULT_TEXT);
 
		TextView textContent   = (TextView)findViewById(R.id.returned_text);
 
		if (savedInstanceState != null) {
 
			int    savedTarget      = savedInstanceState.getInt(KEY_STATE);
 
			// getInt returns 0 (INIT) when the key is absent, so a missing or INIT value leaves
			// the field unresolved and the origin is worked out again below.
			if (savedTarget > 0){
				targetToTakeFrom = savedTarget;
			}
 
			accessionNo       = savedInstanceState.getString(KEY_ACCESSION_NO);
			filename          = savedInstanceState.getString(KEY_FILE_NAME);
			returnedText      = savedInstanceState.getString(KEY_RESULT_TEXT);
			// Restored text replaces the intent text, so edits made before recreation survive.
			textContent.setText(savedInstanceState.getString(KEY_RESULT_TEXT));
 
		} else {
			textContent.setText(returnedText);
		}
 
 
		if (targetToTakeFrom == INIT) {
 
			if (accessionNo != null) {
				targetToTakeFrom = FROM_SERVER;
				// The file name becomes the accession number followed by
				// EntryDataProvider.EXT_STRING, replacing any file name extra.
				filename = accessionNo + EntryDataProvider.EXT_STRING;
			} else {
				targetToTakeFrom = FROM_LOCAL;
			}
		}
		resetDisplay();
	}
 
	@Override
	public void onResume() {
		super.onResume();
		// Applies the button visibility again each time the activity comes back to the foreground.
		resetDisplay();
	}
 
	@Override
	protected void onSaveInstanceState(Bundle  outState) {
 
		super.onSaveInstanceState(outState);
 
		outState.putString(KEY_FILE_NAME,  filename);
		outState.putString(KEY_ACCESSION_NO,  accessionNo);
		outState.putInt(KEY_STATE, targetToTakeFrom);
 
		EditText   textContent   = (EditText)findViewById(R.id.returned_text);
		outState.putString(KEY_RESULT_TEXT, textContent.getText().toString());
	}
 
	private void resetDisplay() {
 
		Button  btnDelete = (Button)findViewById(R.id.DeleteButton);
 
		// Deleting makes sense only once the text is known to be in a local file.
		if (targetToTakeFrom == FROM_LOCAL) {
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.INVISIBLE);
		}
	}
 
	public void onClickButton(View view) {
 
		switch(view.getId()){
		case R.id.ReturnButton:
			closeResultActivityText();
			break;
 
		case R.id.DeleteButton:
			// The file is deleted only from the listener passed to the confirmation dialog, not
			// directly by the button.
			commonDialog.showYesNoDialog(
					this,
					getString(R.string.msgFileDelete),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteTextFile();
						}
			});
			break;
 
		case R.id.SaveButton:
			commonDialog.showYesNoDialog(
					this,
					getString(R.string.msgSave),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							saveResultToFile();
						}
			});
 
			break;
		}
	}
 
	public void saveResultToFile(){
 
		FileManager  fileManager = new FileManager(this);
 
		EditText editText = (EditText)findViewById(R.id.returned_text);
		fileManager.saveResultToFile(filename, editText.getText().toString());
 
 
		if (fileManager.getErrorMessage() != "") {
			showFileErrorMessage(fileManager.getErrorMessage());
		} else {
			Toast.makeText(this,
						   R.string.toastSave,
						   Toast.LENGTH_LONG).show();
			// After a successful save the text is local, so the delete button becomes visible.
			targetToTakeFrom = FROM_LOCAL;
			resetDisplay();
		}
	}

	private void deleteTextFile(){

		FileManager  fileManager = new FileManager(this);

		fileManager.deleteTextFile(filename);

		if (fileManager.getErrorMessage() != "") {
			showFileErrorMessage(fileManager.getErrorMessage());
			return;
		}
		Toast.makeText(this,
				R.string.toastDelete,
				Toast.LENGTH_LONG).show();
		// After deletion the state returns to FROM_SERVER, which hides the delete button; the text
		// stays in the editor and can be saved again.
		targetToTakeFrom = FROM_SERVER;
		resetDisplay();

	}
	
	private void showFileErrorMessage(String s){
 	  	
    	commonDialog.showErrorMessage(this, s);

    }

	private void closeResultActivityText() {
		finish();
	}

}
