/*
 * Looks up the stock of one barcode through a web service and lists one row per returned record,
 * showing warehouse, product name, quantity and barcode. onCreate first checks the network and the
 * user's permission, and finishes the screen if either fails; only then does it build the views. A
 * barcode reaches the text field by typing (Enter key or enter button), by a scanner app (request
 * code 1) or by the product search screen (request code 0), and each path ends in
 * getInventoryAmount. That method calls the service on a background thread and posts the XML reply
 * through MyHandler to downloadInventoryData, which parses it, binds the list and clears the
 * field.
 */
package inventory.activity;

import MyUtil.Network.MyDBandXMLTransform;
import MyUtil.Network.MyNetworkHandler;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import inventory.model.MSpeedActvity;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class SearchInventory extends MSpeedActvity {

	private EditText barcodeEditText;
	private Button scanButton, enterButton;
	private ImageButton searchButton;
	private ListView list;
	private LinearLayout searchPanel;
	/**
	 * FROM and TO are parallel: the i-th map key fills the i-th row view, so these keys must match
	 * the ones put into each map in downloadInventoryData.
	 */
	private static final String[] FROM = {
			"SearchAmountRowItemWareHouseName", "SearchAmountRowItemProdName",
			"SearchAmountRowItemQuantity", "SearchAmountRowItemBarCode" };
	/**
	 * Message code shared by the worker thread in getInventoryAmount and MyHandler.
	 */
	private static final int DOWNLOAD_SUCCESS = 1;
	private final static int[] TO = { R.id.SearchAmountRowItemWareHouseName,
			R.id.SearchAmountRowItemProdName, R.id.SearchAmountRowItemQuantity,
			R.id.SearchAmountRowItemBarCode };
	private ProgressDialog progressDailog;
	private Toast toast;
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs on that thread's looper.
	 */
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String isPermisson = "";
		handler = new MyHandler();

		// Without a network the activity finishes and returns before setContentView, so no view
		// field is ever set.
		if (MyNetworkHandler.TestNetWork(this) == false) {
			Toast.makeText(getApplicationContext(), "無網路連線\n請開啟網路", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// 檢查是否有權限
		String account = MSpeedSetting
				.getAccount(getApplicationContext());
		String psw = MSpeedSetting
				.getPassword(getApplicationContext());
		// The stored account and password are checked against the "庫存" permission; any reply other
		// than the exact string "true" closes the screen.
		isPermisson = MSpeedWS.checkPermisson(account, psw, "庫存",
				getApplicationContext());
		if (isPermisson.equals("true") == false) {
			Toast.makeText(getApplicationContext(), "No authority",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// findViews must run after the layout is set and before setListeners, which attaches
		// listeners to the fields it fills.
		setContentView(R.layout.search_inventory);
		findViews();
		setListeners();
	}

	private void findViews() {
		barcodeEditText = (EditText) findViewById(R.id.SearchInventoryBarCodeEditText);
		scanButton = (Button) findViewById(R.id.SearchInventoryScanButton);
		enterButton = (Button) findViewById(R.id.EnterButton);
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton
				.setImageDrawable(getResources()
						.getDrawable(android.R.drawable.ic_menu_search));
		list = (ListView) findViewById(R.id.SearchInventoryListView);
		list.setEmptyView(findViewById(R.id.emptyView));
		searchPanel = (LinearLayout) findViewById(R.id.SearchPanel);
	}

	private void setListeners() {
		scanButton.setOnClickListener(scanButtonListener);
		searchButton.setOnClickListener(searchInventoryButtonListener);
		barcodeEditText.setOnKeyListener(keyLis);
		enterButton.setOnClickListener(enterButttonLS);
	}

	private View.OnClickListener enterButttonLS = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			getInventoryAmount();
		}
	};

	private View.OnClickListener scanButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Implicit intent to an external scanner app's SCAN action; request code 1 selects the
			// branch in onActivityResult that reads SCAN_RESULT.
			Intent intent = new Intent(
					"com.google.zxing.client.android.SCAN");
			startActivityForResult(intent, 1);
		}
	};

	@Override
	public boolean onSearchRequested() {
		// Each press of the search key toggles the panel between shown and gone, then falls
		// through to the default search behaviour.
		if (searchPanel.getVisibility() == View.VISIBLE) {
			searchPanel.setVisibility(View.GONE);
		} else {
			searchPanel.setVisibility(View.VISIBLE);
		}
		return super.onSearchRequested();
	}

	private View.OnClickListener searchInventoryButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SearchInventory.this, SearchProduct.class);

			Bundle bundle = new Bundle();
			// The IS_GET_RESULT flag goes to SearchProduct; the chosen barcode comes back under
			// SearchProduct.ProdBarcode_RESULT.
			bundle.putBoolean("IS_GET_RESULT", true);
			intent.putExtras(bundle);

			// Request code 0 is matched by the product search branch in onActivityResult.
			startActivityForResult(intent, 0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Both branches act only on RESULT_OK, so a cancelled pick or scan leaves the field and
		// the list as they are.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			Bundle b = data.getExtras();
			String barcode = b.getString(SearchProduct.ProdBarcode_RESULT);

			barcodeEditText.setText(barcode);

			// 查詢庫存
			getInventoryAmount();
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String contents = data.getStringExtra("SCAN_RESULT");
			barcodeEditText.setText(contents);

			// 查詢庫存
			getInventoryAmount();
		}
	}

	/**
	 * Only DOWNLOAD_SUCCESS is handled; any other code goes straight to the base Handler.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:

				String result = msg.getData().getString("result");
				downloadInventoryData(result);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Example: a reply holding Table containing 倉庫 A, 產品名稱 P, 庫存量 5 and 產品條碼 123 yields one map
	 * with those four values, and each further Table element adds one more row.
	 */
	private void downloadInventoryData(String result) {

		// 將資料轉換成ListView列表顯示
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		InputStream is = MyDBandXMLTransform
				.getStringStream(result);
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml建立一個XmlPullParser的實例
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			parser.setInput(is, "UTF-8"); // 設置輸入流 并指明編碼方式

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:

					// A fresh map at document start, so every row is built in its own map.
					map = new HashMap<String, Object>();
					break;
				case XmlPullParser.START_TAG:

					// NewDataSet and Table opening tags are matched but add nothing; only the four
					// field tags store values.
					if (parser.getName().equals("NewDataSet")) {

					} else if (parser.getName().equals("Table")) {

					} else if (parser.getName().equals("倉庫")) {
						// nextText reads the element's text and leaves the parser on its end tag.
						map.put("SearchAmountRowItemWareHouseName",
								parser.nextText());
					} else if (parser.getName().equals("產品名稱")) {
						map.put("SearchAmountRowItemProdName", parser.nextText());
					} else if (parser.getName().equals("庫存量")) {
						map.put("SearchAmountRowItemQuantity", parser.nextText());
					} else if (parser.getName().equals("產品條碼")) {
						map.put("SearchAmountRowItemBarCode", parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					// A row is appended only when a Table element closes; values read after the
					// last closing Table are never added.
					if (parser.getName().equals("Table")) {
						listItem.add(map);
						map = new HashMap<String, Object>();
					}

					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.search_inventory_row, FROM, TO);
		list.setAdapter(listItemAdapter);

		// With no rows the empty view set in findViews shows and a "not found" toast appears.
		if (list.getCount() == 0) {
			toast = Toast.makeText(getApplicationContext(), "無搜尋到庫存資料", Toast.LENGTH_LONG);
			toast.show();
		}

		// The field is cleared after each lookup so the next scan or entry starts blank.
		barcodeEditText.setText("");
	}

	private void getInventoryAmount() {
		// An empty field only shows the "請輸入條碼" prompt; no dialog or thread starts.
		if (!barcodeEditText.getText().toString().equals("")) {
			// 下載庫存資料...
			progressDailog = ProgressDialog.show(
					SearchInventory.this, "庫存資料下載中",
					"請稍後....", false);

			// Built here but shown from the worker only when the reply is not empty.
			toast = Toast.makeText(getApplicationContext(), "庫存資料下載完成",
					Toast.LENGTH_LONG);

			new Thread() {
				public void run() {
					// Stays empty if the call fails; then 下載失敗 shows and the list is left as it is.
					String result = "";
					try {

						String productBarcode = barcodeEditText
								.getText().toString();

						// Calls the SearchAmountForAndroid operation with its SOAP action, passing
						// the barcode as the parameter.
						result = MSpeedWS.getWebservicesData(
								"SearchAmountForAndroid",
								"http://tempuri.org/IMyProcess/SearchAmountForAndroid",
								productBarcode, getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The dialog is dismissed in both outcomes, before the result is checked.
					progressDailog.dismiss();
					if (result.equals("")) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "下載失敗",
										Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					toast.show();
					// The reply travels in a Bundle under "result", the same key MyHandler reads.
					Message msg = new Message();
					msg.what = DOWNLOAD_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(), "請輸入條碼", Toast.LENGTH_SHORT).show();
		}
	}

	View.OnKeyListener keyLis = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only an Enter key-down is consumed; other keys and the Enter key-up return false so
			// the field handles them as usual.
			boolean isKeyCodeEnter = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

				getInventoryAmount();
				hideInputMethod();
				isKeyCodeEnter = true;
			}
			return isKeyCodeEnter;
		}
	};
}
