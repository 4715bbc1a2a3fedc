/*
 * Lets the user pick a customer, view their details and start a new order for them. A customer ID
 * comes either from the text field when Enter is pressed or from the SearchBusiness screen through
 * onActivityResult, and setDetailPanelByID then fills the detail panel from the local comCustomer
 * table. The new-order button checks that the customer exists with Flag 1, builds a bill number,
 * inserts an ordBillMain header row, then hands the number to OrderContent and closes this screen.
 * The update button fetches the customer from the web service, writes it into comCustomer and
 * refreshes the panel.
 */
package inventory.activity;

import MyUtil.Network.MyDBandXMLTransform;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.MSpeedOrder;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;

import java.util.Calendar;

/**
 * The listener fields are created with the instance, before onCreate, so the find and set methods
 * can attach them as soon as the views are found.
 */
public class NewOrder extends MSpeedActvity {
	

	private ImageButton searchButton;
	private Button newOrderButton;
	private EditText custemerEditText;
	private Button UpdateOrderButton;	

	/**
	 * Filled by getBusinessData from the text field and used again for the panel refresh after the
	 * download.
	 */
	private String CustomerID;
	private ProgressDialog progressDailog;
	private Toast toast;
	private static final String ORDER_ID = "DocketID"; // 傳入到訂單內容活動元件中的key

	private LinearLayout detailPanel;

	private TextView nameTextView;
	private TextView numberTextView;
	private TextView telephoneTextView;
	private TextView mobelTelTextView;
	private TextView faxNoTextView;
	private TextView linkManTextView;

	private ImageButton callPhoneButton;
	private ImageButton callMobileButton;

	/**
	 * The views must be found before setListeners runs, because the listeners attach to those
	 * fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product); // 設定layout
		findViews();
		findDetailViews();
		setListeners();
		// INVISIBLE keeps the button's layout space; the button only becomes visible once
		// setDetailPanelByID has run a lookup.
		UpdateOrderButton.setVisibility(View.INVISIBLE);
	}

	/** 認領元件 */
	private void findViews() {
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton.setImageDrawable(this.getResources().getDrawable(
				android.R.drawable.ic_menu_search)); // 搜尋按鈕icon圖案
		newOrderButton = (Button) findViewById(R.id.NewOrderBtn);
		custemerEditText = (EditText) findViewById(R.id.CustomerEditText);
		UpdateOrderButton = (Button) findViewById(R.id.UpdateOrderBtn);
	}

	/** 認領元件 */
	private void findDetailViews() {
		detailPanel = (LinearLayout) findViewById(R.id.CustomerDetailPanel);

		nameTextView = (TextView) findViewById(R.id.BusinessRowDetialName);
		numberTextView = (TextView) findViewById(R.id.BusinessRowDetialNumber);
		telephoneTextView = (TextView) findViewById(R.id.BusinessRowDetialTelephone1);
		mobelTelTextView = (TextView) findViewById(R.id.BusinessRowDetialMobileTel);
		faxNoTextView = (TextView) findViewById(R.id.BusinessRowDetialFaxNo);
		linkManTextView = (TextView) findViewById(R.id.BusinessRowDetialLinkMan);

		callPhoneButton = (ImageButton) findViewById(R.id.CallPhoneImgBtn);
		callMobileButton = (ImageButton) findViewById(R.id.CallMobileImgBtn);
		callPhoneButton.setImageDrawable(this.getResources().getDrawable(
				android.R.drawable.sym_action_call)); // 打電話按鈕icon圖案
		callMobileButton.setImageDrawable(this.getResources().getDrawable(
				android.R.drawable.sym_action_call)); // 打電話按鈕icon圖案

		callMobileButton.setOnClickListener(callMobileButtonListener);
		callPhoneButton.setOnClickListener(callPhoneButtonListener);

		// The panel stays hidden until a lookup finds a customer.
		detailPanel.setVisibility(View.GONE);

	}

