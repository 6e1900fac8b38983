package bririmex.searchspecies;

import static bririmex.searchspecies.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;

/** Searches and entries answered by the EBI stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void removeWrittenFiles() {
		// savedDetailIsListedAmongSavedEntries saves entry 9606 under this name.
		new File(EntryDataProvider.ENTRY_DIR, "9606.txt").delete();
	}

	/** Types the phrases into the first rows, joined by the logical choice, and confirms Search. */
	static ProgressActivity search(int category, int logical, String... phrases) {
		return searchScreen(category, logical, phrases).get();
	}

	static ActivityController<ProgressActivity> searchScreen(int category, int logical, String... phrases) {
		MainActivity main = launch();
		chooseCategory(main, category);
		for (int i = 0; i < phrases.length; i++) {
			typeRow(main, i, phrases[i]);
			// Every typed row gets the same logical choice, so one operator joins all the phrases.
			chooseLogical(main, i, logical);
		}
		click(main, R.id.ButtonSearch);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Returns as soon as ProgressActivity is set up; its worker may still be running.
		return nextScreen(main, ProgressActivity.class);
	}

	/** The stand-in serves one request at a time: an unfinished request keeps the app waiting. */
	static Socket holdStandIn() throws Exception {
		Socket blocker = new Socket("127.0.0.1", 80);
		// The request line is left unfinished, so the server keeps waiting on this socket until it
		// closes.
		blocker.getOutputStream().write("GET /".getBytes());
		return blocker;
	}

	static <T extends Activity> T whenStarted(Activity from, Class<T> type) throws Exception {
		// Peeking leaves the intent for next to take; the worker starts the activity later, hence
		// the poll.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	static ResultActivity entry(String accession) throws Exception {
		ResultActivity entry = openEntry(ResultActivity.KEY_ACCESSION_NO, accession);
		// The progress dialog stays up during the fetch; once it is gone, the entry or its message
		// is ready.
		waitUntil(() -> !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()));
		return entry;
	}

	@Test
	public void andSearchListsTheHitsSortedByName() throws Exception {
		// Category 0 searches all fields and logical 0 is AND, so only entries matching both
		// *homo* and *sapiens* return, listed by name with the id below each.
		ResultListActivity results = whenStarted(search(0, 0, "homo", "sapiens"), ResultListActivity.class);
		assertEquals("2件獲得(最大500件まで)", text(results, R.id.TextViewCount));
		ListView list = results.getListView();
		assertEquals("Homo sapiens", row(list, 0, android.R.id.text1));
		assertEquals("9606", row(list, 0, android.R.id.text2));
		assertEquals("Homo sapiens neanderthalensis", row(list, 1, android.R.id.text1));

		shadowOf(list).performItemClick(0);
		assertShowsEntry(next(results, ResultActivity.class), "9606", "species", "Homo sapiens", "9605");

		click(results, R.id.ButtonReturn);
		assertTrue(results.isFinishing());
	}

	@Test
	public void orSearchListsTheUnion() throws Exception {
		// Category 2 is the scientific name and logical 1 is OR; the results are sorted by name.
		ResultListActivity results = whenStarted(search(2, 1, "troglodytes", "paniscus"), ResultListActivity.class);
		assertEquals("2件獲得(最大500件まで)", text(results, R.id.TextViewCount));
		assertEquals("Pan paniscus", row(results.getListView(), 0, android.R.id.text1));
		assertEquals("Pan troglodytes", row(results.getListView(), 1, android.R.id.text1));
	}

	@Test
	public void searchWithoutHitsSaysSoAndCloses() throws Exception {
		// Category 1 matches any name field, and no value matches zzzz.
		ProgressActivity progress = search(1, 0, "zzzz");
		waitUntil(() -> progress.getString(R.string.msgNoResultList).equals(dialogMessage().toString()));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(progress.isFinishing());
	}

	@Test
	public void cancellingASearchAsksThenReportsAndCloses() throws Exception {
		try (Socket blocker = holdStandIn()) {
			// Category 3 searches ids; the blocker keeps the request pending while the cancel is
			// asked.
			ProgressActivity progress = search(3, 0, "9606");
			cancelAfterSayingNoOnce(progress);
			assertEquals(progress.getString(R.string.msgWaitCancel), dialogMessage());
			// Freeing the server lets the pending request return, so the cancel can complete.
			blocker.close();
			waitUntil(() -> progress.getString(R.string.msgUserCancel).equals(dialogMessage().toString()));
			answer(AlertDialog.BUTTON_POSITIVE);
			assertTrue(progress.isFinishing());
			// The cancelled search starts no result list, even after its answer arrives.
			assertEquals(null, shadowOf(progress).peekNextStartedActivity());
		}
	}

	@Test
	public void searchRecreatedWhileRunningStillListsTheHits() throws Exception {
		try (Socket blocker = holdStandIn()) {
			ActivityController<ProgressActivity> progress = searchScreen(3, 0, "9606");
			// Recreating mid-request checks that the answer reaches the new instance.
			progress.recreate();
			blocker.close();
			waitUntil(() -> progress.get().isFinishing());
			ResultListActivity results = next(progress.get(), ResultListActivity.class);
			assertEquals("Homo sapiens", row(results.getListView(), 0, android.R.id.text1));
			// The list was started once, and no dialog is left showing.
			assertEquals(null, shadowOf(progress.get()).peekNextStartedActivity());
			assertEquals(null, shownMessage());
		}
	}

	@Test
	public void entryShowsWhenRecreatedDuringAndAfterTheFetch() throws Exception {
		ActivityController<ResultActivity> entry;
		try (Socket blocker = holdStandIn()) {
			entry = entryScreen(ResultActivity.KEY_ACCESSION_NO, "9606");
			// The end of the try block closes the blocker, letting the fetch finish.
			entry.recreate();
		}
		assertShowsEntry(entry.get(), "9606", "species", "Homo sapiens", "9605");
		assertEquals(null, shownMessage());
		// A recreate after the fetch must still show the entry.
		entry.recreate();
		assertEquals("Homo sapiens", text(entry.get(), R.id.returned_name));
	}

	@Test
	public void unknownAccessionGivesNoResult() throws Exception {
		// The server sends an empty body for an id it lacks, which the screen reports as no result
		// before closing.
		ResultActivity entry = entry("99999999");
		assertEquals(entry.getString(R.string.msgNoResult), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void parentAndChildrenSearches() throws Exception {
		ResultActivity entry = entry("9605");
		click(entry, R.id.ParentSearch);
		ResultActivity parent = next(entry, ResultActivity.class);
		waitUntil(() -> text(parent, R.id.returned_name).length() > 0);
		assertEquals("Homininae", text(parent, R.id.returned_name));

		click(entry, R.id.ChildrenSearch);
		// Children are searched through ProgressActivity like any other search; 9605 has two,
		// listed by name.
		ResultListActivity children = whenStarted(next(entry, ProgressActivity.class), ResultListActivity.class);
		assertEquals("Homo heidelbergensis", row(children.getListView(), 0, android.R.id.text1));
		assertEquals("Homo sapiens", row(children.getListView(), 1, android.R.id.text1));
		assertEquals(2, children.getListView().getCount());

		click(entry, R.id.BackToMainButton);
		// Returning to main asks first; Yes starts MainActivity.
		assertEquals(entry.getString(R.string.msgBackToMain), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		next(entry, MainActivity.class);
	}

	@Test
	public void savedDetailIsListedAmongSavedEntries() throws Exception {
		ResultActivity entry = entry("9606");
		click(entry, R.id.DetailButton);
		ResultActivityText detail = next(entry, ResultActivityText.class);
		assertTrue(text(detail, R.id.returned_text).startsWith("ID                        : 9606\r\n"));
		click(detail, R.id.SaveButton);
		assertEquals(detail.getString(R.string.msgSave), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Saving names the file after the id and shows Delete, now that there is a file to remove.
		assertTrue(new File(EntryDataProvider.ENTRY_DIR, "9606.txt").exists());
		assertEquals(detail.getString(R.string.toastSave), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.DeleteButton).getVisibility());

		FileListActivity files = SavedEntryTest.openFileList();
		SavedEntryTest.filter(files, "9606.txt");
		assertEquals("9606.txt", row(files.getListView(), 0, android.R.id.text1));
	}
}
