/*
 * Lists the inventory dockets stored in the local Docket table and lets the user open, create,
 * delete, re-edit, annotate and upload them. The list is rebuilt from the database by setAdapters
 * on create, on resume and after every change. Row checkboxes, read through the adapter's state
 * map, choose which dockets the delete and upload buttons act on. Uploading runs on a worker
 * thread that reports a result string to MyHandler, which shows it and reloads the list. The
 * long-press context menu acts on one row, and its memo dialog passes the chosen row to the save
 * listener through selectedPosition.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.DocketCheckBoxAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DocketList extends MSpeedActvity
{
	/**
	 * Row-map keys written by setDocketListAdapter; FROM and TO are parallel, so the key at each
	 * index is bound to the view ID at the same index in docket_list_row.
	 */
	private static final String[] FROM = new String[]
	{
			"DocketRowItemNumber", "DocketRowItemClass",
			"DocketRowItemClassID", "DocketRowItemTime",
			"DocketRowItemUpdator", "DocketRowItemPDAIdentity","DocketMemo"
	};
	private static final int[] TO = new int[]
	{
			R.id.DocketRowItemNumber, R.id.DocketRowItemClass,
			R.id.DocketRowItemClassID, R.id.DocketRowItemTime,
			R.id.DocketRowItemUpdator, R.id.DocketRowItemPDAIdentity,R.id.DocketMemo
	};
	/**
	 * Message code the upload thread sends and MyHandler switches on.
	 */
	private static final int UPLOAD_DOCKET = 1;
	protected static final int EDIT = 2;
	protected static final int DELETE = 3;	
	protected static final int EDIT_MEMO = 4;
	private static final String EDITVIEW_TITLE = "請輸入修改值";
	private static final String EDITVIEW_POSTIVE = "確定";
	private static final String EDITVIEW_CANCEL = "取消";
	private static final String DOCKET_ID="DocketID";
    
	private ListView list;
    private Button newOrderButton;
    private Button deleteOrderListButton;
    private Button uploadOrderButton;
    
    /**
     * Set by onContextItemSelected and read later by the memo dialog's save listener, so it must
     * be set before that dialog opens.
     */
    private int selectedPosition;
    private EditText editMemo;
	private View editView;
	/**
	 * Created in onCreate on the UI thread, so its handleMessage runs there even when the upload
	 * thread sends to it.
	 */
	private MyHandler handler;
    
	private android.app.AlertDialog.Builder builder;
	private ProgressDialog progressDailog;
    
    protected static final String EDIT_DOCKET_TEXT = "補單";    
    protected static final String DELETE_DOCKET_TEXT = "刪除單據";
    protected static final String EDIT_MEMO_TEXT = "修改備註";
    
	private View.OnClickListener newOrderLS = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NewDocket.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener uploadOrderLS = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Reuses a dialog that is already showing, so repeated taps do not stack several
			// progress dialogs.
			if (progressDailog == null || !progressDailog.isShowing()) {
				progressDailog = ProgressDialog.show(DocketList.this,
						"盤點單據上傳中", "請稍後....", false);
			}
		      
			
			Thread uploadData=new Thread(){
				
				public void run(){
					try{
						
						 Message msg=new Message();
						 msg.what=UPLOAD_DOCKET;
						 Bundle bundle=new Bundle();
						 
			        	 String account=MSpeedSetting.getAccount(getApplicationContext());
			        	 String psw=MSpeedSetting.getPassword(getApplicationContext());
			        	 
			        	 // Any reply other than the exact string "true" counts as no permission
			        	 // and skips the upload entirely.
			        	 String isPermisson=MSpeedWS.checkPermisson(account, psw, "單據", getApplicationContext());
			        	 
			        	 if(!isPermisson.equals("true")){
			        		 bundle.putString("result", "沒有權限");
			        		 msg.setData(bundle);
			        		 handler.sendMessage(msg);
			        	 }else{
			        		 String URL=MSpeedSetting.getWSURL(DocketList.this);
			        		 
			        		 DBAdapter database=new DBAdapter(DocketList.this);
			        		 database.open();
			        		
			        		 String sql1 = "SELECT * FROM Docket WHERE ";
			        		 String sql2 = "SELECT * FROM DocketData WHERE ";
			        		 String sql3 = "DELETE FROM Docket WHERE " ;
			        		 String sql4 = "DELETE FROM DocketData WHERE ";
			        		 String OrderBillNO; 
			        		 
			        		 // Each key in the adapter's checkbox state map is taken as a list
			        		 // position to upload.
			        		 DocketCheckBoxAdapter listItemAdapter = (DocketCheckBoxAdapter)list.getAdapter();
			        		 HashMap<Integer, Boolean > state = listItemAdapter.getCheckBoxState();
			        		 
			        		 HashMap<String, Object > ckeckPosition; 
			        		 Iterator<Integer> iterator = state.keySet().iterator();
			        		
			        		 // An empty state map leads to the "nothing selected" message further
			        		 // down instead of a query.
			        		 if(iterator.hasNext()){
			        			    // Build WHERE clauses matching every checked docket, joined by OR
			        			    while(iterator.hasNext()){
			        			    	int p = iterator.next();
			        			    	ckeckPosition = (HashMap<String, Object>)list.getItemAtPosition(p);
			        		    	    OrderBillNO = escapeSql((String) ckeckPosition.get("DocketRowItemNumber"));	 
			        				   // Only the last key gets no trailing OR. With two keys
			        				   // whose docket numbers are A and B, sql1 ends up as SELECT
			        				   // * FROM Docket WHERE ID='A' OR ID='B' and the other three
			        				   // statements follow the same pattern. Key order does not
			        				   // matter because the terms are ORed.
			        				   if(iterator.hasNext()) {
			        					   sql1 += "ID='" +  OrderBillNO + "' OR " ;
				        				   sql2 += "DocketID='" +  OrderBillNO + "' OR " ;
				        				   sql3 += "ID='" +  OrderBillNO + "' OR " ;
				        				   sql4 += "DocketID='" +  OrderBillNO + "' OR " ;
			        				   }else{
			        					   sql1 += "ID='" +  OrderBillNO + "' "  ;
			        					   sql2 += "DocketID='" +  OrderBillNO + "' " ;
			        					   sql3 += "ID='" +  OrderBillNO + "' "  ;
			        					   sql4 += "DocketID='" +  OrderBillNO + "' " ;
			        				   }
			        		    }
			        			// The detail query runs before the count check so both cursors can
			        			// be closed together afterwards.
			        			Cursor c1 = database.getExcuteSql(sql1) ;
			        		    Cursor c2 = database.getExcuteSql(sql2) ;
				        		  // When no matching docket rows remain, nothing is sent and the
				        		  // "no data" message is reported.
				        		  if(c1.getCount() > 0){
				        			  String Docket = MyDBandXMLTransform.ConvertCursorToXML(c1) ;
						        	  String DocketDetail = MyDBandXMLTransform.ConvertCursorToXML(c2) ;		
						        	  String result = MSpeedWS.uploadDocket(URL, Docket, DocketDetail, DocketList.this);
						        	  // Local rows are deleted only after the service answers
						        	  // "true". On any other answer the dockets stay on the device
						        	  // and can be uploaded again.
						        	  if (result.equals("true"))
						        	  {
						        		  database.ExcuteSql(sql3) ;
						        		  database.ExcuteSql(sql4) ;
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
				        		  }else{
				        			  bundle.putString("result", "無任何資料");
					        		  msg.setData(bundle);
					        		  handler.sendMessage(msg);
				        		  }
				        		  c1.close();
				        		  c2.close();
					              
			        		 }else{
			        			 bundle.putString("result", "無選取任何資料");
				        		 msg.setData(bundle);
				        		 handler.sendMessage(msg);
			        		 }
			        		 database.close();
					           
			        	 }  
			        	 
					}catch(Exception e){
						e.printStackTrace();
						// Message sent when anything in the block throws. The worker thread only
						// reports results through handler.
						Message msg = handler.obtainMessage(UPLOAD_DOCKET);
						msg.getData().putString("result", "上傳失敗");
						handler.sendMessage(msg);
					}finally{
						// Runs on every path, including the no-permission and failure paths, so
						// the progress dialog does not stay open.
						progressDailog.dismiss();
					}
				}
			};
			
			uploadData.start();
			
		}
	};
	
	/**
	 * Runs only after the user confirms in the dialog from deleteOrderLS. It deletes each checked
	 * docket together with its DocketData rows, one statement per table per docket, then reloads
	 * the list.
	 */
	private DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int id)
		{
			
			DBAdapter database = new DBAdapter(getApplicationContext());
			database.open();
			
			DocketCheckBoxAdapter listItemAdapter = (DocketCheckBoxAdapter)list.getAdapter();
   		    HashMap<Integer, Boolean > state = listItemAdapter.getCheckBoxState(); 
   		    Iterator<Integer> iterator = state.keySet().iterator();
   		    
   		    if(iterator.hasNext()){
   		    	
		   		 while(iterator.hasNext()){
		   			    
		   		        int p = iterator.next();
		   			    String OrderBillNO = escapeSql((String)((HashMap<String, Object>)list.getItemAtPosition(p)).get("DocketRowItemNumber"));
		    		    database.ExcuteSql("DELETE FROM Docket WHERE ID='" +  OrderBillNO + "'");
		        		database.ExcuteSql("DELETE FROM DocketData WHERE DocketID='" +  OrderBillNO + "'");
		 		    }
   		    }else{
   		    	Toast.makeText(getApplicationContext(), "沒有任何要刪除的資料" , Toast.LENGTH_LONG).show();
   		    }
			
			database.close();
			setAdapters();
		}
	};
	
	private View.OnClickListener deleteOrderLS = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// The actual deletion is done by positiveButton.
			MyAlertDialog.showDialog(DocketList.this, "確定要刪除嗎？", positiveButton,
					MyAlertDialog.defaultOnClickListener);
		}
	};
	
	
	private View.OnCreateContextMenuListener createContextMenuListener = new View.OnCreateContextMenuListener()
	{
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo)
		{
			menu.setHeaderTitle("功能列表");
			// The item IDs added here are the cases matched in onContextItemSelected. The third
			// argument sets the display order.
			menu.add(0, EDIT, 1, EDIT_DOCKET_TEXT);
			menu.add(0, DELETE, 2, DELETE_DOCKET_TEXT);
			menu.add(0, EDIT_MEMO, 3, EDIT_MEMO_TEXT);
		}
	};
    
	/**
	 * Saves the memo for the row at selectedPosition, then reloads the list so the new memo shows.
	 */
	private DialogInterface.OnClickListener postive = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			String docketId = escapeSql((String)((HashMap<String, Object>)list.getItemAtPosition(selectedPosition)).get("DocketRowItemNumber"));
			// Escape quotes so user-entered memo text cannot break the statement
			String memo = editMemo.getText().toString().replace("'", "''");
			String sql = "UPDATE Docket SET MEMO = '"+memo+"'"+"WHERE ID='"+docketId+"'";

			DBAdapter database = new DBAdapter(getApplicationContext());
			database.open();
			database.ExcuteSql(sql);
			database.close();
			setAdapters();
			
		}
	};
	private DialogInterface.OnClickListener nagative = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			dialog.dismiss();
		}
	};
	
	private AdapterView.OnItemClickListener docketListClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
		{	
			LinearLayout layout = (LinearLayout) view;
			// The docket number is read from the row's own TextView, not from the adapter's map.
			TextView tv = (TextView) layout.findViewById(R.id.DocketRowItemNumber);
			
			String docketID= tv.getText().toString();
			
			Intent intent=new Intent();
			intent.setClass(DocketList.this, DetailDocketList.class);
			Bundle bundle=new Bundle();
			bundle.putString(DOCKET_ID, docketID);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docket_list);
		
		// Must exist before setListeners, because the upload listener posts to it.
		handler= new MyHandler();
		
		findViews();
		setListeners();
		// Runs after findViews, because it needs list to be assigned.
		setAdapters();
	}
	
	private void findViews()
	{
		list = (ListView) findViewById(R.id.DocketListView);
		// With an empty Docket table the adapter gets no rows and this view is shown instead.
		list.setEmptyView(findViewById(R.id.emptyView));
		deleteOrderListButton = (Button) findViewById(R.id.DeleteOrderBtn);
		uploadOrderButton = (Button) findViewById(R.id.UploadOrderBtn);
		newOrderButton = (Button) findViewById(R.id.NewOrderBtn);
	}
	
	private void setListeners()
	{
		list.setOnItemClickListener(docketListClick);
		list.setOnCreateContextMenuListener(createContextMenuListener);
		deleteOrderListButton.setOnClickListener(deleteOrderLS);
		uploadOrderButton.setOnClickListener(uploadOrderLS);
		newOrderButton.setOnClickListener(newOrderLS);
	}
	
	private static String escapeSql(String value)
	{
		// Doubles single quotes so a value can sit inside a quoted SQL literal. For example,
		// O'Neil becomes O''Neil. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private void setAdapters()
	{
		DBAdapter database = new DBAdapter(this);
		// Column order is significant: setDocketListAdapter reads the columns by index 0 to 6 in
		// exactly this order.
		String sql = "SELECT ID, Class, ClassID, Time, Updator, PDAIdentity,MEMO FROM Docket";
		
		database.open();
		Cursor c = database.getExcuteSql(sql);
		// Row values are copied into maps before the cursor is closed, so the adapter does not
		// depend on the cursor afterwards.
		setDocketListAdapter(c);
		c.close();
		database.close();
	}
	
	private void setDocketListAdapter(Cursor c)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		// A null or empty cursor leaves listItem empty, and an empty adapter is still installed,
		// which replaces any stale rows.
		if (c != null && c.moveToFirst())
		{
			do
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
		
				map.put("DocketRowItemNumber", c.getString(0));
				map.put("DocketRowItemClass", c.getString(1));
				map.put("DocketRowItemClassID", c.getString(2));
				map.put("DocketRowItemTime", c.getString(3));
				map.put("DocketRowItemUpdator", c.getString(4));
				map.put("DocketRowItemPDAIdentity", c.getString(5));
				map.put("DocketMemo", c.getString(6));
				
				listItem.add(map);
				
			}
			while (c.moveToNext());
			
		}
		
		DocketCheckBoxAdapter listItemAdapter=new DocketCheckBoxAdapter(
				this, listItem,
				R.layout.docket_list_row, FROM, TO);
		
		list.setAdapter(listItemAdapter);
		
	}
	
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;
		selectedPosition = info.position;
		// The docket number comes from the long-pressed row's map and is used by all three menu
		// actions.
		String id = (String)((HashMap<String, Object>)list.getItemAtPosition(position)).get("DocketRowItemNumber");

		switch (item.getItemId()) {
		
		case EDIT:
			Intent intent=new Intent();
			intent.setClass(DocketList.this, DocketContent.class);
			Bundle bundle=new Bundle();
			bundle.putString(DOCKET_ID,id);
			intent.putExtras(bundle);
			startActivity(intent);
           		    	
			break;
		// Unlike the toolbar delete button, this deletes the single row right away, with no
		// confirmation dialog.
		case DELETE:
			
			DBAdapter database = new DBAdapter(getApplicationContext());
			database.open();
			database.ExcuteSql("DELETE FROM Docket WHERE ID='"+escapeSql(id)+"'");
			database.ExcuteSql("DELETE FROM DocketData WHERE DocketID='"+escapeSql(id)+"'");
			database.close();
			setAdapters();
			
			break;
		case EDIT_MEMO:
			// A fresh view is inflated each time, so editMemo always refers to the dialog
			// currently being shown.
			editView = View.inflate(this, R.layout.docket_edit_memo, null);
			editMemo = (EditText) editView.findViewById(R.id.MemoEditText);
			
			DBAdapter db = new DBAdapter(getApplicationContext());
			db.open();
			String sql = "SELECT MEMO FROM Docket WHERE ID = "+"'" + escapeSql(id) + "'";
			Cursor c = db.getExcuteSql(sql);
			// If no row matches, the edit box starts empty.
			if(c.moveToFirst()){
				editMemo.setText(c.getString(0));
			}
			c.close();
			db.close();
			builder = new android.app.AlertDialog.Builder(DocketList.this);
			builder.setTitle(EDITVIEW_TITLE);
			builder.setView(editView);
			builder.setPositiveButton(EDITVIEW_POSTIVE, postive);
			builder.setNegativeButton(EDITVIEW_CANCEL, nagative);
			builder.show();
         
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	protected void onResume()
	{
		// Reloading on resume picks up changes made in NewDocket, DocketContent or
		// DetailDocketList after returning to this screen.
		setAdapters();
		super.onResume();
	}
	
	class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			// After the toast, the list is reloaded because a successful upload deleted the
			// uploaded dockets locally.
			case UPLOAD_DOCKET:
				String result=msg.getData().getString("result");
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				setAdapters();
				break;
			}
	
			super.handleMessage(msg);
		}

	}
	
}
