/*
 * Lists search results passed in the intent as a list of string maps, sorted by their result data,
 * with the result data and accession number on each row. A count line shows how many results
 * arrived alongside Rest.getMax(), and a toast warns when the count reaches that limit. Tapping a
 * row opens ResultActivity for that row's accession number.
 */
package bririmex.searchspecies;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ResultListActivity extends ListActivity {

	public static String KEY_REST_RESULT = "rest_result";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_list);
		Bundle extras  = getIntent().getExtras();
		@SuppressWarnings("unchecked")
		ArrayList<Map<String,String>> restResult =
			(ArrayList<Map<String,String>>)extras.get(KEY_REST_RESULT);

		TextView textCount = (TextView)findViewById(R.id.TextViewCount);

		// Shows both numbers: for example, 12 results with a maximum of 100 print 12 and 100.
		String countInfo = String.format("%d件獲得(最大%d件まで)"
		        ,restResult.size(),Rest.getMax());

		textCount.setText(countInfo);

		// Sort by result data.
		Comparator<Map<String,String>> comparator = new Comparator<Map<String,String>>(){
		    public int compare(Map<String,String> object1, Map<String,String> object2){
		        String resultData1 = object1.get(Rest.KEY_RESULT_DATA);
		        String resultData2 = object2.get(Rest.KEY_RESULT_DATA);

		        // String.compareTo orders case-sensitively by character code, so uppercase entries
		        // sort before lowercase ones.
		        return resultData1.compareTo(resultData2);
		    }
		};

		// Sorts the list in place before it is given to the adapter, so the list positions used in
		// onListItemClick match the sorted order.
		Collections.sort(restResult, comparator);
		SimpleAdapter adapter = new SimpleAdapter(this, restResult,
				android.R.layout.simple_list_item_2,
				new String[] { Rest.KEY_RESULT_DATA, Rest.KEY_ACCESSION_NO} ,
				new int[]    {android.R.id.text1,android.R.id.text2});
		getListView().setAdapter(adapter);

		// The toast appears once the count equals or exceeds the maximum.
		if (restResult.size() >= Rest.getMax()) {
			Toast.makeText(this, R.string.msgMaxOver, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	 protected void onListItemClick(ListView l, View v, int position, long id) {
	  super.onListItemClick(l, v, position, id);

	  @SuppressWarnings("unchecked")
	  Map<String,String> mapItem = (Map<String,String>) l.getAdapter().getItem(position);

	  String  accessionNo = mapItem.get(Rest.KEY_ACCESSION_NO);
	  Intent  intent = new Intent(this, ResultActivity.class);
	  // Surrounding whitespace is trimmed from the accession number before it is passed on.
	  intent.putExtra(ResultActivity.KEY_ACCESSION_NO, accessionNo.trim());
	  startActivity(intent);
	 }

	public void onClickButton(View view) {

		switch(view.getId()){
		case R.id.ButtonReturn:

			finish();
			break;
		}
	}

}
