/*
 * Reads, writes and deletes entry files through the EntryDataProvider content URI. Failures are
 * reported by setting an error message on the ProgressManager base rather than by throwing.
 * getEntry clears that message and sets the run flag before reading, then checks isRunable() after
 * each line so a read can be stopped partway. saveResultToFile and deleteTextFile do not clear the
 * message first.
 */
package bririmex.searchspecies;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileManager extends ProgressManager {

	FileManager(Context parameterContext) {
		super(parameterContext);
	}

	public void saveResultToFile(String filename, String text) {
		BufferedWriter     bw       = null;
		OutputStream       os       = null;
			
    	try{
	        Uri uri = Uri.withAppendedPath(EntryDataProvider.CONTENT_URI,
	        		filename);
	        // Mode "w" makes the provider create missing folders and open the file truncated, so
	        // any earlier content is replaced.
	        os = getContext().getContentResolver().openOutputStream(uri, "w");
			bw = new BufferedWriter(new OutputStreamWriter(os));
			bw.write(text);
			bw.flush();
		} catch (FileNotFoundException e) {
			setErrorMessage(getContext().getString(R.string.msgFileWriteError));
		} catch (IOException e) {
			setErrorMessage(getContext().getString(R.string.msgFileWriteError));
		} finally {
			try {if(os !=  null) os.close(); } catch(Exception e) {
				// A close failure sets the message only when no earlier error was recorded, so the
				// first cause is kept.
				if (getErrorMessage() == "") setErrorMessage(getContext().getString(R.string.msgFileWriteError));
			}
			try {if(bw !=  null) bw.close(); } catch(Exception e) {
				if (getErrorMessage() == "") setErrorMessage(getContext().getString(R.string.msgFileWriteError));
			}
		}
	}


	@Override
	public String getEntry(String filename) {
		InputStream       is       = null;
		BufferedReader    br       = null;
		String            returnStr  = "";

		setRunableFlag(true);
		setErrorMessage("");
		
    	try{
	        Uri uri = Uri.withAppendedPath(EntryDataProvider.CONTENT_URI,
	        		filename);
			is = getContext().getContentResolver().openInputStream(uri);
			br  = new BufferedReader(new InputStreamReader(is));
    	
			String l;
	    	while((l = br.readLine()) != null){
	    		// The one-millisecond pause per line gives the run flag time to change; once it is
	    		// false, all text read so far is dropped and "" is returned.
	    		Thread.sleep(1,0);    // sleep 1 ms
				if (!isRunable()) { 
					returnStr  = "";
					break;
				}
	    		
    			// Lines are joined again with CRLF, so a three-line file comes back as three
    			// "\r\n"-terminated lines.
    			returnStr += l + "\r\n";
	    	}
		} catch (FileNotFoundException e) {
			setErrorMessage(getContext().getString(R.string.msgFileNotFound));
		} catch (IOException e) {
			setErrorMessage(getContext().getString(R.string.msgFileReadError));
		} catch (Exception e) {
			setErrorMessage(getContext().getString(R.string.msgFileReadError));
		} finally {
			try {if(is !=  null) is.close(); } catch(Exception e) {
				if (getErrorMessage() == "") setErrorMessage(getContext().getString(R.string.msgFileReadError));
			}
			try {if(br !=  null) br.close(); } catch(Exception e) {
				if (getErrorMessage() == "") setErrorMessage(getContext().getString(R.string.msgFileReadError));
			}
		}
    	
    	return returnStr;
	}

	public void deleteTextFile(String filename) {
		Uri uri = Uri.withAppendedPath(EntryDataProvider.CONTENT_URI,
				filename);
		// The provider returns 0 when the file is missing, lies outside the entry folder or cannot
		// be removed, and each of these is reported as a write error.
		if (getContext().getContentResolver().delete(uri, null, null) == 0) {
			setErrorMessage(getContext().getString(R.string.msgFileWriteError));
		}
	}
	
}
