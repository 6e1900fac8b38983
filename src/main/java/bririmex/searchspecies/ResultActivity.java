/*
 * Shows one taxonomy entry, read from a local file through FileManager or from the EBI service
 * through Rest, with buttons to see the full text, search children or the parent, or go back.
 * onCreate picks the source, shows a progress dialog and starts a worker thread whose run calls
 * getEntry and posts a message. The handler then fills the four fields or shows an error that
 * closes the screen. A non-null progress marks a fetch still running; onSaveInstanceState saves
 * INIT while it is set, so a recreated screen fetches again.
 */
package bririmex.searchspecies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 検索結果のエントリをEBIのウェブサービスまたはローカルファイルから取り出して表示するクラス。
  表示した結果から詳細の表示、親・子の検索などを処理。
 */

public class ResultActivity extends Activity implements Runnable {

    // データを渡す場合のキー。
    public static String KEY_ACCESSION_NO = "accession_no";
    /**
     * Intent and saved-state keys; a non-null file name selects the local source.
     */
    public static String KEY_FILE_NAME = "file_name";
    public static String KEY_STATE = "activity_state";
    public static String KEY_RESULT_TEXT = "result_text";

    /**
     * Where the entry comes from. It is saved across recreation once the fetch has finished, so that
     * a finished fetch is not repeated.
     */
    private static int INIT = 0;
    private static int FROM_SERVER = 1;
    private static int FROM_LOCAL = 2;

    /**
     * Set by onCreate or restored from saved state; run reads it on the worker thread.
     */
    private int targetToTakeFrom = INIT;
    private String accessionNo = "";
    private String filename = "";
    /**
     * returnedText is written by the worker in run and read by the handler after the message
     * arrives. errorText may be set first by the cancel dialog, and that text then takes priority
     * over the manager's error.
     */
    private String returnedText = "";
    private String errorText = "";

    private ProgressDialog progress = null;
    Thread thread = null;
    private CommonDialog commonDialog = new CommonDialog();

