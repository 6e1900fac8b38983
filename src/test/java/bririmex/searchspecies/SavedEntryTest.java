/*
 * Covers entries saved as files: FileManager writes them into EntryDataProvider.ENTRY_DIR,
 * FileListActivity lists and filters them, ResultActivity reads one, and ResultActivityText shows
 * and deletes its raw text. SearchTest reuses the static helpers, and the @After step deletes NAME
 * so that no test sees another test's file.
 */
package bririmex.searchspecies;

import static bririmex.searchspecies.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedEntryTest {

	static final String NAME = "zzSavedEntryTest9606.txt";
	static final String ENTRY = "ID                        : 9606\r\n"
			+ "PARENT ID                 : 9605\r\n"
			+ "RANK                      : species\r\n"
			+ "SCIENTIFIC NAME           : Homo sapiens\r\n"
			+ "DEFINITION human\r\n//\r\n";

	@After
	public void removeWrittenFiles() {
		new File(EntryDataProvider.ENTRY_DIR, NAME).delete();
	}

	static void save(String name, String text) {
		FileManager fileManager = new FileManager(RuntimeEnvironment.getApplication());
		fileManager.saveResultToFile(name, text);
		// An empty error message is how FileManager reports a good write.
		assertEquals("", fileManager.getErrorMessage());
	}

	static FileListActivity openFileList() {
		MainActivity main = launch();
		click(main, R.id.ButtonRead);
		return next(main, FileListActivity.class);
	}

	static void filter(FileListActivity files, String text) {
		((EditText) files.findViewById(R.id.select_text)).setText(text);
		click(files, R.id.SelectButton);
	}

	@Test
	public void savedEntryIsListedFilteredOpenedAndDeleted() throws Exception {
		save(NAME, ENTRY);
		FileListActivity files = openFileList();
		// The lower-case filter still finds NAME, so matching ignores case; the unusual NAME keeps
		// other saved files out of the single expected row.
		filter(files, "zzsavedentrytest");
		ListView list = files.getListView();
		assertEquals(1, list.getChildCount());
		assertEquals(NAME, row(list, 0, android.R.id.text1));
		// The second line holds the DEFINITION text, which comes from a line with no colon.
		assertEquals("human", row(list, 0, android.R.id.text2));

		shadowOf(list).performItemClick(0);
		ResultActivity entry = next(files, ResultActivity.class);
		assertShowsEntry(entry, "9606", "species", "Homo sapiens", "9605");

		click(entry, R.id.DetailButton);
		ResultActivityText detail = next(entry, ResultActivityText.class);
		// The detail screen shows the file exactly, \r\n endings included.
		assertEquals(ENTRY, text(detail, R.id.returned_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.DeleteButton).getVisibility());
		click(detail, R.id.DeleteButton);
		assertEquals(detail.getString(R.string.msgFileDelete), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(EntryDataProvider.ENTRY_DIR, NAME).exists());
		assertEquals(detail.getString(R.string.toastDelete), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.DeleteButton).getVisibility());
	}

	@Test
	public void savingAShorterTextReplacesTheWholeFile() {
		save(NAME, ENTRY);
		// Reading back exactly the shorter text shows that the file is truncated, not left holding
		// ENTRY's tail.
		save(NAME, "ID : 9605\r\n");
		assertEquals("ID : 9605\r\n", new FileManager(RuntimeEnvironment.getApplication()).getEntry(NAME));
	}

	@Test
	public void refusedFilterAndEmptyListShowTheirMessages() {
		FileListActivity files = openFileList();
		filter(files, "a/b");
		// A slash in the filter is refused with its own message.
		assertEquals(files.getString(R.string.msgFileNameProperString), dialogMessage());
		filter(files, "zzNoSuchSavedEntry");
		assertEquals(files.getString(R.string.msgNoFileSelected), dialogMessage());
		assertEquals(0, files.getListView().getCount());
	}

	/** Opens a saved file in ResultActivity, as FileListActivity does. */
	static ResultActivity openSaved(String text) {
		save(NAME, text);
		// Opens ResultActivity directly with the file-name extra, skipping the list.
		return openEntry(ResultActivity.KEY_FILE_NAME, NAME);
	}

	@Test
	public void parentSearchRefusesEmptyNonIdAndZeroParents() throws Exception {
		String[] parents = {"", "96 05", "0"};
		// The messages pair with the parents by index: empty, not an id because of the space, and
		// 0.
		int[] messages = {R.string.msgNoInputId, R.string.msgProperStringId, R.string.msgDontSearchMore};
		for (int i = 0; i < parents.length; i++) {
			ResultActivity entry = openSaved("ID : 9606\r\nPARENT ID : " + parents[i] + "\r\n");
			// Each pass overwrites the same file; the wait covers the read, which runs off the
			// main thread.
			waitUntil(() -> text(entry, R.id.returned_id).length() > 0);
			click(entry, R.id.ParentSearch);
			assertEquals(entry.getString(messages[i]), dialogMessage());
			assertEquals(null, shadowOf(entry).peekNextStartedActivity());
		}
	}

	@Test
	public void cancellingAnEntryReadAsksThenClosesTheScreen() throws Exception {
		StringBuilder longEntry = new StringBuilder(ENTRY);
		// The 5000 extra lines keep the read going while Cancel on its progress dialog is pressed.
		for (int i = 0; i < 5000; i++) longEntry.append("LINE ").append(i).append("\r\n");
		ResultActivity entry = openSaved(longEntry.toString());

		cancelAfterSayingNoOnce(entry);
		// The cancel takes effect later, so the test waits for the closing message.
		waitUntil(() -> entry.getString(R.string.msgUserCancel).equals(dialogMessage().toString()));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(entry.isFinishing());
	}
}
