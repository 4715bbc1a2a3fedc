/*
 * Lists locally stored order bills and lets the user open, edit, delete or upload them. onCreate
 * wires views and listeners; setAdapters then reads ordBillMain joined with comCustomer into row
 * maps for an OrderCheckBoxAdapter, and this runs again after every change and on each onResume.
 * Upload runs on a worker thread that builds one shared WHERE clause from the checked rows. It
 * sends the matching main and detail rows as XML to the web service and deletes them locally once
 * the upload is accepted. The outcome reaches the UI thread through MyHandler, which shows it as a
 * toast and reloads the list.
 */
package inventory.activity;

import MyUtil.Network.MyAlertDialog;
import MyUtil.Network.MyDBandXMLTransform;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;
import inventory.model.OrderCheckBoxAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OrderList extends MSpeedActvity
{
	/**
	 * Extras key that carries the bill number to DetailOrderList and to OrderContent.
	 */
	private static final String DOCKET_ID = "DocketID";
	/**
	 * Context-menu item ids; onContextItemSelected matches them against MenuItem.getItemId.
	 */
	protected static final int EDIT = Menu.FIRST;
	protected static final String EDIT_DOCKET_TEXT = "補單";
	protected static final int DELETE = Menu.FIRST + 1;
	protected static final String DELETE_DOCKET_TEXT = "刪除單據";
	/**
	 * Handler message code; it shares Menu.FIRST with EDIT but is only compared against
	 * msg.what.
	 */
	private static final int UPLOAD_ORDER = Menu.FIRST;
	/**
	 * FROM keys pair index by index with TO view ids, and the row maps built in
	 * setDocketListAdapter use exactly these keys.
	 */
	private static final String[] FROM = {"OrderBillNO", "OrderDate", "OrderCustomerID", "OrderCustomerName", "OrderSalesManID", "OrderSalesManName"};
	private static final int[] TO = {R.id.OrderBillNO, R.id.OrderDate, R.id.OrderCustomerID, R.id.OrderCustomerName, R.id.OrderSalesManID, R.id.OrderSalesManName};
	private Button newOrderButton;
	private Button uploadOrderButton;
	private ListView list;
	private Button deleteOrderListButton;
	/**
	 * Created in onCreate on the UI thread, so messages posted from the upload thread are handled
	 * there and may rebuild the list.
	 */
	private MyHandler handler;
	private ProgressDialog progressDailog;

	private OnClickListener newOrderLS = new OnClickListener() {

		public void onClick(View view)
		{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NewOrder.class);
			startActivity(intent);
		}
	};

	private OnClickListener uploadOrderLS = new OnClickListener() {

		public void onClick(View v)
		{
			// A new dialog is opened only when none is showing, so a repeated tap reuses the
			// visible one.
			if (progressDailog == null || !progressDailog.isShowing())
			{
				progressDailog = ProgressDialog.show(OrderList.this, "訂購單據上傳中", "請稍後....", false);
			}
			// The permission check, database access and web-service call all run on this thread;
			// results reach the UI only through handler.
			new Thread() {

				@Override public void run()
				{
					try
					{
						Message msg = new Message();
						msg.what = UPLOAD_ORDER;
						Bundle bundle = new Bundle();
						String account = MSpeedSetting.getAccount(getApplicationContext());
						String psw = MSpeedSetting.getPassword(getApplicationContext());
						// Access is granted only when the service returns exactly "true"; any
						// other answer sends 沒有權限 and reads or deletes nothing.
						String isPermisson = MSpeedWS.checkPermisson(account, psw, "訂購", getApplicationContext());
						if (isPermisson.equals("true"))
						{
							String URL = MSpeedSetting.getWSURL(OrderList.this);
							DBAdapter database = new DBAdapter(OrderList.this);
							database.open();
							// The four statements receive the same WHERE clause below, so the
							// bills that are read, uploaded and then deleted are one and the same
							// set.
							String sql1 = "SELECT * FROM ordBillMain WHERE ";
							String sql2 = "SELECT * FROM ordBillSub WHERE ";
							String sql3 = "DELETE FROM ordBillMain WHERE ";
							String sql4 = "DELETE FROM ordBillSub WHERE ";
							OrderCheckBoxAdapter listItemAdapter = (OrderCheckBoxAdapter)list.getAdapter();
							HashMap<Integer, Boolean> state = listItemAdapter.getCheckBoxState();
							Iterator<Integer> iterator = state.keySet().iterator();
							// An empty check-box state map means no row was chosen; that branch
							// sends 無選取任何資料 without querying.
							if (iterator.hasNext())
							{
								while (iterator.hasNext())
								{
									int position = iterator.next();
									// Each key of the state map is used as a list position to
									// fetch that row's map.
									@SuppressWarnings("unchecked") HashMap<String, Object> ckeckPosition = (HashMap<String, Object>)list.getItemAtPosition(position);
									// 單引號跳脫
									String OrderBillNO = String.valueOf(ckeckPosition.get("OrderBillNO")).replace("'", "''");

									// 組SQL語法
									if (iterator.hasNext())// 後面還有選取的就加OR
									{
										// Bills are joined with OR; for checked bills A1 and B'2,
										// sql1 becomes SELECT * FROM ordBillMain WHERE BillNO='A1'
										// OR BillNO='B''2' with a trailing space.
										sql1 += ("BillNO='" + OrderBillNO + "' OR ");
										sql2 += ("BillNO='" + OrderBillNO + "' OR ");
										sql3 += ("BillNO='" + OrderBillNO + "' OR ");
										sql4 += ("BillNO='" + OrderBillNO + "' OR ");
									}
									else
									{
										sql1 += ("BillNO='" + OrderBillNO + "' ");
										sql2 += ("BillNO='" + OrderBillNO + "' ");
										sql3 += ("BillNO='" + OrderBillNO + "' ");
										sql4 += ("BillNO='" + OrderBillNO + "' ");
									}
								}
								Cursor c1 = database.getExcuteSql(sql1);
								Cursor c2 = database.getExcuteSql(sql2);
								// Only the main-table count decides; with no header rows nothing
								// is uploaded and the detail cursor is just closed.
								if (c1.getCount() > 0)
								{
									// The header rows and detail rows are each turned into an XML
									// string and sent together in one uploadOrder call.
									String Docket = MyDBandXMLTransform.ConvertCursorToXML(c1);
									String DocketDetail = MyDBandXMLTransform.ConvertCursorToXML(c2);
									String result = MSpeedWS.uploadOrder(URL, Docket, DocketDetail, OrderList.this);
									// Local rows are deleted only after the service answers
									// "true", so a failed upload leaves the bills on the device
									// for another attempt.
									if (result.equals("true"))
									{
										database.ExcuteSql(sql3);
										database.ExcuteSql(sql4);
										bundle.putString("result", "上傳成功");
										msg.setData(bundle);
										handler.sendMessage(msg);
									}
									else
									{
										bundle.putString("result", "上傳失敗");
										msg.setData(bundle);
										handler.sendMessage(msg);
									}
								}
								else
								{
									bundle.putString("result", "無任何資料");
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
								c1.close();
								c2.close();

							}
							else
							{
								bundle.putString("result", "無選取任何資料");
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
							database.close();

						}
						else
						{
							bundle.putString("result", "沒有權限");
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}
					catch (Exception e)
					{
						// An exception is reported as a failed upload; finally still dismisses the
						// dialog.
						e.printStackTrace();
						Message msg = handler.obtainMessage(UPLOAD_ORDER);
						msg.getData().putString("result", "上傳失敗");
						handler.sendMessage(msg);
					}
					finally
					{
						progressDailog.dismiss();
					}
				}
			}.start();

		}
	};

	/**
	 * Confirm action for the delete button: removes the main and detail rows of every checked
	 * bill, one statement pair per bill, then reloads the list.
	 */
	private DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id)
		{
			DBAdapter database = new DBAdapter(getApplicationContext());
			database.open();
			OrderCheckBoxAdapter listItemAdapter = (OrderCheckBoxAdapter)list.getAdapter();
			HashMap<Integer, Boolean> state = listItemAdapter.getCheckBoxState();
			Iterator<Integer> iterator = state.keySet().iterator();
			// With nothing checked, only a toast is shown; the database is still closed and the
			// list rebuilt.
			if (iterator.hasNext())
			{
				while (iterator.hasNext())
				{
					int position = iterator.next();
					@SuppressWarnings("unchecked") HashMap<String, Object> ckeckPosition = (HashMap<String, Object>)list.getItemAtPosition(position);
					// 單引號跳脫
					String OrderBillNO = String.valueOf(ckeckPosition.get("OrderBillNO")).replace("'", "''");
					database.ExcuteSql("DELETE FROM ordBillMain WHERE BillNO='" + OrderBillNO + "'");
					database.ExcuteSql("DELETE FROM ordBillSub WHERE BillNO='" + OrderBillNO + "'");

				}

			}
			else
			{
				Toast.makeText(getApplicationContext(), "沒有任何要刪除的資料", Toast.LENGTH_LONG).show();
			}
			database.close();
			// Rebuilding creates a new OrderCheckBoxAdapter, so the check-box state of the old one
			// is dropped along with the deleted rows.
			setAdapters();

		}
	};
	private OnClickListener deleteOrderLS = new OnClickListener() {

		public void onClick(View view)
		{
			// Rows are deleted only through positiveButton; the other dialog button uses
			// MyAlertDialog's default listener.
			MyAlertDialog.showDialog(OrderList.this, "確定要刪除嗎？", positiveButton, MyAlertDialog.defaultOnClickListener);
		}
	};

	private OnCreateContextMenuListener createContextMenuListener = new OnCreateContextMenuListener() {

		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			menu.setHeaderTitle("功能列表");
			// The order values 1 and 2 place 補單 above 刪除單據.
			menu.add(0, OrderList.EDIT, 1, OrderList.EDIT_DOCKET_TEXT);
			menu.add(0, OrderList.DELETE, 2, OrderList.DELETE_DOCKET_TEXT);
		}

	};

	private OnItemClickListener docketListClick = new OnItemClickListener() {

		// Opens DetailOrderList for the tapped bill, passing the bill number under DocketID and
		// the customer and date under their row-map keys.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			@SuppressWarnings("unchecked") HashMap<String, Object> itemAtPosition = (HashMap<String, Object>)list.getItemAtPosition(position);
			String billNO = (String)itemAtPosition.get("OrderBillNO");
			String customerID = (String)itemAtPosition.get("OrderCustomerID");
			String customerName = (String)itemAtPosition.get("OrderCustomerName");
			String billDate = (String)itemAtPosition.get("OrderDate");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DetailOrderList.class);
			Bundle bundle = new Bundle();
			bundle.putString(DOCKET_ID, billNO);
			bundle.putString("OrderCustomerID", customerID);
			bundle.putString("OrderCustomerName", customerName);
			bundle.putString("OrderDate", billDate);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		handler = new MyHandler();
		findViews();
		setListeners();
		// onResume also calls setAdapters, so on first launch the list is loaded twice.
		setAdapters();
	}

	private void findViews()
	{
		list = (ListView)findViewById(R.id.DocketListView);
		list.setEmptyView(findViewById(R.id.emptyView));
		deleteOrderListButton = (Button)findViewById(R.id.DeleteOrderBtn);
		uploadOrderButton = (Button)findViewById(R.id.UploadOrderBtn);
		newOrderButton = (Button)findViewById(R.id.NewOrderBtn);
	}

	private void setListeners()
	{
		list.setOnItemClickListener(docketListClick);
		list.setOnCreateContextMenuListener(createContextMenuListener);
		deleteOrderListButton.setOnClickListener(deleteOrderLS);
		uploadOrderButton.setOnClickListener(uploadOrderLS);
		newOrderButton.setOnClickListener(newOrderLS);
	}

	private void setAdapters()
	{
		DBAdapter database = new DBAdapter(getApplicationContext());
		// Because of the inner join, a bill whose CustomerID has no comCustomer row is not listed;
		// the column order matches getString indexes 0 to 4 below.
		String sql = "SELECT ordBillMain.BillNO, ordBillMain.BillDate,ordBillMain.CustomerID, comCustomer.FullName ,ordBillMain.SalesMan " + "FROM ordBillMain INNER JOIN comCustomer ON ordBillMain.CustomerID = comCustomer.ID";
		database.open();
		Cursor c = database.getExcuteSql(sql);
		setDocketListAdapter(c);
		c.close();
		database.close();
	}

	private void setDocketListAdapter(Cursor c)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// A null or empty cursor gives an empty list, so the empty view set in findViews is shown.
		if (c != null && c.moveToFirst())
		{
			do
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("OrderBillNO", c.getString(0));
				map.put("OrderDate", c.getString(1));
				map.put("OrderCustomerID", c.getString(2));
				map.put("OrderCustomerName", c.getString(3));
				map.put("OrderSalesManID", c.getString(4));
				// The salesman name comes from the stored settings, not from the query, and is the
				// same on every row.
				map.put("OrderSalesManName", MSpeedSetting.getUserName(getApplicationContext()));
				listItem.add(map);
			}
			while (c.moveToNext());
		}

		OrderCheckBoxAdapter listItemAdapter = new OrderCheckBoxAdapter(this, listItem, R.layout.order_list_row, FROM, TO);
		list.setAdapter(listItemAdapter);
	}

	/**
	 * Handles the long-press menu: the position from AdapterContextMenuInfo picks the row, and its
	 * bill number drives edit or delete.
	 */
	@Override public boolean onContextItemSelected(MenuItem item)
	{
		android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position = info.position;
		@SuppressWarnings("unchecked") HashMap<String, Object> itemAtPosition = (HashMap<String, Object>)list.getItemAtPosition(position);
		String id = (String)itemAtPosition.get("OrderBillNO");
		switch (item.getItemId())
		{
			case EDIT:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), OrderContent.class);
				Bundle bundle = new Bundle();
				bundle.putString(DOCKET_ID, id);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case DELETE:
				// 單引號跳脫
				String escapedID = String.valueOf(id).replace("'", "''");
				DBAdapter database = new DBAdapter(getApplicationContext());
				database.open();
				// Unlike the delete button, this deletes at once without a confirmation dialog;
				// main and detail rows are removed by the same bill number.
				database.ExcuteSql("DELETE FROM ordBillMain WHERE BillNO='" + escapedID + "'");
				database.ExcuteSql("DELETE FROM ordBillSub WHERE BillNO='" + escapedID + "'");
				database.close();
				setAdapters();
				break;

		}

		// The superclass result is returned for both items and for any other id.
		return super.onContextItemSelected(item);

	}

	@Override protected void onResume()
	{
		// Reloading here makes the list reflect bills added in NewOrder or changed in the screens
		// opened from this one.
		setAdapters();
		super.onResume();
	}

	class MyHandler extends Handler
	{
		@Override public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Shows the result text from the upload thread and reloads the list, whichever
				// result was sent.
				case UPLOAD_ORDER:
					String result = msg.getData().getString("result");
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					setAdapters();
					break;
			}
			super.handleMessage(msg);
		}
	}

}
