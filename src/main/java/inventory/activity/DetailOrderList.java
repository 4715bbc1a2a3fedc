/*
 * Shows one order docket, loaded by the docket id passed in the launching Intent: a header with
 * date and customer, a list of line items from ordBillSub with per-line subtotals, and totals from
 * MSpeedOrder. Row context menu edits a line through a dialog or deletes it, and each change
 * triggers a list reload and totals refresh. Buttons upload the docket on a worker thread, open
 * OrderContent or BluetoothPrint for the same docket, or delete the whole docket after
 * confirmation. The upload thread reports back through MyHandler, and after a successful upload
 * the local rows are deleted and the screen closes.
 */
package inventory.activity;

import MyUtil.Network.MyAlertDialog;
import MyUtil.Network.MyDBandXMLTransform;
import MyUtil.Network.MyDate;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.DotAfterLimitTextWatcher;
import inventory.model.MSpeedActvity;
import inventory.model.MSpeedOrder;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DetailOrderList extends MSpeedActvity {
	
	/**
	 * Extra key read by getDocketID and also written when launching OrderContent and
	 * BluetoothPrint, so the next screen receives the same docket.
	 */
	private static final String DOCKET_ID = "DocketID";
	
	private static final String EMPTY_INPUT_MSG = "尚有欄位未輸入";
	private static final String PRICE_ERROR_MSG = "價格請輸入大於0";
	private static final String QUANTITY_ERROR_MSG = "數量請輸入大於0";
	private static final String DELETE_SUCCESS = "已清除";
	
	/**
	 * Compared with <= in the edit dialog, so a value of exactly zero is also rejected.
	 */
	private static final int LOWEST_PRICE = 0;
	private static final int LOWEST_QUANTITY = 0;
	
	private static final String EDITVIEW_TITLE = "請輸入修改值";
	private static final String EDITVIEW_POSTIVE = "確定";
	private static final String EDITVIEW_CANCEL = "取消";
	
	private static final String ROW_MENU_TITLE = "功能列表";
	protected static final String EDIT_DOCKET_TEXT = "修改單據";
	protected static final String DELETE_DOCKET_TEXT = "刪除單據";
	 
	/**
	 * Parallel to TO: the map key at each index is bound to the row view id at the same index, so
	 * both arrays must keep the same length and order.
	 */
	private static final String[] FROM = new String[] {"OrderDetailBillNO","OrderRowNO","OrderProdID","OrderProductName","OrderProductPrice","OrderQuantityTextView","OrderDataId","OrderSubTotal","OrderMemo"};	
	private static final int[] TO = new int[] {R.id.OrderDetailBillNO,R.id.OrderRowNO,R.id.OrderProdID,R.id.OrderProductName,R.id.OrderProductPrice,R.id.OrderQuantityTextView,R.id.OrderDataId,R.id.OrderSubTotal,R.id.OrderMemo};
	
	/**
	 * Item ids for the row context menu; onContextItemSelected switches on them.
	 */
	protected static final int Edit = 2;
	protected static final int DELETE = 3;

    
    /**
     * Row index saved when a context menu item is chosen, because the edit dialog's positive
     * button runs later and has to look the row up again.
     */
    private int selectedPosition;
    
    private ListView list;
    private EditText editPrice;
    private EditText editQuantity;
    private TextView editPreIndate;
    private EditText editMemo;
    
    private TextView orderDetailDate;
    private TextView customerID;
    private TextView customerName;
    private TextView orderTotalQuantity;
    private TextView docketcontentallamount;
    private TextView billNO;
    
    private Button uploadBtn;
    private Button addOrderBtn;
    private Button editPreIndateButton;
    private Button deleteOrderBtn;
    private Button uploadchiBtn;
    
    private ProgressDialog progressDailog;
    private MyHandler handler;
    private AlertDialog.Builder builder;
    private View editView;
    /**
     * Must be assigned before updateView runs, since updateView reads both totals from it.
     */
    private MSpeedOrder model;

    /**
     * Written by the upload worker thread and read in its finally block to decide whether to close
     * the screen.
     */
    private boolean isUploadSuccess = false;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Order matters: findViews must run before setListeners and updateView because both use
    	// the views it looks up, and handler is only needed once the upload button is pressed.
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        findViews();
        setListeners();
        setAdapters();
        model = new MSpeedOrder(getApplicationContext());
        updateView();
        handler = new MyHandler();
    }

    /**
     * Besides looking up views, this fills the header from one query joining the docket's
     * ordBillMain row to its customer.
     */
    private void findViews() {
    	list = (ListView) findViewById(R.id.DocketDetailView);  
    	list.setEmptyView(findViewById(R.id.emptyView));
    	billNO = (TextView) findViewById(R.id.OrderDetailBillNO);
    	billNO.setText(getDocketID());


        DBAdapter database = new DBAdapter(getApplicationContext());
		database.open();
		// The BillNO test sits in the join condition; if no row matches, the customer and date
		// fields stay empty strings.
		String sql = "SELECT ordBillMain.BillDate,ordBillMain.CustomerID, comCustomer.FullName "
	               + "FROM ordBillMain "
	               + "INNER JOIN comCustomer "
	               + "ON ordBillMain.CustomerID = comCustomer.ID "
	               + "AND ordBillMain.BillNO =" + sqlLiteral(getDocketID());
		Cursor c = database.getExcuteSql(sql);
		String cID = "";
		String cName ="";
		String date ="" ;
		if(c.moveToFirst()){
			// Column indexes follow the SELECT order: 0 is BillDate, 1 CustomerID, 2 FullName.
			cID = c.getString(1);
			cName = c.getString(2);
			date =c.getString(0);
		}
		c.close();
		database.close();
    	   	
    	// Find and set textView
    	customerID = (TextView) findViewById(R.id.OrderDetailCustomerID);
    	customerName = (TextView)findViewById(R.id.OrderDetailCustomerName);
    	orderDetailDate = (TextView)findViewById(R.id.OrderDetailDate);
    	
    	customerID.setText(cID);
    	customerName.setText(cName);
    	orderDetailDate.setText(date);
    	
    	orderTotalQuantity = (TextView) findViewById(R.id.DocketContentAllType);
        docketcontentallamount = (TextView) findViewById(R.id.DocketContentAllAmount);
        
        // Find and set button
        uploadBtn = (Button) findViewById(R.id.UploadButton);
        addOrderBtn = (Button) findViewById(R.id.AddOrderButton);
        deleteOrderBtn = (Button) findViewById(R.id.DeleteButton);
        uploadchiBtn = (Button) findViewById(R.id.UploadChiButton);
    }
    
    private void setListeners() {
    	list.setOnCreateContextMenuListener(createContextMenuListener);
    	uploadBtn.setOnClickListener(uploadBtnLS);
    	addOrderBtn.setOnClickListener(addOrderBtnLS);
    	deleteOrderBtn.setOnClickListener(deleteOrderBtnLS);
    	uploadchiBtn.setOnClickListener(uploadchiBtnLS);
    }

    /**
     * Rebuilds the whole adapter from the database, so it is called again after every edit, delete
     * or upload message to refresh the list.
     */
    private void setAdapters() {
    	
    	String DocketID = getDocketID();
    	
    	DBAdapter database = new DBAdapter(getApplicationContext());
    	
		database.open();
		String sql = "SELECT BillNO,RowNO,ProdID,ProdName,sPrice,sQuantity,PreIndate,ItemRemark " 
               + "FROM ordBillSub " 
               + "WHERE (BillNO = " + sqlLiteral(DocketID) + ")";
		Cursor c = database.getExcuteSql(sql);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		

			if (c != null && c.moveToFirst()) {

				do {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("OrderDetailBillNO",c.getString(0));
					map.put("OrderRowNO",c.getString(1));
					map.put("OrderProdID",c.getString(2));
					map.put("OrderProductName",c.getString(3));
					map.put("OrderProductPrice",c.getString(4));
					map.put("OrderQuantityTextView",c.getString(5));
					// The OrderDataId slot is filled from the PreIndate column (index 6).
					map.put("OrderDataId",c.getString(6));
					map.put("OrderMemo",c.getString(7));
					
					// new BigDecimal throws if the stored price or quantity is null or not
					// numeric, which stops the list from loading.
					BigDecimal price = new BigDecimal(c.getString(4));
                    BigDecimal quantity = new BigDecimal(c.getString(5));
                    
					// Exact decimal product, e.g. price 12.5 and quantity 4 give "50.0";
					// toPlainString keeps the text free of exponent notation.
					map.put("OrderSubTotal",price.multiply(quantity).toPlainString());
					listItem.add(map);
				} while (c.moveToNext());
		}
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(DetailOrderList.this,
				listItem, R.layout.order_detail_row,
				FROM, TO);
		list.setAdapter(listItemAdapter);
		c.close();
		database.close();
    }
    
    private String getDocketID(){
    	Intent intent = getIntent();
		// getExtras returns null when the Intent carries no extras, so this needs the launching
		// screen to always put DOCKET_ID.
		return intent.getExtras().getString(DOCKET_ID);
    }
    
    /**
     * Wraps the value in single quotes and doubles any embedded quote, e.g. O'Neil becomes
     * 'O''Neil'; a null value first becomes the text "null" through String.valueOf.
     */
    private static String sqlLiteral(String value) {
    	return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    private View.OnCreateContextMenuListener createContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {		
			menu.setHeaderTitle(ROW_MENU_TITLE);		
			menu.add(0, Edit, 1, EDIT_DOCKET_TEXT);
			menu.add(0, DELETE, 2, DELETE_DOCKET_TEXT);

		}
    };
  
    /**
     * Both cases read the chosen row's map from the adapter; Edit opens a dialog whose result is
     * applied later by postive, while DELETE changes the database right away.
     */
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		selectedPosition = info.position;
    	
		@SuppressWarnings("unchecked")
		HashMap <String, Object> itemAtPosition = (HashMap<String, Object>) list.getItemAtPosition(position);
	    final String rowNO = (String)itemAtPosition.get("OrderRowNO");
	    final String billNO = (String)itemAtPosition.get("OrderDetailBillNO");
	    
		switch (item.getItemId()) {
		case Edit:
			editView = View.inflate(this, R.layout.order_edit_panel, null);
			editPrice = (EditText) editView.findViewById(R.id.EditOrderPriceEditText);
			editQuantity = (EditText) editView.findViewById(R.id.EditOrderQuantity);
			// The price and quantity fields get a DotAfterLimitTextWatcher with arguments 4 and 3
			// respectively.
			editPrice.addTextChangedListener(new DotAfterLimitTextWatcher(4));
			editQuantity.addTextChangedListener(new DotAfterLimitTextWatcher(3));
			editMemo = (EditText) editView.findViewById(R.id.MemoEditText);
			editPreIndate =(TextView) editView.findViewById(R.id.EditOrderPreIndate);
			
			String DocketID = getDocketID();	
			DBAdapter db = new DBAdapter(getApplicationContext());
			
			editPreIndateButton = (Button) editView.findViewById(R.id.EditPreInDateButton);
			editPreIndateButton.setOnClickListener(DateEditOnClickListener);
			
			db.open();
			// Loads the stored values for this row so the dialog opens with them prefilled; if the
			// row is missing, the fields stay blank.
			String sql = "SELECT ordBillSub.sPrice,ordBillSub.sQuantity,ordBillSub.PreIndate,ItemRemark " 
	        + "FROM ordBillSub "
	        + "WHERE BillNO = " + sqlLiteral(DocketID) 
	        + " AND RowNO=" + sqlLiteral(rowNO);
		    Cursor c = db.getExcuteSql(sql);
		    if (c.moveToFirst()){
		    	editPrice.setText(c.getString(0));
		    	editQuantity.setText(c.getString(1));
		    	editPreIndate.setText(c.getString(2));
		    	editMemo.setText(c.getString(3));
		    }
			
			c.close();
			db.close();
			builder = new AlertDialog.Builder(this);
			builder.setTitle(EDITVIEW_TITLE);
			builder.setView(editView);
			builder.setPositiveButton(EDITVIEW_POSTIVE, postive);
			builder.setNegativeButton(EDITVIEW_CANCEL, nagative);
			builder.show();
			
			break;
			
		case DELETE:
			DBAdapter database = new DBAdapter(getApplicationContext());
		    database.open();
		    // The delete is keyed on the row number and bill number from the list entry, then
		    // updateOrder is called with the docket id before the list and totals are reloaded.
		    database.ExcuteSql("DELETE FROM ordBillSub "
    		    + "WHERE RowNO=" + sqlLiteral(rowNO) + " "
    		    + "AND BillNO =" + sqlLiteral(billNO));
		    database.close();
		    
		    MSpeedOrder orderModel = new MSpeedOrder(getApplicationContext());
			orderModel.updateOrder(getDocketID());
			Toast.makeText(getApplicationContext(), DELETE_SUCCESS, Toast.LENGTH_LONG).show();
			setAdapters();
			updateView();
			break;		
		}
			
		return super.onContextItemSelected(item);
	}
    
    /**
     * Both values come from MSpeedOrder for the current docket id, so they reflect whatever is in
     * the database at the time of the call.
     */
    private void updateView() {
    	String BillNO = getDocketID();
		orderTotalQuantity.setText(model.getOrderTotalQuantity(BillNO));
    	docketcontentallamount.setText(model.getOrderTotalPrice(BillNO));
	}
    
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views;
     * only what == 1 is handled, showing the result text and reloading the list.
     */
    class MyHandler extends Handler {
    	
    	public void handleMessage(Message msg) {
			
    		switch(msg.what){
            case 1:
                String result = msg.getData().getString("result");
                Toast.makeText(getApplicationContext(), result,Toast.LENGTH_SHORT).show();
                setAdapters();
                break;
            }
        	super.handleMessage(msg);
		}	
    }
    
	private View.OnClickListener uploadBtnLS = new View.OnClickListener() {

		public void onClick(View v) {

			// Only opens a new progress dialog when none is showing, so repeated taps do not stack
			// dialogs.
			if(progressDailog == null || !progressDailog.isShowing())
				progressDailog = ProgressDialog.show(DetailOrderList.this, "訂購單據上傳中", "請稍後....", false);


		new Thread() {

			public void run() {

				try {
					
					Message msg = new Message();
					msg.what = 1;
					
					Bundle bundle = new Bundle();
					
					String account = MSpeedSetting.getAccount(getApplicationContext());
					String psw = MSpeedSetting.getPassword(getApplicationContext());
					final String isPermisson = MSpeedWS.checkPermisson(
							account, psw, "訂購", getApplicationContext());
					// Anything other than the exact string "true" from the permission check counts
					// as denied and ends the upload with a message.
					if(!isPermisson.equals("true")){
						bundle.putString("result", "沒有權限");
						msg.setData(bundle);
						handler.sendMessage(msg);
						
					}
					else{
						String URL = MSpeedSetting.getWSURL(DetailOrderList.this);

						DBAdapter database = new DBAdapter(DetailOrderList.this);

						database.open();
			    		
			    		String sql1 = "SELECT * FROM ordBillMain " +
			    				      "WHERE BillNO="+ sqlLiteral(billNO.getText().toString());
			    		
			    		String sql2 ="SELECT * FROM ordBillSub " +
			    				     "WHERE BillNO="+ sqlLiteral(billNO.getText().toString());
			    		
			    		String sql3 = "DELETE FROM ordBillMain " +
			    						"WHERE BillNO="+ sqlLiteral(billNO.getText().toString());
			    		
			    		String sql4 ="DELETE FROM ordBillSub " +
			    						"WHERE BillNO="+ sqlLiteral(billNO.getText().toString());
			    		
			    		// Both cursors are read into XML before sql3 and sql4 run, so the upload
			    		// always carries the rows as they were before the local delete.
			    		Cursor c1 = database.getExcuteSql(sql1);
			    		Cursor c2 = database.getExcuteSql(sql2);
			    		
			    		// Only the main row count is checked; with no main row nothing is sent and
			    		// the user is told there is no data.
			    		if(c1.getCount() > 0){
			    			
			    			String Docket = MyDBandXMLTransform.ConvertCursorToXML(c1);
			    			String DocketDetail = MyDBandXMLTransform.ConvertCursorToXML(c2);
			    			
			    			
			    			String result = MSpeedWS.uploadOrder(URL, Docket, DocketDetail, DetailOrderList.this);
			    			
			    			// Local rows are deleted only when the service answers exactly "true";
			    			// any other answer keeps them so the docket can be sent again.
			    			if(result.equals("true")){
			    				database.ExcuteSql(sql3);
			    				database.ExcuteSql(sql4);
			    				
			    				bundle.putString("result", "上傳成功");
			    				isUploadSuccess = true;
			    				
			    				msg.setData(bundle);
			    				handler.sendMessage(msg);
			    				
			    			}else{
			    				bundle.putString("result", "上傳失敗");
			    				msg.setData(bundle);
			    				handler.sendMessage(msg);
			    			}
			    			
			    		}else{
			    			bundle.putString("result", "無任何資料");
		    				msg.setData(bundle);
		    				handler.sendMessage(msg);
			    		}
			    		
			    		c1.close();
			    		c2.close();
			    		
			    		database.close();
						
					}			
					
				} catch (Exception e) {
					e.printStackTrace();
					// obtainMessage(1) gives the same what code as the normal path, so the handler
					// shows this failure text the same way.
					Message msg = handler.obtainMessage(1);
					msg.getData().putString("result", "上傳失敗");
					handler.sendMessage(msg);
				}finally{
					//若訂單上傳成功則關閉此頁
					progressDailog.dismiss();
					// Runs on every path, including after an exception; the screen closes only
					// when isUploadSuccess was set by a successful upload.
					if(isUploadSuccess)finish();
				}
		            	
            }
		}.start();				
		}
	};
	
	private View.OnClickListener addOrderBtnLS = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent();

			intent.setClass(DetailOrderList.this.getApplicationContext(),
					OrderContent.class);

			Bundle bundle = new Bundle();

			bundle.putString(DOCKET_ID, billNO.getText().toString());

			intent.putExtras(bundle);

			startActivity(intent);			
			// The current screen is finished so it does not stay behind OrderContent on the back
			// stack.
			DetailOrderList.this.finish();
		}
	};
	
	private View.OnClickListener deleteOrderBtnLS = new View.OnClickListener() {
		
		public void onClick(View v) {

			// The confirmation dialog only acts through positiveButton; the other button uses the
			// library's default listener.
			MyAlertDialog.showDialog(DetailOrderList.this,"確定要刪除嗎？",positiveButton,MyAlertDialog.defaultOnClickListener);
		}
	};
	
	private DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id) {
			
		    DBAdapter database = new DBAdapter(getApplicationContext());
			database.open();
			// Both the main row and all its line rows are removed for the bill number shown in the
			// header, then the screen closes because the docket no longer exists.
			database.ExcuteSql("DELETE FROM ordBillMain "
	    						+"WHERE BillNO="+ sqlLiteral(billNO.getText().toString()));
			database.ExcuteSql("DELETE FROM ordBillSub "
    						+"WHERE BillNO="+ sqlLiteral(billNO.getText().toString()));
			database.close();
			DetailOrderList.this.finish();
		}
	};
	
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// DatePicker months start at 0, so one is added before formatting; the text is the
			// year followed by the formatted month and day.
			String date = year + MyDate.format((monthOfYear + 1))
					+ MyDate.format(dayOfMonth);
			
			editPreIndate.setText(date);
		}
	};
	
	private View.OnClickListener DateEditOnClickListener= new View.OnClickListener() {
		
		
		public void onClick(View v) {

			// The picker always starts at today's date, not at the date already in the field.
			Calendar c = Calendar.getInstance();

			int myYear = c.get(Calendar.YEAR);
			int myMonth = c.get(Calendar.MONTH);
			int myDay = c.get(Calendar.DAY_OF_MONTH);

			new DatePickerDialog(DetailOrderList.this,myDateSetListener, myYear, myMonth, myDay).show();
		}
	};
   
	private DialogInterface.OnClickListener postive  = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int id) {
			
			@SuppressWarnings("unchecked")
			HashMap <String, Object> itemAtPosition = (HashMap<String, Object>) list.getItemAtPosition(selectedPosition);
		    final String rowNO = (String)itemAtPosition.get("OrderRowNO");
		    final String billNO = (String)itemAtPosition.get("OrderDetailBillNO");
				
			if(editPrice.getText().toString().length() == 0 || editQuantity.getText().toString().length() == 0){				
				Toast.makeText(getApplicationContext(), EMPTY_INPUT_MSG, Toast.LENGTH_LONG).show();
			}
			else{
				// Throws NumberFormatException for text BigDecimal cannot parse, such as a lone
				// dot.
				BigDecimal newPriceBD = new BigDecimal(editPrice.getText().toString());
				String newPrice = newPriceBD.toString();
				BigDecimal newQuantityBD = new BigDecimal(editQuantity.getText().toString());
				String newQuantity = newQuantityBD.toString();
				
				// Zero and negatives are rejected, e.g. "0.00" has doubleValue 0.0, which is <= 0.
				if(newPriceBD.doubleValue() <= LOWEST_PRICE){
					Toast.makeText(getApplicationContext(), PRICE_ERROR_MSG, Toast.LENGTH_LONG).show();
				}
				else if(newQuantityBD.doubleValue() <= LOWEST_QUANTITY){
					Toast.makeText(getApplicationContext(), QUANTITY_ERROR_MSG, Toast.LENGTH_LONG).show();
				}
				else{
					String newPreIndate = editPreIndate.getText().toString();
					String memo = editMemo.getText().toString();
					// single quotes in the memo are doubled so the SQL literal stays intact
					String sql = "UPDATE ordBillSub SET sPrice = "+newPrice+","
							   + "sQuantity = "+newQuantity +","
							   + "PreIndate="+sqlLiteral(newPreIndate)+","
					           + "ItemRemark = '"+memo.replace("'", "''")+"'"
					           + " WHERE RowNO="+sqlLiteral(rowNO)+" "
					           + "AND BillNO ="+sqlLiteral(billNO);
					
					DBAdapter database = new DBAdapter(getApplicationContext());
					
					database.open();
		    		database.ExcuteSql(sql);
		    		database.close();
		    		
		    		MSpeedOrder orderModel = new MSpeedOrder(getApplicationContext());
					// Called with the docket id after the line is saved, and before the list and
					// totals are reloaded.
					orderModel.updateOrder(getDocketID());
					
		    		dialog.dismiss();
		    		setAdapters();
		    		updateView();
		    		
				}
			}
		}
	};
    
    private DialogInterface.OnClickListener nagative = new DialogInterface.OnClickListener() {
    	
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Passes the docket id and the two totals exactly as currently displayed, then finishes this
	 * screen.
	 */
	private View.OnClickListener uploadchiBtnLS = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent();

			intent.setClass(DetailOrderList.this.getApplicationContext(),
					BluetoothPrint.class);

			Bundle bundle = new Bundle();

			bundle.putString(DOCKET_ID, billNO.getText().toString());
			bundle.putString("ORDERTOTALQUANITY", orderTotalQuantity.getText().toString());
			bundle.putString("ORDERTOTALAMOUNT", docketcontentallamount.getText().toString());

			intent.putExtras(bundle);

			startActivity(intent);
			
			DetailOrderList.this.finish();
		}
	};
}