	/** 將客戶資料傳遞至客戶細節面板上 */
	private void setDetailPanelByID(String id) {

		// The update button is shown after any lookup, including one that finds no customer, so
		// the user can still try to download that ID.
		UpdateOrderButton.setVisibility(View.VISIBLE);
		// Clearing the fields first means no earlier customer's data is left on screen if this
		// lookup fails.
		nameTextView.setText("");
		numberTextView.setText("");
		telephoneTextView.setText("");
		mobelTelTextView.setText("");
		faxNoTextView.setText("");
		linkManTextView.setText("");

		DBAdapter database = new DBAdapter(getApplicationContext());

		database.open();
		// Unlike newOrder, this query does not filter on Flag. The LEFT OUTER JOIN can return one
		// row per address, but only the first row is read.
		Cursor c = database
				.getExcuteSql("SELECT comCustomer.ID, comCustomer.Flag, comCustomer.FoundsAttribution, comCustomer.FullName, comCustomer.ShortName, comCustomer.TaxNo, comCustomer.Telephone1, comCustomer.MobileTel, comCustomer.FaxNo, comCustomer.LinkMan, comCustAddress.AddrID, comCustAddress.ZipCode, comCustAddress.Address "
						+ "FROM comCustomer LEFT OUTER JOIN comCustAddress ON comCustomer.ID=comCustAddress.ID "
						+ "WHERE comCustomer.ID = '" + escapeSql(id) + "' ");

		if (c.moveToFirst()) // 如果有資料，進入
		{

			// Column indexes follow the SELECT list: 3 FullName, 5 TaxNo, 6 Telephone1, 7
			// MobileTel, 8 FaxNo, 9 LinkMan.
			nameTextView.setText(c.getString(3));
			numberTextView.setText(c.getString(5));
			telephoneTextView.setText(c.getString(6));
			mobelTelTextView.setText(c.getString(7));
			faxNoTextView.setText(c.getString(8));
			linkManTextView.setText(c.getString(9));

			if(c.getString(7).equals("")) //如果電話是空字串則隱藏打電話按鈕
				callMobileButton.setVisibility(View.GONE);
			else 
				callMobileButton.setVisibility(View.VISIBLE);
			
			if(c.getString(6).equals("")) //如果電話是空字串則隱藏打電話按鈕
				callPhoneButton.setVisibility(View.GONE);
			else 
				callPhoneButton.setVisibility(View.VISIBLE);
			
			detailPanel.setVisibility(View.VISIBLE);		
		}

		else {

			detailPanel.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "不存在此客戶",
					Toast.LENGTH_LONG).show();
		}

