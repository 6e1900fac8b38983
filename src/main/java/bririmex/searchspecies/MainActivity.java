/*
 * Shows ten blank search rows in a list and turns them into a REST search. The rows list is
 * shared: the adapter edits its beans, and isValid and searchEntry later read the same beans. The
 * search button first validates the rows against the category chosen in the spinner and asks for
 * confirmation. It then builds one parameter string with RestStrings and starts ProgressActivity
 * with it. The other buttons open the saved-file list or move the task to the background.
 */
package bririmex.searchspecies;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * 検索条件を入力して、RESTによる生物情報の検索を呼び出す
 *
 */
public class MainActivity extends ListActivity {

	public static String KEY_LISTADAPTER = "activity_adapter";
	
	public static final int CONFIG_ACTIVITY_CODE = 1;
	
	private SearchItemAdapter adapter = null;								// 検索エントリ項目を制御するアダプタ
	private ArrayList<SearchItemBean> rows = new ArrayList<SearchItemBean>();
															// 検索エントリの対象一覧の文字列を保存
	private CommonDialog commonDialog = new CommonDialog();					// ダイアログ表示処理のオブジェクト
	/**
	 * Number of blank SearchItemBean rows added at creation.
	 */
	private static int MAX_ROWS = 10;										// ListView上に表示する行の数。初期表示する行の数。
	
	/*＊＊＊ Activity 必須のメソッド群 ＊＊＊*/
	/**
	 * 画面を初期表示する前に実行される処理。
	 * 検索エントリのリストを構成する
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        adapter = new SearchItemAdapter(this,getSearchItems());
        getListView().setAdapter(adapter);
    }    
    /**
     * 画面に検索エントリとして編集用のリストビューを構成する項目を生成する
     * @return ArrayList<SearchItemBean> 行データ集合
     */
	private ArrayList<SearchItemBean> getSearchItems(){
		// Appends to the rows field without clearing it, and returns that same list, so the
		// adapter and the validation share the beans.
		for(int i = 0 ; i < MAX_ROWS ; i ++){
			rows.add(new SearchItemBean());
		}
		return rows;
	}    
    /**
     * ボタンの押下処理。各ボタンのIDにより処理を切り替える
     * @param v 押下されたボタン
     */
    public void onClickButton(View v){
    	switch(v.getId()){
    	case R.id.ButtonSearch:
    		// 入力項目が正しければ、確認の上で検索を実行する
			String errorString = isValid(rows);		// 入力項目が正しいかをcheck
			// isValid returns an empty string when every row passes; any other text is shown as
			// the error.
			if(errorString.length() > 0){
				commonDialog.showErrorMessage(this, errorString);
			}else{
				commonDialog.showYesNoDialog(this, 
						getString(R.string.msgSend), 
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
								// The search starts from the listener given to the yes/no dialog.
								searchEntry();
							}
					}
				);
			}
    		break;
    	case R.id.ButtonRead:
    		// 保存済みのデータを読む
    		readData();
    		break;
    	case R.id.ButtonEnd:
    		// 処理を終える
    		finishApp();
    		break;
    	}
    }
    /**
     * 他の画面から結果が返された後に呼び出される
     */
    @Override
    protected void onActivityResult(int request,int resultCode,Intent intent){
    }
    /**
     * 設定した条件で検索パラメータを構成し、処理中画面からRESTを実行させる
    */
    private void searchEntry(){
        RestStrings itemStrings = new  RestStrings();
        
        // 選択されている分類群の取得
        Spinner spinner = (Spinner)findViewById(R.id.SpinnerCategory);
        // The selected item id is cast to int and used as the category index for every RestStrings
        // call.
        int selectedItem = (int)spinner.getSelectedItemId();
        
        // 処理に合わせたパラメータ情報を構成して送信データとする
        // Database検索を行うRESTへ与えるパラメータ情報を構成する
        String restString = itemStrings.setDBSelectionQuery(selectedItem);

        // The parameter is the database selection part followed by the XML part. The XML part is
        // built from all rows with the division condition of the same category.
        restString += itemStrings.setXMLQuery(rows,itemStrings.getDivisionCondition(selectedItem));

		// Progressを起動して、生物情報を取り寄せる
	    Intent intent = new Intent(this,ProgressActivity.class);
	    // ProgressActivity reads the string back under this same key.
	    intent.putExtra(ProgressActivity.KEY_REST_PARAMETER, restString);
	    startActivity(intent);		
    }
    /**
     * 保存済みファイルの一覧画面を呼び出す
    */
    private void readData(){
        Intent intent = new Intent(this, FileListActivity.class);
        startActivity(intent);
    }
    /**
     * プログラムを終える
    */
    private void finishApp(){
    	// アプリをバックグラウンドへ移す
    	moveTaskToBack(true);
    }
    /**
     * 入力チェックを行う
     * @return String  エラーメッセージの文字列
     */
    public String isValid(ArrayList<SearchItemBean> rws){
    	String errorMessage = "";
    	int size = rws.size();			// 行の数
    	// Counts non-blank rows that passed their check.
    	int iCnt = 0;
    	RestStrings itemStrings = new  RestStrings();
    	
    	// 項目の値を順に確認
    	for(int i =0;i < size ;i ++){
    		SearchItemBean bn = rws.get(i);			// 行の内容
    		String searchPhrase = null;
    		int iLength = 0;
    		
    		// 値の前後の空白文字を詰めたものをチェック
    		if(bn.getSearchPhrase() != null){
	    		searchPhrase = bn.getSearchPhrase().trim();		// 入力したフレーズ
	    		iLength = searchPhrase.length();
	    		// Rows that are null or blank after trimming are skipped and not counted.
	    		if(iLength > 0){
	    			// 選択されている分類群の取得
	    			Spinner spinner = (Spinner)findViewById(R.id.SpinnerCategory);
	    			int selectedItem = (int)spinner.getSelectedItemId();
					// Phrase categories need at least MIN_LENGTH characters and a full match of
					// REG_INPUT_PHRASE. Other categories must fully match REG_INPUT_ID, since
					// String.matches tests the whole string.
					if(itemStrings.getDivisionChar(selectedItem) == RestStrings.DIVISION_CHAR_PHRASE){
		    			// 長さが規定値未満
		    			if(iLength < RestStrings.MIN_LENGTH){
		    				errorMessage = getString(R.string.msgProperLength);
		    				// The first failing row stops the loop, and its message is returned.
		    				break;
		    			}
		    			// 禁止文字列が含まれていないかチェック
		    			if(!searchPhrase.matches(RestStrings.REG_INPUT_PHRASE)){
		    				errorMessage =  getString(R.string.msgProperStringPhrase);
		    				break;
		    			}
					}else{
		    			// ID として正しい文字列からなることをcheck
		    			if(!searchPhrase.matches(RestStrings.REG_INPUT_ID)){
		    				errorMessage =  getString(R.string.msgProperStringId);
		    				break;
		    			}
					}
    				iCnt ++;
	    		}
    		}
    	}
    	// For example, ten empty rows leave iCnt at 0 and no message, so msgNoInputPhrase is
    	// returned. If the first row fails, iCnt is also 0, but its specific message is kept.
    	if(iCnt <= 0){
    		if(errorMessage.length() <= 0){
    			errorMessage = getString(R.string.msgNoInputPhrase);
    		}
    	}
    	return errorMessage;
    }

}
