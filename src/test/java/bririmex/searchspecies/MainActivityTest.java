/*
 * Fills the main screen's phrase rows and spinners and presses its buttons, checking the beans,
 * the dialogs and the intent for ProgressActivity, which these tests only inspect and never start.
 */
package bririmex.searchspecies;

import static bririmex.searchspecies.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void searchAsksThenOpensProgressWithTheBuiltQuery() {
		MainActivity main = launch();
		// The list offers ten rows numbered from 1, so index 1 shows "2".
		assertEquals(10, main.getListView().getAdapter().getCount());
		assertEquals("2", ((TextView) main.getListView().getChildAt(1).findViewById(R.id.TextNumber)).getText());
		typeRow(main, 0, "homo");
		typeRow(main, 1, " sapiens ");
		chooseLogical(main, 0, 1);
		SearchItemBean first = (SearchItemBean) main.getListView().getAdapter().getItem(0);
		assertEquals("homo", first.getSearchPhrase());
		assertEquals(1, first.getLogical());
		// The bean keeps the surrounding spaces; trimming happens only when the query is built.
		assertEquals(" sapiens ", ((SearchItemBean) main.getListView().getAdapter().getItem(1)).getSearchPhrase());

		click(main, R.id.ButtonSearch);
		assertEquals(main.getString(R.string.msgSend), dialogMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertEquals(ProgressActivity.class.getName(), intent.getComponent().getClassName());
		// Decoded, this is taxonomy-all:"*homo*"|"*sapiens*": category 0 gives the all field, each
		// trimmed phrase is wrapped in wildcards, and logical 1 on row 0 joins rows 0 and 1 with
		// |.
		assertEquals("taxonomy-all%3A%22*homo*%22%7C%22*sapiens*%22",
				intent.getStringExtra(ProgressActivity.KEY_REST_PARAMETER));
	}

	@Test
	public void invalidRowsGiveTheirOwnMessage() {
		MainActivity main = launch();
		click(main, R.id.ButtonSearch);
		assertEquals(main.getString(R.string.msgNoInputPhrase), dialogMessage());

		// The empty rows 0 and 1 raise no message of their own; each typeRow replaces row 2's text
		// so that one rule fails at a time.
		typeRow(main, 2, "h");
		click(main, R.id.ButtonSearch);
		assertEquals(main.getString(R.string.msgProperLength), dialogMessage());

		typeRow(main, 2, "homo;");
		click(main, R.id.ButtonSearch);
		assertEquals(main.getString(R.string.msgProperStringPhrase), dialogMessage());

		chooseCategory(main, 3);
		typeRow(main, 2, "96 06");
		click(main, R.id.ButtonSearch);
		// Category 3 expects an id, so the space gives the id message; none of the refused
		// searches started anything.
		assertEquals(main.getString(R.string.msgProperStringId), dialogMessage());
		assertEquals(null, shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void endMovesTheAppToTheBackground() {
		MainActivity main = launch();
		click(main, R.id.ButtonEnd);
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}
}
