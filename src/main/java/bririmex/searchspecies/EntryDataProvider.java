/*
 * Exposes the text files of one directory on external storage through a content URI. query lists
 * the files as rows, openFile opens one for reading or writing, and delete removes one. Each file
 * operation takes the file name from the path segment after "entry", and query uses that segment
 * as a name filter instead. Each row's definition is read from the file's first line that starts
 * with DEFINITION, while insert, update and getType do nothing useful.
 */
package bririmex.searchspecies;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Arrays;

public class EntryDataProvider extends ContentProvider {

	/**
	 * Absolute directory holding the entry files; openFile, delete and query all resolve names
	 * against it.
	 */
	public static final String ENTRY_DIR                  = "/sdcard/bririmex.searchspecies/entry/";

	public static final Uri CONTENT_URI            = Uri
			.parse("content://bririmex.searchspecies/entry");

	public static String EXT_STRING            = ".txt";
	public static String FILE_URI              = "file://";
	public static String ITEM_ID               = BaseColumns._ID                ;
	public static String ITEM_ACCESSION_NO     = "ACCESSION_NO"     ;
	public static String ITEM_DEFINITION       = "DEFINITION"       ;


	/**
	 * Name filter for the current query; getFileList sets it before listing and matchesFileName
	 * reads it.
	 */
	private String  fileFilterString  = "";

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String strMode)
			throws FileNotFoundException {
		// get(1) is the segment after "entry"; a URI without it makes get throw
		// IndexOutOfBoundsException.
		URI filepath = URI.create(FILE_URI + ENTRY_DIR 
				  		+ uri.getPathSegments().get(1) );
		File file=new File(filepath);
		// Names whose canonical path resolves outside ENTRY_DIR, e.g. through "..", are refused.
		if (!isInEntryDir(file)) {
			throw new FileNotFoundException(uri.toString());
		}
		int fileMode = ParcelFileDescriptor.MODE_READ_ONLY;
		// Any mode containing "w" opens read-write, creating or emptying the file; parent
		// directories are made first so the open has a folder to create it in.
		if (strMode != null && strMode.contains("w")) {
			// if file hadn't been written, make directory.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			fileMode = ParcelFileDescriptor.MODE_READ_WRITE
					| ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
		}  else if (!file.exists()) {
			// In read mode a missing file gives null instead of an exception.
			return null;
		}

		return ParcelFileDescriptor.open(file, fileMode);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		URI filepath = URI.create(FILE_URI + ENTRY_DIR 
		  		+ uri.getPathSegments().get(1) );
		File file=new File(filepath);
		if (!isInEntryDir(file)) {
			return 0;
		}
		// The count is 1 when the file was removed, else 0.
		return file.delete() ? 1 : 0;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix check. Appending the
	 * separator stops a sibling folder whose name only begins with the same text, and it also
	 * refuses the directory itself. A failure to resolve counts as outside.
	 */
	private static boolean isInEntryDir(File file) {
		try {
			String base = new File(ENTRY_DIR).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		return getFileList(uri);
	}

	private Cursor getFileList(Uri uri) {
		// _ID holds the row index, ACCESSION_NO the file name and DEFINITION the text read from
		// the file.
		MatrixCursor cursor = new MatrixCursor(new String[] { ITEM_ID , ITEM_ACCESSION_NO, ITEM_DEFINITION });
		URI filepath = URI.create(FILE_URI + ENTRY_DIR );

		fileFilterString = "";
		// With no name segment the filter stays empty and every file is listed.
		if (uri.getPathSegments().size() > 1) {
			fileFilterString = uri.getPathSegments().get(1);
		}

		FilenameFilter filter = new FilenameFilter() { 
		    public boolean accept(File dir, String filename) { 
		    	return matchesFileName(filename);
		    } 
		};

		File dir = new File(filepath);
		if (dir.exists()) {
			File[] listFile = dir.listFiles(filter);
			
			// File objects sort by path name, so the _ID values 0, 1, 2 follow that order.
			Arrays.sort(listFile);
			for (int i = 0; i < listFile.length; i++) {
				cursor.addRow(new Object[] {
						i,
						listFile[i].getName(),
						getDefinition(filepath, listFile[i].getName()) });
			}
		}
		return cursor;
	}

	/**
	 * Case-insensitive substring match: filter "ab" accepts "XAB1.txt", and an empty filter
	 * accepts any name.
	 */
	private boolean matchesFileName(String filename) {
		boolean ret = true;
		if (fileFilterString.length() > 0) {
			ret = filename.toUpperCase().contains(fileFilterString.toUpperCase()); 
		}
		return ret;
	}

	/**
	 * Returns the trimmed text after the DEFINITION prefix on the first matching line, so
	 * "DEFINITION  Homo sapiens" gives "Homo sapiens". A missing line or any read failure gives
	 * "". path.getPath() ends in "/" because ENTRY_DIR does, so the name is appended directly.
	 */
	private String getDefinition(URI path, String filename) {
		InputStream       is       = null;
		BufferedReader    br       = null;
		String            returnStr  = "";
			
    	try{
			is = new FileInputStream(new File(path.getPath() + filename));
			br  = new BufferedReader(new InputStreamReader(is));
			
			String l;
	    	while((l = br.readLine()) != null){
	    		if(l.startsWith(ITEM_DEFINITION)) {
	    			returnStr = l.substring(ITEM_DEFINITION.length()).trim();
	    			break;
	    		}
	    	}

    	} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			try {if(is !=  null) is.close(); } catch(Exception e) {}
			try {if(br !=  null) br.close(); } catch(Exception e) {}
		}
    	
    	return returnStr;
	}
}
