/*
 * Runs a product search screen over the local database. The keyword box, a match-field spinner and
 * a class spinner are turned into a SELECT that joins products to their classes and fetches a
 * hundred rows at a time. searchProduct replaces the list with the first page and records in
 * iloadCount how many rows are shown. MoresearchProduct, fired by scrolling near the end or by
 * loadMore, fetches the next page from that offset and appends it to adapterList. Tapping a row
 * opens DetailProduct with the whole list, and a row button or an OK result from the detail screen
 * returns the product's ID, price and barcode to the caller and closes this screen.
 */
package inventory.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import inventory.model.DBAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.MySerializableArrayList;
import inventory.model.SearchProductAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchProduct extends MSpeedActvity implements SearchProductAdapter.OnListViewButtonClickListener, AbsListView.OnScrollListener{

	/* Spinners */
	private	Spinner				searchConditionSpinner, productClassSpinner;
	private TextView			productcondition;
	/* Layout */
	private LinearLayout		searchPanel;
	/* ListView */
	private ListView			list;	
	private SearchProductAdapter adapter;
	
	/* Buttons */
	private ImageButton			searchButton;
	
	/**
	 * Extra keys for the three strings returned to the caller; onActivityResult reads the detail
	 * screen's result with the same keys, so both screens must agree on them.
	 */
	public static final String ProdID_RESULT = "ProdID_Result";
	public static final String ProdPrice_RESULT = "ProdPrice_Result";
	public static final String ProdBarcode_RESULT = "ProdBarcode_Result";
	/**
	 * First entry of the class spinner; while it is selected, no class filter is added to the
	 * query.
	 */
	private static final String ALL_PRODUCT_CLACC = "所有類別";
	
	private ArrayList<HashMap<String, Object>> adapterList;
	
	/**
	 * Read from the launching intent's extras in findViews, so the caller must supply extras; it
	 * is passed on to the row adapter and to the detail screen.
	 */
	Boolean IS_GET_RESULT;
	
	/**
	 * Order matters: the first entry makes the keyword an exact, case-insensitive barcode match,
	 * the second an exact ID match, and anything else a substring match on the product name.
	 */
	private static final String []CONDITION_SPINNER = {"條碼", "編號", "商品名"};
	
	/**
	 * Parallel to TO: the key at each index fills the view with the id at the same index, nine
	 * pairs in all. Maps also carry ProductRowDetialProdID, which no view here shows but
	 * returnResult reads.
	 */
	private static final String[] FROM = new String[]{"ProductRowItemClassName", "ProductRowItemProdName", "ProductRowItemBarCode", "ProductRowDetialProdName", "ProductRowDetialClassName", "ProductRowDetialBarCodeID", "ProductRowDetialUnit", "ProductRowDetialcurrID", "ProductRowDetialSuggestPrice"};
	private static final int[] TO = new int[]{R.id.ProductRowItemClassName, R.id.ProductRowItemProdName, R.id.ProductRowItemBarCode, R.id.ProductRowDetialProdName, R.id.ProductRowDetialClassName, R.id.ProductRowDetialBarCodeID, R.id.ProductRowDetialUnit, R.id.ProductRowDetialcurrID, R.id.ProductRowDetialSuggestPrice};
	private View loadMoreView;
	private Button loadMoreButton;
	private int visibleItemCount;
	/**
	 * The footer holding the load-more button is added below the rows, and this activity receives
	 * the list's scroll events to trigger paging.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlayout);
		findViews();
		setLiteners();
		list.addFooterView(loadMoreView); 
		list.setOnScrollListener(this);
	}
	
	private void findViews(){
		productClassSpinner = (Spinner)findViewById(R.id.ProductSpinnner);
		searchButton = (ImageButton)findViewById(R.id.SearchButton);
		searchButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_search));
		searchConditionSpinner = (Spinner)findViewById(R.id.ProductConditionSpinner);
		productcondition = (EditText)findViewById(R.id.ProductCondition);
		searchPanel = (LinearLayout)findViewById(R.id.SearchPanel);
		list = (ListView)findViewById(R.id.ProductListView);
		list.setEmptyView(findViewById(R.id.emptyView));
		// getBoolean yields false when the key is absent from the bundle.
		Bundle bundle = this.getIntent().getExtras();
		IS_GET_RESULT = bundle.getBoolean("IS_GET_RESULT");
		
		// setProductListAdapter(null) starts the list empty and creates adapterList and adapter,
		// which the paging code later uses without a null check.
		setConditionAdapter();
		setProductClassAdapter();
		setProductListAdapter(null);
		
		
		loadMoreView = getLayoutInflater().inflate(R.layout.productlayoutloadmore, null);
		loadMoreButton =(Button) loadMoreView.findViewById(R.id.loadMoreButton);

	}
	
	private void setLiteners(){
		searchButton.setOnClickListener(productSearchButton);
		list.setOnItemClickListener(productListClick);
		productClassSpinner.setOnItemSelectedListener(productClassLS);
		searchConditionSpinner.setOnItemSelectedListener(productClassLS);
		productcondition.setOnKeyListener(keyLis);
	}
	
	/**
	 * Created with the activity, so postDelayed runnables run on that same thread, where they may
	 * touch views.
	 */
	private Handler handler = new Handler();
	
	private void setConditionAdapter(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, CONDITION_SPINNER);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchConditionSpinner.setAdapter(adapter);
	}
	
	/**
	 * Fills the class spinner with the distinct class names, preceded by ALL_PRODUCT_CLACC so that
	 * position 0 means no filter. The cursor and database are closed once the names are copied
	 * into the adapter.
	 */
	private void setProductClassAdapter(){
		DBAdapter database = new DBAdapter(this);
		String sql = "SELECT DISTINCT ClassName FROM comProductClass";
		database.open();
		Cursor c = database.getExcuteSql(sql);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item);
		adapter.add(ALL_PRODUCT_CLACC);
		if (c.moveToFirst()) {
			do {
				adapter.add(c.getString(0));
			} while (c.moveToNext());
		}
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		productClassSpinner.setAdapter(adapter);
		c.close();
		database.close();
	}
	
	/**
	 * Toggles the search panel each time the search key is pressed, then lets the default search
	 * handling proceed.
	 */
	@Override
	public boolean onSearchRequested() {
		if (searchPanel.getVisibility() == View.VISIBLE) {
			searchPanel.setVisibility(View.GONE);
		} else {
			searchPanel.setVisibility(View.VISIBLE);
		}
		
		return super.onSearchRequested();
	}
	
	/**
	 * Shared by both spinners, so changing either the match field or the class reruns the search.
	 * Android also calls onItemSelected when a spinner first shows its selection.
	 */
	private AdapterView.OnItemSelectedListener productClassLS = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			searchProduct();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	private View.OnClickListener productSearchButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			searchProduct();
		}
	};
	
	/**
	 * Enter-down in the keyword box runs the search. Every Enter-down is consumed by returning
	 * true, while other keys pass through.
	 */
	View.OnKeyListener keyLis = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
				if (v == productcondition ) {
					searchProduct();
				}
				
				return true;
			}
			return false;
		}
	};
	/**
	 * Number of rows currently loaded, used as the offset for the next page; searchProduct resets
	 * it and MoresearchProduct grows it.
	 */
	int iloadCount=0;
	
	/* Escapes single quotes so user input stays inside the SQL string literal */
	private static String escapeSql(String value){
		// Example: O'Neil becomes O''Neil, which SQLite reads back as a single quote inside the
		// literal.
		return value.replace("'", "''");
	}
	
	/**
	 * Builds the query from the current widgets. With a keyword, the match field chooses the WHERE
	 * clause and a non-default class adds an AND. Without one, only the class, if any, becomes the
	 * WHERE. Barcode and ID matches upper-case both sides, so the comparison ignores case.
	 */
	private void searchProduct(){
		DBAdapter database = new DBAdapter(this);
		database.open();
		String sql = "SELECT comProductClass.ClassName, comProduct.ProdID, comProduct.BarCodeID, comProduct.ClassID, comProduct.Unit, comProduct.ProdName, comProduct.currID, comProduct.SuggestPrice FROM comProduct LEFT OUTER JOIN comProductClass ON comProduct.ClassID=comProductClass.ClassID ";
		if (productcondition.getText().toString().length() != 0) {	// 有查詢條件
			if (searchConditionSpinner.getSelectedItem().toString() == "條碼" ) {	/* 搜尋關鍵字像對映到條碼 */
				
				sql += "WHERE (UPPER(comProduct.BarCodeID) = '" + escapeSql(productcondition.getText().toString().toUpperCase()) + "') ";
			} else if (searchConditionSpinner.getSelectedItem().toString() == "編號" ) {	/* 搜尋關鍵字像對映到編號 */
				
				sql += "WHERE (UPPER(comProduct.ProdID) = '" + escapeSql(productcondition.getText().toString().toUpperCase()) + "') ";
			} else {	/* 搜尋關鍵字像對映到商品名 */
				
				sql += "WHERE (comProduct.ProdName LIKE '%" + escapeSql(productcondition.getText().toString()) + "%') ";
			}
			
			if (productClassSpinner.getSelectedItem().toString() != ALL_PRODUCT_CLACC ) {
				sql += "AND (comProductClass.ClassName = '" + escapeSql(productClassSpinner.getSelectedItem().toString()) + "') ";
			}
		} else {	// 沒有關鍵字
			if (productClassSpinner.getSelectedItem().toString() != ALL_PRODUCT_CLACC ) {
				sql += "WHERE (comProductClass.ClassName = '" + escapeSql(productClassSpinner.getSelectedItem().toString()) + "') ";
			}
		}
		// A stable order is needed so that the offset paging in MoresearchProduct continues
		// exactly where this page stopped.
		sql += " ORDER BY comProduct.ProdID, comProductClass.ClassName";
		
		sql += " LIMIT 100 ";
		Cursor c = database.getExcuteSql(sql);
		setProductListAdapter(c);
		// Read before close; for example 100 when the first page is full, which MoresearchProduct
		// then uses as its offset.
		iloadCount=c.getCount();
		c.close();
		database.close();
	}
	/**
	 * Repeats the query of searchProduct, whose WHERE and ORDER BY must stay identical to this
	 * one, or pages would overlap or skip rows.
	 */
	private void MoresearchProduct(){
		DBAdapter database = new DBAdapter(this);
		database.open();
		String sql = "SELECT comProductClass.ClassName, comProduct.ProdID, comProduct.BarCodeID, comProduct.ClassID, comProduct.Unit, comProduct.ProdName, comProduct.currID, comProduct.SuggestPrice FROM comProduct LEFT OUTER JOIN comProductClass ON comProduct.ClassID=comProductClass.ClassID ";
		if (productcondition.getText().toString().length() != 0) {	// 有查詢條件
			if (searchConditionSpinner.getSelectedItem().toString() == "條碼" ) {	/* 搜尋關鍵字像對映到條碼 */
				
				sql += "WHERE (UPPER(comProduct.BarCodeID) = '" + escapeSql(productcondition.getText().toString().toUpperCase()) + "') ";
			} else if (searchConditionSpinner.getSelectedItem().toString() == "編號" ) {	/* 搜尋關鍵字像對映到編號 */
				
				sql += "WHERE (UPPER(comProduct.ProdID) = '" + escapeSql(productcondition.getText().toString().toUpperCase()) + "') ";
			} else {	/* 搜尋關鍵字像對映到商品名 */
				
				sql += "WHERE (comProduct.ProdName LIKE '%" + escapeSql(productcondition.getText().toString()) + "%') ";
			}
			
			if (productClassSpinner.getSelectedItem().toString() != ALL_PRODUCT_CLACC ) {
				sql += "AND (comProductClass.ClassName = '" + escapeSql(productClassSpinner.getSelectedItem().toString()) + "') ";
			}
		} else {	// 沒有關鍵字
			if (productClassSpinner.getSelectedItem().toString() != ALL_PRODUCT_CLACC ) {
				sql += "WHERE (comProductClass.ClassName = '" + escapeSql(productClassSpinner.getSelectedItem().toString()) + "') ";
			}
		}
		sql += " ORDER BY comProduct.ProdID, comProductClass.ClassName";
		
		// SQLite's LIMIT offset, count form: with iloadCount at 100 this is LIMIT 100, 100, which
		// returns rows 101 to 200.
		sql += " LIMIT "+iloadCount + ", 100 ";
		Cursor c = database.getExcuteSql(sql);
		// Rows are appended before iloadCount grows, so setSelection uses the old count. A short
		// page of 37 rows then makes iloadCount 137, and an empty page leaves it unchanged.
		setMoreProductListAdapter(c);
		iloadCount+=c.getCount();
		c.close();
		database.close();
	}
	/**
	 * Copies rows into adapterList, the same list object setProductListAdapter handed to the
	 * adapter, using the same column mapping; the caller then calls notifyDataSetChanged.
	 */
	private void setMoreProductListAdapter(Cursor c){
		if(c != null){
			if(c.moveToFirst()){
				do{
						
						HashMap<String, Object> map = new HashMap<String, Object>();	
						map.put("ProductRowItemClassName", c.getString(0));	/* 商品類別名稱 */
						map.put("ProductRowItemProdName", c.getString(5));	/* 商品名稱 */
						map.put("ProductRowItemBarCode", c.getString(2));	/* 商品條碼 */
						map.put("ProductRowDetialProdName", c.getString(5));	/* 明細行商品名稱 */
						map.put("ProductRowDetialClassName", c.getString(0));	/* 明細行類別名稱 */
						map.put("ProductRowDetialProdID", c.getString(1));	/* 明細行商品編號 */
						map.put("ProductRowDetialBarCodeID", c.getString(2));	/* 明細行商品條碼 */
						map.put("ProductRowDetialUnit", c.getString(4));	/* 明細行商品單位 */
						map.put("ProductRowDetialcurrID", c.getString(6));	/* 明細行幣別 */
						map.put("ProductRowDetialSuggestPrice", c.getString(7));	/* 明細行建議售價 */
						adapterList.add(map);

					} while (c.moveToNext());
				}
		
		}
			// Uses the count from before this page, so with 100 rows already loaded this selects
			// position 101.
			list.setSelection(iloadCount+1);
		}
	/**
	 * Column indexes follow the SELECT: 0 class name, 1 ID, 2 barcode, 4 unit, 5 name, 6 currency,
	 * 7 price; index 3, the class ID, is not copied. A null or empty cursor gives an empty list.
	 */
	private void setProductListAdapter(Cursor c){
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if(c != null){
			if(c.moveToFirst()){
				do{
					HashMap<String, Object> map = new HashMap<String, Object>();	
					map.put("ProductRowItemClassName", c.getString(0));	/* 商品類別名稱 */
					map.put("ProductRowItemProdName", c.getString(5));	/* 商品名稱 */
					map.put("ProductRowItemBarCode", c.getString(2));	/* 商品條碼 */
					map.put("ProductRowDetialProdName", c.getString(5));	/* 明細行商品名稱 */
					map.put("ProductRowDetialClassName", c.getString(0));	/* 明細行類別名稱 */
					map.put("ProductRowDetialProdID", c.getString(1));	/* 明細行商品編號 */
					map.put("ProductRowDetialBarCodeID", c.getString(2));	/* 明細行商品條碼 */
					map.put("ProductRowDetialUnit", c.getString(4));	/* 明細行商品單位 */
					map.put("ProductRowDetialcurrID", c.getString(6));	/* 明細行幣別 */
					map.put("ProductRowDetialSuggestPrice", c.getString(7));	/* 明細行建議售價 */
					listItem.add(map);
				} while (c.moveToNext());
				
			}
		}
		
		// A new list and adapter replace the old ones on every search, so pages appended earlier
		// are dropped.
		adapterList = listItem;
		adapter = new SearchProductAdapter(this, listItem, R.layout.productrow, FROM, TO, this, IS_GET_RESULT);
		list.setAdapter(adapter);
	}
	
	//=======================================
	/* ListView 元件動作 */
	//=======================================
	
	private AdapterView.OnItemClickListener productListClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DetailProduct.class);               
            Bundle bundle = new Bundle();               
            // The whole result list plus the tapped position go to the detail screen, so it has
            // every loaded product and knows which one was chosen.
            MySerializableArrayList bundlelist = new MySerializableArrayList(adapterList);
            bundle.putSerializable("data", bundlelist);
            bundle.putBoolean(DetailBusiness.IS_GET_RESULT, IS_GET_RESULT);    
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            // Only an OK result is acted on in onActivityResult; the request code is not checked
            // there.
            startActivityForResult(intent, 0x00);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the detail screen's ID, price and barcode unchanged to this screen's caller and
		// closes, so a choice made on the detail screen also ends the search.
		if (resultCode == Activity.RESULT_OK ) {
				Bundle responseBundle = data.getExtras();
				String productID = responseBundle.getString(ProdID_RESULT);
				String productPrice = responseBundle.getString(ProdPrice_RESULT);
				String productBarcode = responseBundle.getString(ProdBarcode_RESULT);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				bundle.putString(ProdID_RESULT, productID);
				bundle.putString(ProdPrice_RESULT, productPrice);
				bundle.putString(ProdBarcode_RESULT, productBarcode);
				intent.putExtras(bundle);
				
				SearchProduct.this.setResult(Activity.RESULT_OK, intent);
				SearchProduct.this.finish();	
				
			}
	}
	
	@Override
	public void clickedPosition(int position) {
		returnResult(position);
	}
	
	private void returnResult(int position){
		// Looks the row up through the ListView, so position counts list rows; the values are the
		// strings stored by the adapter-filling methods.
		HashMap<String, Object> lvRowView = (HashMap<String, Object>)list.getItemAtPosition(position);
		String productID = (String)lvRowView.get("ProductRowDetialProdID");
		String productPrice = (String)lvRowView.get("ProductRowDetialSuggestPrice");
		String productBarcode = (String)lvRowView.get("ProductRowDetialBarCodeID");
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		bundle.putString(ProdID_RESULT, productID);
		bundle.putString(ProdPrice_RESULT, productPrice);
		bundle.putString(ProdBarcode_RESULT, productBarcode);
		intent.putExtras(bundle);
		
		SearchProduct.this.setResult(Activity.RESULT_OK, intent);
		SearchProduct.this.finish();	
	}
	
	private int visibleLastIndex = 0;
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row: first 75 with 8 visible gives 82.
		visibleLastIndex = firstVisibleItem + visibleItemCount-1;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	
	  // Paging starts when scrolling stops with the last visible index at or beyond the adapter
	  // count minus 19. With 100 items that threshold is 81, so an index of 82 triggers it.
	  int itemsLastIndex = adapter.getCount()-20;
	  int lastIndex = itemsLastIndex +1;
	  if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
	   && visibleLastIndex >= lastIndex){
		   loadMoreButton.setText("loading...");
		   // The fetch runs two seconds later on the handler's thread, and each qualifying stop
		   // posts another fetch.
		   handler.postDelayed(new Runnable() { 	
			   public void run() {
				   MoresearchProduct();
				   adapter.notifyDataSetChanged();
				   loadMoreButton.setText("load more");		   
			   }
			  }, 2000);
			    Log.i("LOADMORE", "loading...");
	  }

	}
	
	/**
	 * Takes a View argument, the signature Android requires for a method named in a layout's
	 * onClick attribute; it pages the same way as the scroll trigger.
	 */
	public void loadMore(View view) {
		 loadMoreButton.setText("loading...");
		   handler.postDelayed(new Runnable() {
			   public void run() {
				  
				   MoresearchProduct();
				   adapter.notifyDataSetChanged();
				   loadMoreButton.setText("load more");
		   }
		  }, 2000);
	}
}
