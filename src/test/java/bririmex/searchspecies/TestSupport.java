package bririmex.searchspecies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Starts the app's screens the way the app joins them, and answers its dialogs. */
class TestSupport {

	/** MainActivity, started from the launcher intent the manifest declares. */
	static MainActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("bririmex.searchspecies");
		assertNotNull(launcher);
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** Starts the activity that {@code from} asked for last, which must be of class {@code type}. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextScreen(from, type).get();
	}

	/** As {@link #next}, keeping the controller that can recreate the screen. */
	static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** ResultActivity for a server entry (KEY_ACCESSION_NO) or a saved file (KEY_FILE_NAME). */
	static ResultActivity openEntry(String key, String value) {
		return entryScreen(key, value).get();
	}

	static ActivityController<ResultActivity> entryScreen(String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra(key, value);
		return Robolectric.buildActivity(ResultActivity.class, intent).setup();
	}

	/** Waits for the entry to be read, then checks the four values it shows. */
	static void assertShowsEntry(ResultActivity entry, String id, String rank, String name, String parentId)
			throws InterruptedException {
		waitUntil(() -> text(entry, R.id.returned_id).length() > 0);
		assertEquals(id, text(entry, R.id.returned_id));
		assertEquals(rank, text(entry, R.id.returned_rank));
		assertEquals(name, text(entry, R.id.returned_name));
		assertEquals(parentId, text(entry, R.id.returned_parent_id));
	}

	/** Presses the progress dialog's Cancel, answers No (progress shows again), then Cancel and Yes. */
	static void cancelAfterSayingNoOnce(Activity screen) {
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.msgCancelConf), dialogMessage());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(latestDialog().isShowing());
		answer(AlertDialog.BUTTON_POSITIVE);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	static void typeRow(MainActivity main, int row, String text) {
		((EditText) main.getListView().getChildAt(row).findViewById(R.id.TextSearchPhrase)).setText(text);
	}

	static void chooseLogical(MainActivity main, int row, int position) {
		((Spinner) main.getListView().getChildAt(row).findViewById(R.id.SpinnerLogical)).setSelection(position);
		idle();
	}

	static void chooseCategory(MainActivity main, int position) {
		((Spinner) main.findViewById(R.id.SpinnerCategory)).setSelection(position);
		idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	static CharSequence dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		return shadowOf(dialog).getMessage();
	}

	/** Presses a button of the latest dialog, e.g. {@link AlertDialog#BUTTON_POSITIVE}. */
	static void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screens' worker threads finish, running what they post, until done holds. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(true, done.getAsBoolean());
	}

	/** The message of the alert dialog on screen, or null when none is. */
	static CharSequence shownMessage() {
		return latestDialog() instanceof AlertDialog && latestDialog().isShowing() ? dialogMessage() : null;
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
