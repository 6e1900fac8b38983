/*
 * Fetches taxonomy data over HTTP from two EBI web services. searchBySRS sends a search phrase and
 * turns each matching result line into a map of accession number and scientific name, while
 * getEntry downloads one whole entry as text. Both reset the inherited runnable flag and error
 * message on entry, read the response line by line, and check the flag after every line, so
 * another thread can stop the read by clearing it. Failures never throw to the caller: they leave
 * an empty result and put a localized message in the error message, which the caller reads after
 * the call returns.
 */
package bririmex.searchspecies;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 EBIのウェブサービスへアクセスしてデータを読み込むためのクラス。
 */

public class Rest extends ProgressManager {

    // URL文字列
    private static String STR_URL_SRS = "http://srs.ebi.ac.uk/srsbin/cgi-bin/wgetz";
    private static String STR_URL_ENTRY = "http://www.ebi.ac.uk/Tools/dbfetch/dbfetch";
    // クエリ文字列
    private static String STR_QUERY_GET_ENTRY = "?db=taxonomy&style=raw&id=";
    // SRSへのクエリ
    // SRSから返ってくる文字列からデータを取得するのに使う文字列など。
    private static String STR_QUERY_SRS = "?-id+noSession+[%s]+-ascii+-bv+1+-lv+%d+-f+id%%20spc";
    /**
     * The separator and the two markers below drive result parsing in searchBySRS; the length of
     * STR_RESULT_SRS1 is also the length a kept line must exceed.
     */
    private static String STR_SEPARATOR = ":";
    private static String STR_RESULT_SRS1 = "ID";
    private static String STR_RESULT_SRS2 = "SCIENTIFIC NAME";
    /**
     * A line starting with this marker means the service answered with an HTML page instead of
     * plain results, and reading stops there.
     */
    private static String STR_SRS_ERROR = "<HTML>";

    // SRSのデータ取得上限
    private static int MAX_RETURN_COUNT = 500;

    /**
     SRSの検索結果のため。
     */
    public static String KEY_ACCESSION_NO = "accession_no";
    /**
     * Keys of each map that searchBySRS returns: the accession number and the scientific name
     * found after it.
     */
    public static String KEY_RESULT_DATA = "result_data";

    Rest(Context parameterContext) {
        super(parameterContext);
    }

    /**
     * Exposes the same limit that searchBySRS writes into every query.
     */
    public static int getMax() {
        return MAX_RETURN_COUNT;
    }

