/*
 * Lists the lines of one docket, which are the DocketData rows whose DocketID equals the DOCKET_ID
 * extra, and lets the user change a line's quantity, delete a line, delete the whole docket, add
 * lines through DocketContent, or upload the docket. setAdapters rebuilds the list from the
 * database and runs again after each edit or single-line delete. Uploading runs on a worker
 * thread: it checks permission with the web service, turns the Docket and DocketData rows into
 * XML, sends them, and on success deletes the local rows. The worker reports its outcome through
 * MyHandler, which shows the toast. The context menu stores selectedPosition so the edit dialog's
 * confirm listener can find that row later.
 */
package inventory.activity;

import MyUtil.Network.MyAlertDialog;
import MyUtil.Network.MyDBandXMLTransform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.DotAfterLimitTextWatcher;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class DetailDocketList extends Activity {

	/**
	 * Extra key read by getDocketID and passed on unchanged to DocketContent.
	 */
	private static final String DOCKET_ID = "DocketID";
	private Button uploadBtn;
	private Button addOrderBtn;
	private Button deleteOrderBtn;
	private ListView list;
	private ProgressDialog progressDailog;
	/**
	 * Written by the upload thread and read in its finally block to decide whether to close the
	 * screen.
	 */
	private boolean isUploadSuccess = false;
	protected static final String DELETE_DOCKET_TEXT = "刪除單據";
	protected static final String EDIT_DOCKET_TEXT = "數量更改";

	private static final String DELETE_SUCCESS = "已清除";

	private static final String ROW_MENU_TITLE = "功能列表";

	private static final String QUANTITY_ALTER = "數量請輸入大於0";
	private static final String DEITVIEW_TITLE = "請輸入數量";
	private static final String EDITVIEW_POSITIVE = "確定";
	private static final String EDITVIEW_CANCEL = "取消";
	private static final int UPLOAD_DOCKET = 1;

	/**
	 * FROM and TO are parallel: the map key at index i fills the view with the id at index i, so
	 * both arrays must keep the same order and length.
	 */
	private static final String[] FROM = { "DocketDetailRowItemId",
			"DocketDetailRowItemBarCode", "DocketDetailRowItemProdName",
			"DocketDetailRowItemAmount", "DocketDetailRowItemProdID" };
	private static final int[] TO = { R.id.DocketDetailRowItemId,
			R.id.DocketDetailRowItemBarCode, R.id.DocketDetailRowItemProdName,
			R.id.DocketDetailRowItemAmount, R.id.DocketDetailRowItemProdID};

	protected static final int Edit = Menu.FIRST;
	protected static final int DELETE = Menu.FIRST + 1;
	private View editView;
	private EditText editQuantity;

	/**
	 * Set when a context-menu item is picked and read later by the edit dialog's confirm listener.
	 */
	private int selectedPosition;
	private MyHandler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docketdetaillayout);

		findViews();
		setListeners();
		setAdapters();
		handler = new MyHandler();
	}

	private void findViews() {
		list = (ListView) findViewById(R.id.DocketDetailView);
		list.setEmptyView(findViewById(R.id.emptyView));
		uploadBtn = (Button) findViewById(R.id.UploadButton);
		addOrderBtn = (Button) findViewById(R.id.AddOrderButton);
		deleteOrderBtn = (Button) findViewById(R.id.DeleteButton);

	}

	private void setListeners() {
		list.setOnCreateContextMenuListener(createContextMenuListener);
		uploadBtn.setOnClickListener(uploadBtnLS);
		addOrderBtn.setOnClickListener(addOrderBtnLS);
		deleteOrderBtn.setOnClickListener(deleteOrderBtnLS);
	}

	/**
	 * Each cursor row becomes one map whose keys match FROM, taking columns 0 to 4 in the SELECT
	 * order ID, BarCode, ProdName, Count, ProdID.
	 */
	private void setAdapters() {
		String DocketID = getDocketID();

		DBAdapter database = new DBAdapter(this);
		database.open();

		String sql = "SELECT ID, BarCode, ProdName, Count,ProdID FROM DocketData "
				+ "WHERE (DocketID = " + quoteSql(DocketID) + ")";
		Cursor c = database.getExcuteSql(sql);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		// With no matching rows the list stays empty and the empty view set in findViews is shown
		// instead.
		if (c != null && c.moveToFirst()) {
			do {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DocketDetailRowItemId", c.getString(0));
				map.put("DocketDetailRowItemBarCode", c.getString(1));
				map.put("DocketDetailRowItemProdName", c.getString(2));
				map.put("DocketDetailRowItemAmount", c.getString(3));
				map.put("DocketDetailRowItemProdID", c.getString(4));
				listItem.add(map);
			}

			while (c.moveToNext());

		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.docketdetailrow, // ListItem的XML佈局實作
				FROM, // 動態陣列素件的Key值
				TO);

		list.setAdapter(listItemAdapter);
		c.close();
		database.close();
	}

	/**
	 * 盤點上傳按鈕監聽
	 */
	private View.OnClickListener uploadBtnLS = new View.OnClickListener() {
		public void onClick(View view) {
			// A new progress dialog is created only when none is on screen, but every tap starts
			// its own upload thread.
			if (progressDailog == null || !progressDailog.isShowing())
				progressDailog = ProgressDialog.show(DetailDocketList.this,
						"盤點單據上傳中", "請稍後....", false);
			new Thread() {
				@Override
				public void run() {
					try {

						// One message is prepared up front, and whichever branch runs fills in its
						// "result" text.
						Message msg = new Message();
						msg.what = UPLOAD_DOCKET;
						Bundle bundle = new Bundle();
						String account = MSpeedSetting
								.getAccount(getApplicationContext());
						String psw = MSpeedSetting
								.getPassword(getApplicationContext());

						String isPermisson = MSpeedWS.checkPermisson(account,
								psw, "單據", getApplicationContext());

						// Any reply other than the exact string "true" is treated as no
						// permission.
						if (!isPermisson.equals("true")) {
							bundle.putString("result", "沒有權限");
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {

							String URL = MSpeedSetting
									.getWSURL(DetailDocketList.this);
							DBAdapter database = new DBAdapter(
									DetailDocketList.this);
							database.open();
							// 將Docket及DocketDetail table轉為XML string

							String sql1 = "SELECT * FROM Docket WHERE ID="
									+ quoteSql(getDocketID());
							String sql2 = "SELECT * FROM DocketData WHERE DocketID="
									+ quoteSql(getDocketID());
							String sql3 = "DELETE FROM Docket WHERE ID="
									+ quoteSql(getDocketID());
							String sql4 = "DELETE FROM DocketData WHERE DocketID="
									+ quoteSql(getDocketID());

							Cursor c1 = database.getExcuteSql(sql1);
							Cursor c2 = database.getExcuteSql(sql2);

							// Only the Docket header row decides whether anything is sent; detail
							// rows with no header give the "no data" message.
							if (c1.getCount() > 0) {

								// 呼叫WebService

								String Docket = MyDBandXMLTransform
										.ConvertCursorToXML(c1);
								String DocketDetail = MyDBandXMLTransform
										.ConvertCursorToXML(c2);

								String result = MSpeedWS.uploadDocket(URL,
										Docket, DocketDetail,
										DetailDocketList.this);

								// Local rows are deleted only after the service answers "true", so
								// a failed upload leaves the docket in place to be sent again.
								if (result.equals("true")) {
									database.ExcuteSql(sql3);
									database.ExcuteSql(sql4);

									bundle.putString("result", "上傳成功");

									isUploadSuccess = true;
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else {
									bundle.putString("result", "上傳失敗");
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
							} else {
								bundle.putString("result", "無任何資料");
								msg.setData(bundle);
								handler.sendMessage(msg);
							}

							c1.close();
							c2.close();
							database.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// obtainMessage yields a message whose getData creates an empty bundle to
						// hold the failure text.
						Message msg = handler.obtainMessage(UPLOAD_DOCKET);
						msg.getData().putString("result", "上傳失敗");
						handler.sendMessage(msg);
					} finally {
						// Runs on every path, including after an exception, so the progress dialog
						// is always dismissed; the screen closes only after a successful upload.
						progressDailog.dismiss();
						if (isUploadSuccess) {
							finish();
						}
					}
				}
			}.start();
		}
	};

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and can show toasts for
	 * the worker thread.
	 */
	class MyHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_DOCKET:
				String result = msg.getData().getString("result");
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Opens DocketContent for the same docket and finishes this screen, so the list is rebuilt
	 * from the database when it is reopened.
	 */
	private View.OnClickListener addOrderBtnLS = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 新增訂單明細
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DocketContent.class);
			// 利用Bundle物件來攜行要傳遞的資料
			Bundle bundle = new Bundle();

			bundle.putString(DOCKET_ID, getDocketID());

			// 將Bundle物件當作parameter打包到intent物件當中
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}

	};

	/**
	 * Reads the extra on every call; each SQL statement in this class uses it as the docket key.
	 */
	private String getDocketID() {
		Intent intent = getIntent();
		return intent.getExtras().getString(DOCKET_ID);
	}

	/**
	 * String.valueOf turns null into the text "null" before escaping; sqlEscapeString wraps the
	 * value in single quotes and doubles embedded quotes, e.g. O'Neil becomes 'O''Neil'.
	 */
	private static String quoteSql(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private View.OnClickListener deleteOrderBtnLS = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 刪除全部明細
			MyAlertDialog.showDialog(DetailDocketList.this, "確定要刪除嗎？",
					positiveButton, MyAlertDialog.defaultOnClickListener);

		}
	};

	/**
	 * Deletes the docket header and all of its lines, then closes the screen, since nothing is
	 * left to list.
	 */
	private DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			DBAdapter database = new DBAdapter(getApplicationContext());
			database.open();
			database.ExcuteSql("DELETE FROM Docket WHERE ID="
					+ quoteSql(getDocketID()));
			database.ExcuteSql("DELETE FROM DocketData WHERE DocketID="
					+ quoteSql(getDocketID()));
			database.close();
			finish();
		}
	};

	/**
	 * Item ids Edit and DELETE are the ones handled in onContextItemSelected.
	 */
	private View.OnCreateContextMenuListener createContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {

			menu.setHeaderTitle(ROW_MENU_TITLE);
			menu.add(0, Edit, 1, EDIT_DOCKET_TEXT);
			menu.add(0, DELETE, 2, DELETE_DOCKET_TEXT);

		}
	};

	// 掛載監聽功能
	private DialogInterface.OnClickListener postive = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Reads the row saved in selectedPosition, because the dialog is confirmed after the
			// context-menu call has returned.
			HashMap<String, Object> item = (HashMap<String, Object>) list
					.getItemAtPosition(selectedPosition);
			String detailId = (String) item.get("DocketDetailRowItemId");
			BigDecimal modify;
			// Blank or unparseable input becomes zero, which the check below rejects; e.g. "2.5"
			// parses to 2.5 and is written, while "" or "0" only shows the QUANTITY_ALTER toast.
			try {
				modify = new BigDecimal(editQuantity.getText()
						.toString());
			} catch (NumberFormatException e) {
				// 空白或無法解析的輸入視為0
				modify = BigDecimal.ZERO;
			}

			Double modifyAmount = Double.valueOf(modify.toString());

			if (modifyAmount <= 0) {
				Toast.makeText(getApplicationContext(), QUANTITY_ALTER,
						Toast.LENGTH_SHORT).show();
			} else {
				// The BigDecimal's own text is written, so the stored count matches what was
				// typed, e.g. "2.50" stays 2.50.
				String sql = "UPDATE DocketData SET Count = " + modify.toString()
						+ " WHERE ID='" + detailId + "'";

				DBAdapter database = new DBAdapter(getApplicationContext());
				database.open();
				database.ExcuteSql(sql);
				database.close();

				dialog.dismiss();
				// Reloads the list so the changed count is shown.
				setAdapters();
			}

		}
	};

	// 取消時監聽事件
	private DialogInterface.OnClickListener nagative = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	private AlertDialog.Builder builder;

	@Override
	public boolean onContextItemSelected(MenuItem items) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) items
				.getMenuInfo();

		int position = info.position;
		// Saved for the edit dialog's confirm listener, which runs after this method has returned.
		selectedPosition = info.position;
		HashMap<String, Object> item = (HashMap<String, Object>) list
				.getItemAtPosition(position);
		String id = (String) item.get("DocketDetailRowItemId");

		switch (items.getItemId()) {
		case Edit: {
			// A fresh edit view is inflated on each edit, so editQuantity always refers to the
			// field in the dialog now being shown.
			editView = View.inflate(this, R.layout.inventory_edit_panel, null);
			editQuantity = (EditText) editView
					.findViewById(R.id.EditOrderQuantity);
			editQuantity.addTextChangedListener(new DotAfterLimitTextWatcher(3));
			builder = new AlertDialog.Builder(this);

			builder.setTitle(DEITVIEW_TITLE);
			builder.setView(editView);
			builder.setPositiveButton(EDITVIEW_POSITIVE, postive);
			builder.setNegativeButton(EDITVIEW_CANCEL, nagative);
			builder.show();

			break;
		}

		case DELETE: {
			DBAdapter database = new DBAdapter(this.getApplicationContext());
			database.open();
			// Removes only the chosen line; the Docket header stays even when the last line is
			// deleted.
			database.ExcuteSql("DELETE FROM DocketData WHERE ID=" + id);
			database.close();
			Toast.makeText(this.getApplicationContext(), DELETE_SUCCESS,
					Toast.LENGTH_LONG).show();
			setAdapters();
			break;
		}

		}
		// Both menu items fall through to the default handling once their own work is done.
		return super.onContextItemSelected(items);
	}

}
