/*
 * Builds and shows modal AlertDialogs for confirmations and errors. The shorter overloads pass a
 * listener that does nothing to the fuller overloads, so callers supply only the handlers they
 * need.
 */
package bririmex.searchspecies;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CommonDialog {

	public void showYesNoDialog(Context context, String  message
								,DialogInterface.OnClickListener onYesListener) {

		// The No handler is empty, so answering No only dismisses the dialog.
		showYesNoDialog(context
						,message
						,onYesListener
						,new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int which){}
			             });
	}

	public void showYesNoDialog(Context context, String  message
			,DialogInterface.OnClickListener onYesListener
			,DialogInterface.OnClickListener onNoListener) {
		AlertDialog.Builder  dlg       = new AlertDialog.Builder(context);
				
		dlg.setTitle(R.string.ttlConf);	
		// Back key and outside taps cannot dismiss the dialog, so it closes only through one of
		// its two buttons.
		dlg.setCancelable(false) ;

		String strYes  = context.getString(R.string.lbYes);
		String strNo   = context.getString(R.string.lbNo);
		dlg.setMessage(message);
		dlg.setPositiveButton(strYes
							 ,onYesListener);
		dlg.setNegativeButton(strNo
							 ,onNoListener);
		dlg.show();
	}

	public void showErrorMessage(Context context, String  message) {
		showErrorMessage(context
						,message
						,new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int which){}
	    });
	}

	/**
	 * The error dialog has a single positive button that reuses the Yes label, and the given
	 * listener runs when it is pressed.
	 */
	public void showErrorMessage(Context context
								,String  message
								,DialogInterface.OnClickListener onYesListener) {

		AlertDialog.Builder  dlg       = new AlertDialog.Builder(context);
		                		
		dlg.setTitle(R.string.ttlError);	
		String strYes  = context.getString(R.string.lbYes);
		
		dlg.setCancelable(false);
		dlg.setMessage(message);
		dlg.setPositiveButton(strYes
							 ,onYesListener);

		dlg.show();
	}

}
