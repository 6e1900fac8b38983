/*
 * Builds the URL-encoded pieces of a search query and parses fields out of returned entry text.
 * The query builders wrap each phrase in encoded quotes, with asterisks for a partial match, join
 * several phrases with encoded & or | operators, and prefix a database selector. Three parallel
 * arrays, indexed by the same selection number, give the database name, the match condition and
 * the kind of input each choice expects. getItemFromResult is static and reads the CRLF-separated
 * text that Rest.getEntry returns.
 */
package bririmex.searchspecies;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 ウェブサービスへアクセスするための文字列の処理をするクラス。
 */

public class RestStrings {
    // 結果テキストの改行文字。
    public static final String STR_NEW_LINE = "\r\n";
    // 各項目名。
    public static final String STR_RESULT_ID = "ID";
    public static final String STR_RESULT_NAME = "SCIENTIFIC NAME";
    public static final String STR_RESULT_RANK = "RANK";
    public static final String STR_RESULT_PARENT_ID = "PARENT ID";
    public static final String STR_RESULT_SEPARATOR = ":";

    /**
     * PART and ALL pick the quoting in setXMLQuery; PHRASE and ID tell which input pattern below
     * applies.
     */
    public static int DIVISION_CONDITION_PART = 0;
    public static int DIVISION_CONDITION_ALL = 1;
    public static int DIVISION_CHAR_PHRASE = 0;
    public static int DIVISION_CHAR_ID = 1;

    /**
     * When used with String.matches, as ResultActivity does with REG_INPUT_ID, the whole input
     * must fit the pattern.
     */
    public static String REG_INPUT_PHRASE = "[A-Za-z0-9\\_\\-\\/\\:\\, ]+";
    public static String REG_INPUT_ID = "[A-Za-z0-9]+";

    public static String STR_DIVISION_PID = "taxonomy-pid";
    // 検索対象の選択セット。
    private static String[] divisionSelection = {"taxonomy-all", "taxonomy-taxon", "taxonomy-spc", "taxonomy-id",
                                                "taxonomy-pid"};

    // 検索対象ごとのクエリ条件。
    private static int[] divisionCondition = {
        DIVISION_CONDITION_PART,
        DIVISION_CONDITION_PART,
        DIVISION_CONDITION_PART,
        DIVISION_CONDITION_ALL,
        DIVISION_CONDITION_ALL
    };

    // 論理和、論理積の文字列。
    private static String[] logicalString = {"&", "|"};

    // 対象ごとの検索文字。
    private static int[] divisionChar = {
        DIVISION_CHAR_PHRASE,
        DIVISION_CHAR_PHRASE,
        DIVISION_CHAR_PHRASE,
        DIVISION_CHAR_ID,
        DIVISION_CHAR_ID
    };

    /**
     テキストの最小長さ。
     */
    public static int MIN_LENGTH = 2;

    /**
     複数の条件を論理演算子でつないでクエリ文字列に変換する。
     @param searchParamList 条件のリスト。
     @param condition クエリの条件指示。
     @return: クエリ文字列。
     */
    public String setXMLQuery(ArrayList<SearchItemBean> searchParamList, int condition) {
        // Non-empty phrases are joined in list order. The operator after a phrase comes from that
        // phrase's own logical index (0 for &, 1 for |) and is written only when a later non-empty
        // phrase follows. With "homo" marked 0 followed by "sapiens", the result is
        // %22*homo*%22%26%22*sapiens*%22. An empty list, or one with only empty phrases, gives an
        // empty string.
        String returnStr = "";
        String concatenater = "";
        int index = 0;

        int listSize = searchParamList.size();
        for (int i = 0; i < listSize; i++) {
            SearchItemBean bean = searchParamList.get(i);
            if (bean.getSearchPhrase() == null || bean.getSearchPhrase().length() <= 0) {
                continue;
            }
            if (index > 0) {
                returnStr += concatenater;
            }
            returnStr += setXMLQuery(bean.getSearchPhrase().trim(), condition);
            concatenater = URLEncoder.encode(logicalString[bean.getLogical()]);
            index++;
        }

        return (returnStr);
    }

    /**
     文字列をクエリの形式にする。
     注意：ブレースは入らない。
     @param phrase クエリパラメータ文字列。
     @param condition クエリの条件指示。
     @return: クエリ文字列。
     */
    public String setXMLQuery(String phrase, int condition) {
        String returnStr = "";
        // Only spaces are escaped here, and the other characters of the phrase pass through
        // unencoded. A partial match wraps the phrase as %22*...*%22 and a full match as
        // %22...%22, because URLEncoder leaves the asterisk unchanged.
        phrase = phrase.replace(" ", "%20");
        if (condition == DIVISION_CONDITION_PART) {
            returnStr += URLEncoder.encode("\"*") + phrase + URLEncoder.encode("*\"");
        } else {
            returnStr += URLEncoder.encode("\"") + phrase + URLEncoder.encode("\"");
        }
        return (returnStr);
    }

    /**
     選択した検索対象の番号からクエリ指定文字列を作り返す。
     @param divisionIndex 選択指示番号。
     @return: URLエンコードしたデータベース指定文字列。
     */
    public String setDBSelectionQuery(int divisionIndex) {
        // The index must be from 0 to 4, the length of the parallel arrays, or an
        // ArrayIndexOutOfBoundsException is thrown; the same holds for the two getters below.
        return(setDBSelectionQuery(divisionSelection[divisionIndex]));
    }

    public String setDBSelectionQuery(String db) {
        // For example, taxonomy-pid becomes taxonomy-pid%3A, since only the colon needs encoding.
        db += ":";
        return(URLEncoder.encode(db));
    }

    /**
     選択候補のクエリー条件指定(部分一致か完全一致か)を返す。
     @param divisionIndex 選択候補の選択番号。
     @return DIVISION_CONDITION_PART または DIVISION_CONDITION_ALL。
     */
    public int getDivisionCondition(int divisionIndex) {
        return(divisionCondition[divisionIndex]);
    }

    /**
     選択候補の検索文字種(文字列かIDか)を返す。
     @param divisionIndex 選択候補の選択番号。
     @return DIVISION_CHAR_PHRASE または DIVISION_CHAR_ID。
     */
    public int getDivisionChar(int divisionIndex) {
        return(divisionChar[divisionIndex]);
    }

    /**
     単一の文字列から副文字列を抜き出す。
     @param returnStr 取得したデータ。
     @param item 副文字列名。
     @return 副文字列。
     */
    public static String getItemFromResult(String returnStr, String item) {
        String returnValue = "";
        // Takes the first occurrence of the item name anywhere in the text, even inside a longer
        // name such as PARENT ID. The value is the trimmed text between the next colon and the
        // next CRLF, or the end of the text. For "ID : 9606\r\nRANK : species" and item ID this
        // gives 9606; a missing name or colon gives an empty string.
        int index = returnStr.indexOf(item);
        if (index >= 0) {
            index = returnStr.indexOf(":", index + item.length());
            if (index >= 0) {
                int newIndex = returnStr.indexOf(RestStrings.STR_NEW_LINE, index);
                if (newIndex >= 0) {
                    returnValue = returnStr.substring(index + ":".length(), newIndex).trim();
                } else {
                    returnValue = returnStr.substring(index + ":".length()).trim();
                }
            }
        }
        return(returnValue);
    }
}
