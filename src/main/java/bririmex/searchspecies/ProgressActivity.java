package bririmex.searchspecies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Map;

/**
 * RESTを呼び出して検索をおこない、その結果を一覧画面へ渡す
 *
 */
public class ProgressActivity  extends Activity implements Runnable{

	public static String KEY_REST_PARAMETER = "rest_parameter";						// 呼びだし側から受け取るパラメータのラベル
	private static int INIT = 0;													// targetToTakeFromの初期状態を示す
	private static int FROM_SERVER = 1;												// サーバから取得する状態を示す
	public static String KEY_STATE = "activity_state";								// onSaveInstanceState()で状態保存に使う
	private int targetToTakeFrom = INIT;											// 次にどのサービスから情報を取得すべきかを保存しておく
	
	private ProgressDialog progress = null;											// 処理中を示すダイアログ
	private CommonDialog commonDialog = new CommonDialog();							// 共通処理を行うダイアログのオブジェクト

	// REST関係
    private ArrayList<Map<String,String>> resultStrings = null;						// RESTから取得したResultでpropertyを列記したリスト
    private String restParameter = "";												// Restパラメータ
    private String errorText = "";													// 処理エラーについての内容

    private Rest restManager = null;												// Rest処理を制御する
    
	/**
	 * 処理中画面を表示し、初回であれば検索処理を開始する
	*/
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.progress);

		// getInt returns 0 when the key is absent, and 0 is INIT, so only a saved FROM_SERVER is
		// restored and that keeps a recreated screen from searching again. It is saved only once
		// the search has ended; a screen recreated while it runs searches again.
		if (null != savedInstanceState) {
			// 再画面化により戻ってきた
			int returnedState = savedInstanceState.getInt(KEY_STATE);   // 保存しておいた状態を取得
			if (returnedState > 0) {
				// 保存されていた状態を復元する
				targetToTakeFrom = returnedState;
			}
		}
		// 初期状態の場合は検索を開始する
		if (targetToTakeFrom == INIT) {
			// Set before the thread starts; onSaveInstanceState records it once the search has ended,
			// and a screen recreated after that skips this block.
			targetToTakeFrom = FROM_SERVER;
			
			Bundle extras = getIntent().getExtras();
			// The caller must put KEY_REST_PARAMETER in the Intent. Without any extras, getExtras()
			// returns null and this line throws.
			restParameter = (String)extras.get(KEY_REST_PARAMETER);
			// 処理中Dialogを表示する
		    showProgress();		
		    
			restManager = new Rest(this);
			Thread thread = new Thread(this);
			thread.start();			
		    
		}
	}
	/**
	 * RESTを呼び出して、サーバリモートから情報を入手する
	*/
	@Override
	public void run(){
		// リクエストを発行して、サーバのRestから結果を取得する
		resultStrings = restManager.searchBySRS(restParameter);
		// run() executes on the worker thread. The empty message moves the result handling to the
		// UI thread, where dialogs may be touched.
		handler.sendEmptyMessage(0); // 処理の終了を通知する
	}
	/**
	 * リストの結果を一覧表示
	*/
	public void callResultList(){
        Intent intent = new Intent(this, ResultListActivity.class);
        intent.putExtra(ResultListActivity.KEY_REST_RESULT, resultStrings);
        startActivity(intent);
        // Finishing here means going back from the result list skips this screen.
        finish();
	}
	/**
	 * 取込中画面の表示する
	*/
	private void showProgress() {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle(R.string.ttlWait);
		progress.setMessage(getString(R.string.msgWait));
		// The back key cannot close the dialog, so the Cancel button is the only way to stop the
		// search.
		progress.setCancelable(false);
		progress.setButton(getString(R.string.lbCancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(final DialogInterface dialog,final int which){
				stopConnection();
			}
		});
		progress.show();
	}
	/**
	 * キャンセル処理中を示す画面を表示する
	*/
	private void showCancelProgress() {
		if (progress != null){
			progress.dismiss();
		}
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setTitle(R.string.ttlWait);
		progress.setMessage(getString(R.string.msgWaitCancel));
		progress.setCancelable(false);
		progress.show();
	}

	/**
	 * RESTの処理を停止するための確認及び対応  
	*/
	private void stopConnection(){
		// 処理中の場合のみ停止を確認する
		if(progress != null){
			commonDialog.showYesNoDialog(ProgressActivity.this,									
					getString(R.string.msgCancelConf),
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							restManager.setRunableFlag(false);
							// A non-empty errorText makes the handler show this message instead of
							// opening the result list.
							errorText = getString(R.string.msgUserCancel);
							// progress is null once the handler has run, meaning the search
							// already ended, so the message is shown directly.
							if(progress != null){
								// キャンセル処理中の画面を表示する
								showCancelProgress();	
							}else{
								showComErrorMessage();			
							}
						}
				},
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						if(progress != null){
							// Pressing a dialog button dismisses the progress dialog, so choosing
							// No must show it again.
							progress.show();													// 処理中画面の表示を回復させる
						}
					}
				}
			);
		}
	}
	/**
	 * 検索処理の終了を受けて、結果を一覧に表示させるかエラーを表示させる
	*/
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// 処理中画面を消す
			if(progress != null){
				progress.dismiss();			// Dialogを消す
				// progress == null afterwards marks the search as finished for stopConnection and
				// onResume.
				progress = null;
			}else{
				// progress が null なのは onDestroy で検索を捨てた画面だけなので、何もしない
				return;
			}
			// キャンセル等のエラーがなければ、REST処理中のエラーを確認する
			if(errorText == ""){
				errorText = restManager.getErrorMessage();
			}
			
			if(errorText == ""){
				callResultList();
			}else{
				showComErrorMessage();
			}
		}
	};

	/**
	 * 画面の途中制御で一時停止する場合には、状況を保っておくための処理を行う
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){
	    super.onSaveInstanceState(outState);
		outState.putInt(KEY_STATE,progress != null ? INIT : targetToTakeFrom);
	}
	/**
	 * 破棄される画面の検索を止め、その結果を表示しない
	 */
	@Override
	protected void onDestroy(){
		if (progress != null) {
			restManager.setRunableFlag(false);
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
	}
    /**
     * 一時停止状態とする場合に、処理中Dialogを消す
     */
	@Override
	protected void onPause(){
		if (progress != null) {
			// The dialog is dismissed while paused but the reference is kept, so onResume can show
			// it again.
			progress.dismiss();
		}
		super.onPause();
	}
    /**
     * Pause状態から本画面へ戻る処理を行う
     */
    @Override
    public void onResume(){
        super.onResume();
        if( progress != null ){
            progress.show();
        }
    }
	/**
	 * 処理に失敗した場合にエラーを表示し、確認後に画面を閉じる
	*/
	private void showComErrorMessage() {
		commonDialog.showErrorMessage(this,errorText,
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(final DialogInterface dialog,final int which){
			        finishProgress();						// 当画面を閉じる
				}
			}
		);
	}
	/**
	 * 処理を終えるため、前画面へ戻る
	*/
	public void finishProgress() {
		finish();
	}

}