    /**
     phraseで指定された文字列からクエリを作ってSRSへ送信する。
     SRSの検索結果はArrayListにして返す。
     @param phrase 検索に利用するクエリ文字列。
     @return 検索結果のArrayList。
     */
    public ArrayList<Map<String, String>> searchBySRS(String phrase) {
        ArrayList<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
        DataInputStream dataInputStream = null;

        setRunableFlag(true);
        setErrorMessage ("");
        // phraseからクエリ文字列を作る。
        String query = String.format(STR_QUERY_SRS, phrase, MAX_RETURN_COUNT);
        try {
            // The phrase is inserted without further encoding; the format turns %%20 into a
            // literal %20, and the second placeholder takes MAX_RETURN_COUNT.
            URL url = new URL(STR_URL_SRS + query);
            dataInputStream = new DataInputStream (url.openStream());
            for (;;) {
                String line = dataInputStream.readLine();
                if (line == null) {
                    break;
                }
                // キャンセルボタンを受け付けるために、インターバルを与える。
                Thread.sleep(1);
                if (!isRunable()) {
                    // キャンセルボタンを押した場合、ヒットしたデータはすべて破棄する。
                    returnList.clear();
                    break;
                }

                line = line.trim();
                // Lines no longer than the two-character ID marker cannot hold a result and are
                // skipped.
                if (line.length() <= STR_RESULT_SRS1.length()) {
                    continue;
                }
                // A line such as "ID:ABC SCIENTIFIC NAME:Homo sapiens" splits into "ID", "ABC
                // SCIENTIFIC NAME" and "Homo sapiens". The name marker sits at 4 in the middle
                // piece, so the accession is "ABC" and the result data is "Homo sapiens". Lines
                // with fewer than three pieces, or with the marker at 0 or 1, are dropped without
                // error.
                if (line.indexOf(STR_RESULT_SRS1) == 0) {
                    String[] parts = line.split(STR_SEPARATOR);
                    Map<String, String> data = new HashMap<String, String>();
                    if (parts.length > 2) {
                        int index = parts[1].indexOf(STR_RESULT_SRS2);
                        if (index > 1) {
                            data.put(KEY_ACCESSION_NO, parts[1].substring(0, index).trim());
                            data.put(KEY_RESULT_DATA, parts[2].trim());
                            returnList.add(data);
                        }
                    }
                } else if (line.startsWith(STR_SRS_ERROR)) {
                    break;
                }
            }
            // An empty list with no earlier error, including the empty list after a cancel, gets
            // the no-result message.
            if (returnList.size() <= 0) {
                if (getErrorMessage() == "") {
                    setErrorMessage(getContext().getString(R.string.msgNoResultList));
                }
            }
        } catch (UnknownHostException e) {
            // An unknown host gets the communication error text, with the exception detail
            // appended when there is one.
            String errorStr = getContext().getString(R.string.msgComError);
            if (e.getMessage() != null) {
                errorStr = errorStr + e.getMessage();
            }
            setErrorMessage(errorStr);
        } catch (IOException e) {
            setErrorMessage(getContext().getString(R.string.msgComError));
        } catch (Exception e) {
            // Any other exception, including an interrupt of the one-millisecond sleep, gets the
            // general error text.
            setErrorMessage(getContext().getString(R.string.msgError));
        } finally {
            // The stream is closed on every path; a close failure sets the general error only when
            // no earlier error was recorded.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    if (getErrorMessage() == "") {
                        setErrorMessage(getContext().getString(R.string.msgError));
                    }
                }
            }
        }

        return (returnList);
    }

    /**
     idで指定されたID番号に対するエントリを取得する。
     @param id アクセッション番号。
     @return 取得したエントリのテキスト。
     */
    @Override
    public String getEntry(String id) {
        String returnStr = "";
        DataInputStream dataInputStream = null;

        // Same reset as in searchBySRS; the flag must be true before reading, because the loop
        // stops as soon as it is false.
        setRunableFlag(true);
        setErrorMessage ("");
        String query = STR_QUERY_GET_ENTRY + id;
        try {
            URL url = new URL(STR_URL_ENTRY + query);
            dataInputStream = new DataInputStream(url.openStream());
            for (;;) {
                String line = dataInputStream.readLine();
                if (line == null) {
                    break;
                }
                // キャンセルボタンを受け付けるために、インターバルを与える。
                Thread.sleep(1);
                // A cancel discards everything read so far and returns an empty string; unlike
                // searchBySRS, no no-result message is set here.
                if (!isRunable()) {
                    returnStr = "";
                    break;
                }
                // Each line is rejoined with CRLF, the line end that RestStrings.getItemFromResult
                // looks for when it pulls fields out of this text.
                returnStr += line + "\r\n";
            }
        } catch (UnknownHostException e) {
            String errorStr = getContext().getString(R.string.msgComError);
            if (e.getMessage() != null) {
                errorStr = errorStr + e.getMessage();
            }
            setErrorMessage(errorStr);
        } catch (IOException e) {
            setErrorMessage(getContext().getString(R.string.msgComError));
        } catch (Exception e) {
            setErrorMessage(getContext().getString(R.string.msgError));
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    if (getErrorMessage() == "") {
                        setErrorMessage(getContext().getString(R.string.msgError));
                    }
                }
            }
        }
        return (returnStr);
    }
}
