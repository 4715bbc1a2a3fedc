/*
 * Lists customer or vendor records from the comCustomer table and, when asked for a result,
 * returns the chosen record's ID to the caller. The spinner choice and the condition box feed
 * searchBusiness, which builds a SQL query, loads the first 50 rows and rebuilds the list from
 * them. Scrolling the load-more footer into view, or pressing its button, runs MoresearchBusiness
 * after a 2-second delay; this fetches the next 50 rows from the iloadCount offset and appends
 * them to adapterList. A record ID comes back either straight from a row button or through
 * DetailBusiness and onActivityResult.
 */
package inventory.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import inventory.model.ButtonAdapter;
import inventory.model.ButtonAdapter.OnListViewButtonClickListener;
import inventory.model.DBAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.MySerializableArrayList;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchBusiness extends MSpeedActvity implements OnListViewButtonClickListener,
		OnScrollListener {
	public static final String SEARCH_BUSINESS_RESULT = "searchResult";
	/**
	 * Order matters: index 0 lists every record for the current flag, index 1 matches FullName by
	 * substring, and index 2 matches TaxNo exactly.
	 */
	private static final String[] SEARCH_CONDITION = { "全部", "名稱", "統一編號" };

	/**
	 * Each key here is bound to the view ID at the same index in TO, so both arrays must stay the
	 * same length and in the same order.
	 */
	private static final String[] FROM = { "BusinessRowItemID",
			"BusinessRowItemName", "BusinessRowItemNumber",
			"BusinessRowDetialName", "BusinessRowDetialNumber",
			"BusinessRowDetialTelephone1", "BusinessRowDetialMobileTel",
			"BusinessRowDetialFaxNo", "BusinessRowDetialLinkMan",
			"BusinessRowDetialZipCode", "BusinessRowDetialAddress" };
	private static final int[] TO = { R.id.BusinessRowItemID,
			R.id.BusinessRowItemName, R.id.BusinessRowItemNumber,
			R.id.BusinessRowDetialName, R.id.BusinessRowDetialNumber,
			R.id.BusinessRowDetialTelephone1, R.id.BusinessRowDetialMobileTel,
			R.id.BusinessRowDetialFaxNo, R.id.BusinessRowDetialLinkMan,
			R.id.BusinessRowDetialZipCode, R.id.BusinessRowDetialAddress };
	/**
	 * Read from the launching intent and passed to both ButtonAdapter and DetailBusiness.
	 */
	Boolean IS_GET_RESULT;
	private Spinner businessspinner;
	private ImageButton searchButton;

	private EditText businesscondition;
	private LinearLayout searchPanel;
	private ListView list;
	private ButtonAdapter adapter;
	/**
	 * Set from the FLAG extra; it picks the title (1 gives the customer title, anything else the
	 * vendor title) and is the value every query filters comCustomer.Flag on.
	 */
	private int flag = 1;
	/**
	 * Number of rows loaded so far; it is the OFFSET for the next page and grows by each page's
	 * row count.
	 */
	int iloadCount = 0;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private View loadMoreView;
	private Button loadMoreButton;
	private Handler handler = new Handler();
	private ArrayList<HashMap<String, Object>> adapterList;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.businesslayout);
		// The views must be found before setListeners and setAdapters use them.
		findViews();
		setListeners();
		setAdapters();
		list.addFooterView(loadMoreView);
		list.setOnScrollListener(this);
	}

	@Override
	public boolean onSearchRequested() {
		// Each search request toggles the search panel, so two requests in a row leave it as it
		// was.
		if (searchPanel.getVisibility() == View.VISIBLE) {
			searchPanel.setVisibility(View.GONE);
		} else {
			searchPanel.setVisibility(View.VISIBLE);
		}
		return super.onSearchRequested();
	}

	private void findViews() {
		businessspinner = (Spinner) findViewById(R.id.BusinessSpinnner);
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton
				.setImageDrawable(getResources().getDrawable(
						android.R.drawable.ic_menu_search));
		searchPanel = (LinearLayout) findViewById(R.id.SearchPanel);
		businesscondition = (EditText) findViewById(R.id.BusinessCondition);
		list = (ListView) findViewById(R.id.BusinessListView);
		list.setEmptyView(findViewById(R.id.emptyView));
		// Precondition: the activity must be started with extras, or getExtras returns null and
		// the next line throws.
		Bundle bundle = this.getIntent().getExtras();
		IS_GET_RESULT = bundle.getBoolean("IS_GET_RESULT");
		flag = bundle.getInt("FLAG");
		if (flag == 1) {
			this.setTitle("MSpeed 客戶資料");
		} else {
			this.setTitle("MSpeed 廠商資料");
		}
		loadMoreView = getLayoutInflater().inflate(R.layout.productlayoutloadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		
	}

	private void setAdapters() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SEARCH_CONDITION);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		businessspinner.setAdapter(adapter);
		// Starts with an empty list until the spinner's selection listener triggers the first
		// search.
		setBusinessListAdapter(null);
	}

	private void setListeners() {
		searchButton.setOnClickListener(businessSearchButton);
		list.setOnItemClickListener(businessListClick);
		businessspinner.setOnItemSelectedListener(selectListener);
		// search keyButton
		businesscondition.setOnKeyListener(keyLis);
	}

	private OnClickListener businessSearchButton = new OnClickListener() {
		public void onClick(View v) {
			searchBusiness();
		}
	};
	private OnItemClickListener businessListClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view,
				int position, long id) {

			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DetailBusiness.class);
			Bundle bundle = new Bundle();
			// The whole loaded list goes to the detail screen along with the tapped position, so
			// the detail screen can show that row within the full set.
			bundle.putSerializable("data",
					new MySerializableArrayList(adapterList));
			bundle.putBoolean(DetailBusiness.IS_GET_RESULT, IS_GET_RESULT);
			bundle.putInt("position", position);
	        intent.putExtras(bundle);

			// Request code 0; whatever DetailBusiness returns comes back through onActivityResult.
			startActivityForResult(intent, 0);
		}
	};

	private OnItemSelectedListener selectListener = new OnItemSelectedListener() {
		// Android also reports the spinner's first selection once the adapter is set, so this
		// callback runs the first search with the first option and fills the list.
		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			updateViews();
			searchBusiness();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private void searchBusiness() {
		DBAdapter dbA = new DBAdapter(this);
		dbA.open();

		String query;
		query = "SELECT comCustomer.ID, comCustomer.Flag, "
				+ "comCustomer.FoundsAttribution, comCustomer.FullName, "
				+ "comCustomer.ShortName, comCustomer.TaxNo, "
				+ "comCustomer.Telephone1, comCustomer.MobileTel, "
				+ "comCustomer.FaxNo, comCustomer.LinkMan FROM comCustomer ";
		// In the all mode the condition box is ignored; for example, flag 2 gives WHERE
		// (comCustomer.Flag = '2').
		if (businessspinner.getSelectedItem().toString() == "全部") {
			query = query + "WHERE (comCustomer.Flag = '" + flag + "')";
		} else {
			// Both other modes need text: on empty input the list is cleared and no query runs,
			// and iloadCount keeps its previous value.
			if (businesscondition.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "請輸入搜尋條件",
						Toast.LENGTH_LONG).show();
				setBusinessListAdapter(null);
				return;
			} else if (businessspinner.getSelectedItem().toString() == "名稱") {
				// Doubling single quotes keeps the entered text inside the SQL string literal, so
				// O'Neil becomes O''Neil.
				query = query + "WHERE (comCustomer.FullName LIKE '%"
						+ businesscondition.getText().toString().replace("'", "''")
						+ "%') AND (comCustomer.Flag = " + flag + ")";
			} else if (businessspinner.getSelectedItem().toString() == "統一編號") {
				query = query + "WHERE (comCustomer.TaxNo = '"
						+ businesscondition.getText().toString().replace("'", "''")
						+ "') AND (comCustomer.Flag = " + flag + ")";
			}
		}
		query += " ORDER BY comCustomer.ID";
		// Only the first page of 50 rows is loaded; MoresearchBusiness fetches the pages after it.
		query = query + " LIMIT 50 ";
		Cursor c = dbA.getExcuteSql(query);
		if (c.getCount() == 0) {
			Toast.makeText(getApplicationContext(), "無任何搜尋結果",
					Toast.LENGTH_LONG).show();
		}
		setBusinessListAdapter(c);
		// Resets the paging offset to the size of this first page, so a result of 37 rows makes
		// the next page start at row 37.
		iloadCount = c.getCount();

		c.close();
		dbA.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick in DetailBusiness continues; the ID is forwarded under
		// SEARCH_BUSINESS_RESULT and this activity closes too, so the caller gets the ID directly.
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			String businessID = b.getString(DetailBusiness.Business_ID_RESULT);
			Intent i = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(SEARCH_BUSINESS_RESULT, businessID);
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	private void setBusinessListAdapter(Cursor c) {
		// Turns each cursor row into a map keyed by FROM names; the column indexes follow the
		// SELECT order (0 ID, 3 FullName, 5 TaxNo, 6 Telephone1, 7 MobileTel, 8 FaxNo, 9 LinkMan).
		// A null cursor gives an empty list.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					map = new HashMap<String, Object>();
					map.put("BusinessRowItemID", c.getString(0));
					map.put("BusinessRowItemName", c.getString(3));
					map.put("BusinessRowItemNumber", c.getString(5));
					map.put("BusinessRowDetialName", c.getString(3));
					map.put("BusinessRowDetialNumber", c.getString(5));
					map.put("BusinessRowDetialFaxNo", c.getString(8));
					map.put("BusinessRowDetialLinkMan", c.getString(9));
					map.put("BusinessRowDetialMobileTel", c.getString(7));
					map.put("BusinessRowDetialTelephone1", c.getString(6));
					listItem.add(map);
				} while (c.moveToNext());
			}
		}

		// 生成小適配器的 Item 和動態數組對應的元素
		adapter = new ButtonAdapter(this, listItem,
				R.layout.businessrow, FROM, TO, this,
				IS_GET_RESULT);

		// set value
		adapterList = listItem;
		// A fresh adapter replaces the old one, so a new search drops every page appended before
		// it.
		list.setAdapter(adapter);
	}

	/**
	 * Callback from ButtonAdapter when a row's button is pressed; the position indexes the list
	 * view.
	 */
	public void clickedPosition(int position) {
		returnResult(position);
	}

	// 更新Views
	private void updateViews() {
		// The search button and condition box are hidden in the all mode because it needs no
		// input.
		if (businessspinner.getSelectedItem().toString() == "全部") {
			searchButton.setVisibility(View.GONE);
			businesscondition.setVisibility(View.GONE);
		} else {
			searchButton.setVisibility(View.VISIBLE);
			businesscondition.setVisibility(View.VISIBLE);
		}
	}

	private void returnResult(int position) {
		HashMap<String, Object> item;
		// Reads the row map from the list view and returns its ID string to the caller, then
		// closes.
		item = (HashMap<String, Object>) list.getItemAtPosition(position);
		String result = (String) item.get("BusinessRowItemID");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(SEARCH_BUSINESS_RESULT, result);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
		/**
		 * Builds the same WHERE clause as searchBusiness, so a page follows the current spinner
		 * choice and condition text at the moment it loads.
		 */
		private void MoresearchBusiness() {
			String query = "SELECT comCustomer.ID, comCustomer.Flag, "
					+ "comCustomer.FoundsAttribution, comCustomer.FullName, "
					+ "comCustomer.ShortName, comCustomer.TaxNo, "
					+ "comCustomer.Telephone1, comCustomer.MobileTel, "
					+ "comCustomer.FaxNo, comCustomer.LinkMan FROM comCustomer ";
			if (businessspinner.getSelectedItem().toString() == "全部") {
				query = query + "WHERE (comCustomer.Flag = '" + flag + "')";
			} else {
				if (businesscondition.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "請輸入搜尋條件",
							Toast.LENGTH_LONG).show();
					setBusinessListAdapter(null);
					return;
				} else if (businessspinner.getSelectedItem().toString() == "名稱") {
					query = query + "WHERE (comCustomer.FullName LIKE '%"
							+ businesscondition.getText().toString().replace("'", "''")
							+ "%') AND (comCustomer.Flag = " + flag + ")";
				} else if (businessspinner.getSelectedItem().toString() == "統一編號") {
					query = query + "WHERE (comCustomer.TaxNo = '"
							+ businesscondition.getText().toString().replace("'", "''")
							+ "') AND (comCustomer.Flag = " + flag + ")";
				}
			}
			query += " ORDER BY comCustomer.ID";
			// SQLite reads LIMIT a, b as offset a and count b; with 50 rows loaded this gives
			// LIMIT 50, 50, that is rows 50 to 99.
			query = query + " LIMIT " + iloadCount + ", 50 ";
			DBAdapter dbA = new DBAdapter(this);
			dbA.open();
			
			Cursor c = dbA.getExcuteSql(query);
			if (c.getCount() == 0) {
				Toast.makeText(getApplicationContext(), "無任何搜尋結果",
						Toast.LENGTH_LONG).show();
			}
			MoresetBusinessListAdapter(c);
			// A page with 0 rows leaves the offset unchanged, so later loads ask for the same
			// offset again.
			iloadCount = iloadCount + c.getCount();
			c.close();
			dbA.close();
		}

		private void MoresetBusinessListAdapter(Cursor c) {
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						map = new HashMap<String, Object>();
						map.put("BusinessRowItemID", c.getString(0));
						map.put("BusinessRowItemName", c.getString(3));
						map.put("BusinessRowItemNumber", c.getString(5));
						map.put("BusinessRowDetialName", c.getString(3));
						map.put("BusinessRowDetialNumber", c.getString(5));
						map.put("BusinessRowDetialFaxNo", c.getString(8));
						map.put("BusinessRowDetialLinkMan", c.getString(9));
						map.put("BusinessRowDetialMobileTel", c.getString(7));
						map.put("BusinessRowDetialTelephone1", c.getString(6));
						// Rows are appended to adapterList, the list handed to the current
						// ButtonAdapter; the caller's notifyDataSetChanged then shows them.
						adapterList.add(map);
					} while (c.moveToNext());
				}
			}

			
			// iloadCount still holds the count from before this page here, so with 50 rows loaded
			// the selection moves to position 51.
			list.setSelection(iloadCount+1);
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			this.visibleItemCount = visibleItemCount;
			// Index of the last visible child, including the footer; for example, first 45 with 6
			// visible gives 50.
			visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The footer sits right after the data rows, so its index equals the data count; with
			// 50 rows it is index 50.
			int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
			int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
			// A load starts only once scrolling stops with the footer in view; each such stop
			// posts another delayed load.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& visibleLastIndex >= lastIndex) {
				loadMoreButton.setText("loading...");
				// The load runs on the UI thread after 2000 ms, and its notifyDataSetChanged shows
				// the appended rows.
				handler.postDelayed(new Runnable() {
					public void run() {
						MoresearchBusiness();
						adapter.notifyDataSetChanged();
						loadMoreButton.setText("load more");
					}
				}, 2000);
				Log.i("LOADMORE", "loading...");
			}
		}

		/**
		 * 按鈕點擊事件，需要添加到按鈕中的onclick屬性中 onClick 加載更多
		 */
		public void loadMore(View view) {
			// Does the same delayed page load as the scroll path, started from the footer button.
			loadMoreButton.setText("loading...");
			handler.postDelayed(new Runnable() {
				public void run() {
					MoresearchBusiness();
					adapter.notifyDataSetChanged();
					loadMoreButton.setText("load more");
				}
			}, 2000);
		}

	OnKeyListener keyLis = new OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean backValue = false;
			// Only the key-down of Enter starts a search; the event is consumed so the box does
			// not act on Enter itself, and every other key passes through.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (view == businesscondition) {
					searchBusiness();
					hideInputMethod();
				}
				backValue = true;
			}
			return backValue;
		}

	};
}
