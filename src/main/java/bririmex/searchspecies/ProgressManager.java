package bririmex.searchspecies;

import android.content.Context;

public abstract class ProgressManager {
	/**
	 * Starts true. The UI thread clears it through setRunableFlag(false), and subclasses check
	 * isRunable() to stop early.
	 */
	private volatile boolean runableFlag = true;									// 処理の継続可否

	private Context context = null;										// 本業務アプリを保持するContextオブジェクト
	
	/**
	 * An empty string means no error. ProgressActivity opens the result list only in that case.
	 */
	private String errorText = "";										// Rest処理中にエラーとなった場合にその内容を格納しておく
    
	ProgressManager(Context parameterContext){
		setContext(parameterContext);
	}
	
	public void setContext(Context parameterContext){
		context = parameterContext;
	}
	public Context getContext(){
		return context;
	}
	/**
	 * 処理を継続して良いかのフラグを保持
	*/
	public void setRunableFlag(boolean rflg){
		runableFlag = rflg;
	}
	/**
	 * 処理を継続して良いかを返り値から確認する
	*/
	public boolean isRunable(){
		return runableFlag;
	}
	/**
	 * エラーメッセージを保持していた場合にはそれを返す
	 * @return 処理中に発生したエラーについての説明表示文字列
	*/
    public String getErrorMessage(){
    	return errorText;
    }
    /**
     * エラーが発生した旨のメッセージを格納する
     * @param String text 保持するエラーメッセージ
     */
    public void setErrorMessage(String text){
		errorText = text;
    }
	/**
	 * 抽象メソッド：  タグから内容を取り出す
	 * @param String 取り出したいタグ
	 * @return String タグの中身を返す
	*/
    public abstract String getEntry(String tag);
}
