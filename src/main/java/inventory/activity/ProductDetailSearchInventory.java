/*
 * Shows a product's stock per warehouse, fetched from a web service. onCreate stops early when
 * there is no network or the 庫存 permission is refused. Otherwise getInventoryAmount calls the
 * service on a worker thread with the product id from the intent. It hands the XML reply through
 * MyHandler to downloadInventoryData, which pull-parses each Table element into one row of a
 * SimpleAdapter.
 */
package inventory.activity;

import MyUtil.Network.MyDBandXMLTransform;
import MyUtil.Network.MyNetworkHandler;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Menu;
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

public class ProductDetailSearchInventory extends MSpeedActvity
{

	private static final String[] FROM = {"SearchAmountRowItemWareHouseName", "SearchAmountRowItemProdName", "SearchAmountRowItemQuantity", "SearchAmountRowItemBarCode"};
	private static final int[] TO = {R.id.SearchAmountRowItemWareHouseName, R.id.SearchAmountRowItemProdName, R.id.SearchAmountRowItemQuantity, R.id.SearchAmountRowItemBarCode};
	/**
	 * Intent extras key for the product id; findViews reads it through getExtras(), so the
	 * starting intent must carry extras.
	 */
	public static final String PRODUCT_ID = "product_id";
	private ListView list;
	private Toast toast;
	private ProgressDialog progressDailog;
	private MyHandler handler;
	private String productID;
	/**
	 * The only code MyHandler handles; its bundle carries the raw XML reply under "result".
	 */
	private static final int DOWNLOAD_SUCCESS = Menu.FIRST;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new MyHandler();
		// Both checks come before setContentView; finish followed by return keeps the rest of
		// onCreate from running.
		if (!MyNetworkHandler.TestNetWork(this))
		{
			Toast.makeText(getApplicationContext(), "無網路連線\n請開啟網路", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String account = MSpeedSetting.getAccount(getApplicationContext());
		String psw = MSpeedSetting.getPassword(getApplicationContext());
		String isPermisson = MSpeedWS.checkPermisson(account, psw, "庫存", getApplicationContext());
		// Only the exact reply "true" counts as permission.
		if (!isPermisson.equals("true"))
		{
			Toast.makeText(getApplicationContext(), "沒有存取權限", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.product_detail_search_inventory);
		findViews();
		setListeners();

		getInventoryAmount();
	}

	private void findViews()
	{

		list = (ListView)findViewById(R.id.SearchInventoryListView);
		list.setEmptyView(findViewById(R.id.emptyView));
		productID = getIntent().getExtras().getString(PRODUCT_ID);

	}

	private void setListeners()
	{

	}

	private void downloadInventoryData(String result)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		InputStream inputStream = MyDBandXMLTransform.getStringStream(result);
		XmlPullParser parser = Xml.newPullParser();// 由android.util.Xml创建一个XmlPullParser实例
		// One map collects the fields of the current Table element; it is replaced whenever a row
		// is committed.
		HashMap<String, Object> map = new HashMap<String, Object>();
		try
		{
			parser.setInput(inputStream, "UTF-8");// 设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						map = new HashMap<String, Object>();
						break;
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						// The NewDataSet and Table wrapper tags carry no values; tags other than
						// the four listed are ignored.
						if (!tagName.equals("NewDataSet") && !tagName.equals("Table"))
						{
							if (tagName.equals("倉庫"))
							{
								// nextText moves the parser to this element's closing tag, so only
								// </Table> reaches the END_TAG case, where the row is committed.
								map.put("SearchAmountRowItemWareHouseName", parser.nextText());// 儲存WarehouseName
							}
							else if (tagName.equals("產品名稱"))
							{
								map.put("SearchAmountRowItemProdName", parser.nextText());// 儲存ProdName
							}
							else if (tagName.equals("庫存量"))
							{
								map.put("SearchAmountRowItemQuantity", parser.nextText());// 儲存Quantity
							}
							else if (tagName.equals("產品條碼"))
							{
								map.put("SearchAmountRowItemBarCode", parser.nextText());// 儲存Barcode
							}

						}
						break;
					case XmlPullParser.END_TAG:
						// For example, a Table holding only 倉庫 W1 and 庫存量 5 adds one row with
						// warehouse W1 and quantity 5, leaving the name and barcode columns blank.
						if (parser.getName().equals("Table"))
						{
							listItem.add(map);
							map = new HashMap<String, Object>();

						}
						break;
				}
				eventType = parser.next();
			}

		}
		catch (Exception e)
		{
			// Rows completed before a parse error are kept and still shown.
			e.printStackTrace();
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				listItem,
				R.layout.search_inventory_row,
				FROM,
				TO);
		list.setAdapter(listItemAdapter);
		// An empty result ends with this toast.
		if (list.getCount() == 0)
		{
			toast = Toast.makeText(getApplicationContext(), "無搜尋到庫存資料", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void getInventoryAmount()
	{
		// An empty product id sends no request and shows 無條碼 instead.
		if (!productID.equals(""))
		{
			progressDailog = ProgressDialog.show(this, "庫存資料下載中", "請稍後....", false);
			toast = Toast.makeText(getApplicationContext(), "庫存資料下載完成", Toast.LENGTH_LONG);
			new Thread() {
				@Override public void run()
				{
					// Stays empty if the call fails; then 下載失敗 shows and the list is not built.
					String result = "";
					try
					{
						// The product id is the single service parameter; the second argument is
						// the action name for SearchAmountForAndroid.
						result = MSpeedWS.getWebservicesData("SearchAmountForAndroid", "http://tempuri.org/IMyProcess/SearchAmountForAndroid", productID, getApplicationContext());
					}
					catch (Exception e)
					{

						e.printStackTrace();
					}

					progressDailog.dismiss();
					if (result.equals(""))
					{
						runOnUiThread(new Runnable() {
							@Override public void run()
							{
								Toast.makeText(getApplicationContext(), "下載失敗", Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					// The completion toast was created in getInventoryAmount before the thread
					// started.
					toast.show();
					Message msg = new Message();
					msg.what = DOWNLOAD_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}.start();

		}
		else
		{
			Toast.makeText(getApplicationContext(), "無條碼", Toast.LENGTH_SHORT).show();
		}
	}

	class MyHandler extends Handler
	{
		@Override public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Runs on the UI thread, where downloadInventoryData can set the list adapter.
				case DOWNLOAD_SUCCESS:
					String result = msg.getData().getString("result");
					downloadInventoryData(result);
					break;

			}
			super.handleMessage(msg);
		}
	}

}