		c.close();
		database.close();
	}

	/** 將字串中的單引號跳脫，避免組成SQL時被注入 */
	private String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL string literal, for example O'Brien
		// becomes O''Brien; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/** 連續兩個電話的按鈕處理Lisetener */
	private Button.OnClickListener callMobileButtonListener = new Button.OnClickListener() {

		public void onClick(View v) {
			// The number is read from the text view, so it is whatever the last lookup displayed.
			String mobile = mobelTelTextView.getText().toString();
			callNumber(mobile);
		}

	};

	/** 連續兩個電話的按鈕處理Lisetener */
	private Button.OnClickListener callPhoneButtonListener = new Button.OnClickListener() {

		public void onClick(View v) {
			String phone = telephoneTextView.getText().toString();
			callNumber(phone);
		}

	};

	/** 用打電話的方式撥出電話號碼 */
	private void callNumber(String no) {

		// ACTION_CALL places the call directly instead of opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + no));
		startActivity(intent);

	}

	/** 連接監聽器內的程式 */
	private void setListeners() {
		searchButton.setOnClickListener(SearchBusiness);
		newOrderButton.setOnClickListener(newOrderProdcut);
		custemerEditText.setOnKeyListener(keyLS);
		UpdateOrderButton.setOnClickListener(UpdateBusinessData);
	}

	/** callBack函式 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// Request code 0 matches the startActivityForResult call in the SearchBusiness listener,
		// which returns the chosen ID under the searchResult extra.
		case 0:

			if (resultCode == RESULT_OK) {

				String id = data.getExtras().getString("searchResult");
				custemerEditText.setText(id);

				setDetailPanelByID(id);
			}
			break;
		}
	}

	/** 建立新的訂單 */
	private void newOrder() {

		DBAdapter database = new DBAdapter(getApplicationContext());

		String customerId = custemerEditText.getText().toString();
		// Only customers with Flag 1 may receive an order.
		String sql = "SELECT * FROM comCustomer WHERE (ID = '" + escapeSql(customerId)
				+ "' AND " + "Flag = " + 1 + ") ";

		database.open();
		Cursor cc = database.getExcuteSql(sql);

		if (cc.getCount() <= 0) { // 沒有這個客戶因此返回

			Toast.makeText(getApplicationContext(), "找無此客戶",
					Toast.LENGTH_SHORT).show();
			cc.close();
			database.close();
			return;

		} else {

			cc.close();
			Calendar calendar = Calendar.getInstance();
			String year = "" + calendar.get(Calendar.YEAR);
			// Calendar months start at 0, so 1 is added; format pads to two digits, giving an
			// eight-digit BillDate such as YYYYMMDD.
			String month = format(calendar.get(Calendar.MONTH) + 1);
			String day = format(calendar.get(Calendar.DAY_OF_MONTH));
			String hour = format(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = format(calendar.get(Calendar.MINUTE));
			String Flag = MSpeedOrder.ORDER_FLAG;
			String SalesMan = MSpeedSetting.getAccount(getApplicationContext());
			String BillDate = year + month + day;
			String BillTime = hour + ":" + minute;
			String SumQty = "0";
			String SumBTaxAmt = "0";

			// 撈BillNO，若流水號超過999則顯示已超過999筆單據。
			
			String billNOSql = "SELECT BillNO FROM ordBillMain WHERE BillDate ='" + BillDate + "'"
					+ " AND SalesMan='" + escapeSql(SalesMan) + "'";

			// Dropping the first two characters turns YYYYMMDD into the six-character YYMMDD
			// prefix used in bill numbers.
			String OrderDateFix = BillDate.substring(2, BillDate.length());
			String SerialNO;

			Cursor billNOCosor = database.getExcuteSql(billNOSql);

			// Takes the last row the query returns. The prefix and salesman are stripped from that
			// bill number, leaving its serial digits.
			if (billNOCosor.moveToLast()) {

				String maxBillNO = billNOCosor.getString(0).replace(
						OrderDateFix + SalesMan, "");

				// For example, "041" parses to 41, and the next serial is formatted as "042".
				// After 999 the result is "1000", which the check below rejects.
				SerialNO = String.format("%1$03d",
						(Integer.parseInt(maxBillNO) + 1));

				if (Integer.parseInt(SerialNO) > 999) {
					Toast.makeText(getApplicationContext(), "已超過999筆單據",
							Toast.LENGTH_LONG).show();
					billNOCosor.close();
					database.close();
					return;
				}

			} else {
				SerialNO = "001";

			}
			billNOCosor.close();

			// A bill number is YYMMDD, then the salesman account, then a three-digit serial, for
			// example YYMMDD + S1 + 001.
			String BillNO = OrderDateFix + SalesMan + SerialNO;

			database.ordBillMainInsert(Flag, BillNO, BillDate, BillTime,
					customerId, SalesMan, SumQty, SumBTaxAmt);

			database.close();

			startOrderContentActivity(BillNO); // 開啟訂單內容編輯畫面

		}

	}

	/** 補齊二位數 */
	private String format(int value) {
		// Pads single digits only: 5 becomes "05" and 12 stays "12".
		return (value < 10) ? "0" + value : "" + value;
	}

	/** 切換到訂單內容畫面 */
	private void startOrderContentActivity(String id) {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), OrderContent.class);

		Bundle bundle = new Bundle();
		bundle.putString(ORDER_ID, id);
		intent.putExtras(bundle); // 將bundle加入至intent中

		startActivity(intent); // 切換activity
		// finish removes this screen, so going back from OrderContent does not return here.
		finish();
	}

	/** 切換到搜尋客戶資料的然後傳回來 */
	private Button.OnClickListener SearchBusiness = new Button.OnClickListener() { // 尋找客戶
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchBusiness.class);

			Bundle bundle = new Bundle();
			// Tells the search screen to return its selection instead of only showing it.
			bundle.putBoolean("IS_GET_RESULT", true); // 是否要回傳搜尋結果
			bundle.putInt("FLAG", 1); // 所要查詢的資料型態

			intent.putExtras(bundle); // 將此Bundle加入到intent裡

			startActivityForResult(intent, 0);

		}
	};

	View.OnKeyListener keyLS = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only the Enter key-down is handled and consumed; the matching key-up and every other
			// key return false and pass on.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (v == custemerEditText) {
					String id = custemerEditText.getText().toString();
					setDetailPanelByID(id);
					hideInputMethod();
				}

				return true;
			}
			return false;
		}
	};

	/** 建立新訂單的按鈕處理Listener */
	private Button.OnClickListener newOrderProdcut = new Button.OnClickListener() { // 產生新的訂單
		public void onClick(View v) {
			newOrder();
		}
	};

	/** 向後台撈取更新後的客戶資料 */
	private Button.OnClickListener UpdateBusinessData = new Button.OnClickListener() {
		public void onClick(View v) {
			getBusinessData();
		}
	};
	
	/** 向server更新客戶資料詳細內容 */
	private void getBusinessData() {

		CustomerID = custemerEditText.getText().toString();

		// An empty ID skips the web call entirely and only shows a toast.
		if (!"".equals(CustomerID)) { // 客戶ID不為空

			// The dialog is shown and dismissed within this same method, around a synchronous web
			// call.
			progressDailog = ProgressDialog.show(NewOrder.this, "客戶資料更新中",
					"請稍後....", false);

			// The success toast is prepared in advance and is replaced below if the download
			// returned nothing.
			toast = Toast.makeText(getApplicationContext(), "客戶資料更新完成",
					Toast.LENGTH_LONG);

			// 向服務端呼叫一個Method, 在變數 result中放回傳訊息
			String result = "";
			try {

				result = MSpeedWS.getWebservicesData(
						"UploadOrderCustomerForAndroid",
						"http://tempuri.org/IMyProcess/UploadOrderCustomerForAndroid",
						CustomerID, this.getApplicationContext());

			} catch (Exception e) {
				// On failure, result stays an empty string and is still handed to the transform
				// below, which then changes nothing; the failure toast is shown instead.
				e.printStackTrace();
			} // 向Server取得更新資料

			// 更新SQLITE內部資料

			MyDBandXMLTransform.UpdateXMLToDataBase(result, "comCustomer",
					this.getApplicationContext());
			progressDailog.dismiss();
			if (result.equals(""))
				toast = Toast.makeText(getApplicationContext(), "下載失敗",
						Toast.LENGTH_LONG);
			toast.show();
			// Reloads the panel so it shows the freshly written comCustomer data.
			setDetailPanelByID(CustomerID);

		} else
			Toast.makeText(getApplicationContext(), "無條碼", Toast.LENGTH_SHORT)
					.show();

	}// end getBusinessData

}