    /**
     * Either a FileManager or a Rest, shared by the worker, which calls getEntry, and by the UI
     * thread, which clears its runnable flag to cancel.
     */
    private ProgressManager entryManager = null;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            } else {
                // progress is null only when onDestroy has dropped this screen's fetch.
                return;
            }
            TextView id = (TextView) findViewById(R.id.returned_id);
            TextView rank = (TextView) findViewById(R.id.returned_rank);
            TextView name = (TextView) findViewById(R.id.returned_name);
            TextView parentId = (TextView) findViewById(R.id.returned_parent_id);
            // Error priority: a text already set, such as the user cancel, comes first, then the
            // manager's error, then the no-result message when nothing came back.
            if (errorText == "") {
                errorText = entryManager.getErrorMessage();
            }
            if (returnedText == "" && errorText == "") {
                errorText = getString(R.string.msgNoResult);
            }
            if (errorText == "") {
                // Each field is pulled out of the CRLF text by name; a missing name leaves that
                // field empty.
                id.setText(RestStrings.getItemFromResult(returnedText, RestStrings.STR_RESULT_ID));
                rank.setText(RestStrings.getItemFromResult(returnedText, RestStrings.STR_RESULT_RANK));
                name.setText(RestStrings.getItemFromResult(returnedText, RestStrings.STR_RESULT_NAME));
                parentId.setText(RestStrings.getItemFromResult(returnedText, RestStrings.STR_RESULT_PARENT_ID));
                id.clearFocus();
            } else {
                showComErrorMessage();
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_result);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getString gives null for an absent key, so a parent search, which sends only an
        // accession number, ends up using the server.
        accessionNo = bundle.getString(KEY_ACCESSION_NO);
        filename = bundle.getString(KEY_FILE_NAME);
        if (savedInstanceState != null) {
            int state = savedInstanceState.getInt(KEY_STATE);
            // Only a non-zero saved state is taken. A recreated activity whose fetch had already
            // finished restores the saved text instead of fetching again; the shown fields keep
            // their own text. One whose fetch was still running fetches again.
            if (state > 0) {
                targetToTakeFrom = state;
                accessionNo = savedInstanceState.getString(KEY_ACCESSION_NO);
                filename = savedInstanceState.getString(KEY_FILE_NAME);
                returnedText = savedInstanceState.getString(KEY_RESULT_TEXT);
            }
        }
        // Only a fresh start, or a recreation saved while a fetch was running, reaches here.
        if (targetToTakeFrom == INIT) {
            errorText = "";
            if (filename != null) {
                targetToTakeFrom = FROM_LOCAL;
                entryManager = new FileManager(this);
            } else {
                targetToTakeFrom = FROM_SERVER;
                // The server path still sets a file name, from the accession number plus the
                // provider's extension, and showDetail passes it on.
                filename = accessionNo + EntryDataProvider.EXT_STRING;
                entryManager = new Rest(this);
            }
            // The dialog must exist before the thread starts, because the handler acts only when
            // progress is non-null.
            showProgress();
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed while paused but the reference is kept, so the fetch still
        // counts as running and onResume shows the same dialog again.
        if (progress != null) {
            progress.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume () {
        super.onResume();
        if (progress != null) {
            progress.show();
        }
    }

    @Override
    protected void onDestroy() {
        // A fetch still running is cancelled and its result is not shown on this destroyed screen.
        if (progress != null) {
            entryManager.setRunableFlag(false);
            progress.dismiss();
            progress = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILE_NAME, filename);
        outState.putString(KEY_ACCESSION_NO, accessionNo);
        // While a fetch runs, INIT is saved so the recreated screen fetches again. Afterwards the
        // source number is saved together with returnedText, so the result is restored without a
        // new fetch.
        outState.putInt(KEY_STATE, progress != null ? INIT : targetToTakeFrom);
        outState.putString(KEY_RESULT_TEXT, returnedText);
    }

    private void showProgress() {
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle(R.string.ttlWait);
        progress.setMessage(getString(R.string.msgWait));
        progress.setCancelable(false);
        // The cancel button only asks for confirmation through stopConnection; the fetch keeps
        // going until the user answers yes.
        progress.setButton(getString(R.string.lbCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopConnection();
                    }
                });
        progress.show();
    }

    private void showCancelProgress() {
        // 表示中のダイアログを閉じてから、キャンセル待ちのダイアログを出す。
        if (progress != null) {
            progress.dismiss();
        }
        // The new dialog is stored in progress, so the handler still finds it non-null when the
        // cancelled worker posts its message, and then shows the cancel text.
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle(R.string.ttlWait);
        progress.setMessage(getString(R.string.msgWaitCancel));
        progress.setCancelable(false);
        progress.show();
    }

    private void stopConnection() {
        // Does nothing once the fetch has ended.
        if (progress != null) {
            commonDialog.showYesNoDialog(this,
                getString(R.string.msgCancelConf),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting errorText before the worker finishes makes the handler show the
                        // cancel message instead of any result.
                        entryManager.setRunableFlag(false);
                        errorText = getString(R.string.msgUserCancel);
                        // キャンセルを選択した時、スレッドが終わることを待ってからActivityを殺す。
                        if (progress != null) {
                            showCancelProgress();
                        } else {
                            // If the worker finished while the question was open, the error is
                            // shown here, and closing it ends the screen.
                            showComErrorMessage();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On no, the progress dialog is shown again if the fetch is still running.
                        if (progress != null) {
                            progress.show();
                        }
                    }
                });
        }
    }

    @Override
    public void run() {
        // Runs on the worker thread: a local entry is read by file name and a server entry by
        // accession number. The message to the handler is sent whatever getEntry returned.
        if (targetToTakeFrom == FROM_LOCAL) {
            returnedText = entryManager.getEntry(filename);
        } else {
            returnedText = entryManager.getEntry(accessionNo);
        }
        handler.sendEmptyMessage(0);
    }

    public void onClickButton(View v) {
        switch (v.getId()) {
        case R.id.ReturnButton:
            closeResultActivity();
            break;
        case R.id.DetailButton:
            showDetail();
            break;
        case R.id.ChildrenSearch:
            // Children are searched by the shown ID and the parent by the shown parent ID; isValid
            // checks both first.
            TextView id = (TextView) findViewById(R.id.returned_id);
            String str = id.getText().toString().trim();
            String error = isValid(str);
            if (error.length() > 0) {
                commonDialog.showErrorMessage(this, error);
            } else {
                searchChildren(str);
            }
            break;
        case R.id.ParentSearch:
            TextView parentId = (TextView) findViewById(R.id.returned_parent_id);
            String parentStr = parentId.getText().toString().trim();
            error = isValid(parentStr);
            if (error.length() > 0) {
                commonDialog.showErrorMessage(this, error);
            } else {
                searchParent(parentStr);
            }
            break;
        case R.id.BackToMainButton:
            commonDialog.showYesNoDialog(
                    this, getString(R.string.msgBackToMain),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            backToMain();
                        }
                    });
            break;
        default:
            break;
        }
    }

    private void showDetail() {
        Intent intent = new Intent(this, ResultActivityText.class);
        // The entry text already read is passed along with the file name and accession number.
        intent.putExtra(ResultActivityText.KEY_FILE_NAME, filename);
        intent.putExtra(ResultActivityText.KEY_ACCESSION_NO, accessionNo);
        intent.putExtra(ResultActivityText.KEY_RESULT_TEXT, returnedText);
        startActivity(intent);
    }

    private void searchParent(String parentId) {
        // Only the accession number is sent, so the new screen's file name is null and it fetches
        // from the server.
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra(KEY_ACCESSION_NO, parentId);
        startActivity(intent);
    }

    private void searchChildren(String id) {
        RestStrings itemStr = new RestStrings();
        // For ID 9606 this builds taxonomy-pid%3A%229606%22, a full-match query that
        // ProgressActivity receives.
        String query = itemStr.setDBSelectionQuery(RestStrings.STR_DIVISION_PID);
        query += itemStr.setXMLQuery(id, RestStrings.DIVISION_CONDITION_ALL);
        // プログレスアクティビティへ次のインテントで引っ越しする。
        Intent intent = new Intent(this, ProgressActivity.class);
        intent.putExtra(ProgressActivity.KEY_REST_PARAMETER, query);
        startActivity(intent);
    }

    /**
     * Returns an empty string when the ID is usable. It must be non-empty, contain only letters
     * and digits, and not be 0, and each failure has its own message.
     */
    private String isValid(String phrase) {
        String errorMsg = "";
        if (phrase.length() <= 0) {
            errorMsg = getString(R.string.msgNoInputId);
        } else if (!phrase.matches(RestStrings.REG_INPUT_ID)) {
            errorMsg = getString(R.string.msgProperStringId);
        } else if ("0".equals(phrase)) {
            errorMsg = getString(R.string.msgDontSearchMore);
        }
        return (errorMsg);
    }

    private void showComErrorMessage() {
        // Closing this error dialog ends the screen, so every error path leaves it.
        commonDialog.showErrorMessage(
                this, errorText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        closeResultActivity();
                    }
                });
    }

    private void closeResultActivity() {
        finish();
    }

    private void backToMain() {
        // Starts the main screen on top of this one; this screen is not finished here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
