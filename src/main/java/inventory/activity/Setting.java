/*
 * Lets the user set the web service address and refresh local lookup tables from that service.
 * onCreate fills the URL field from stored settings, saving the default URL first when none is
 * stored, and shows the device ID. Each download button asks the service whether the stored
 * account may fetch that data set, then starts a worker thread. The thread fetches XML, clears the
 * matching local rows and loads the XML into that table through MyDBandXMLTransform. All downloads
 * share one progress dialog and one completion toast field, and worker threads send their messages
 * through showToast.
 */
package inventory.activity;

import MyUtil.Network.MyDBandXMLTransform;
import MyUtil.Network.MyNetworkHandler;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;

/*
 * 系統設定介面
 */
public class Setting extends MSpeedActvity{

	/**
	 * Default service URL. onCreate saves it into settings only while the stored URL is an empty
	 * string; after that the stored value is always used.
	 */
	private final static String INITIAL_WS_URL = "http://203.0.113.10/MspeedServices/MyProcessService.svc/basic";
	/**
	 * Shared by every download button. A new dialog is shown only when none is visible, and each
	 * worker thread dismisses this field's dialog in its finally block.
	 */
	private ProgressDialog progressDailog;//下載資料進度
	/**
	 * Completion message, rebuilt on every tap before the worker starts, so the field holds the
	 * message of the most recently started download.
	 */
	private Toast toast;
	private TextView settingimei;//imei
	private Button productDownloadButton;//產品下載button
	private Button customerDownloadButton;//客戶下載button
	private Button warehouseDownloadButton;//倉庫下載button
	private Button supplyDownloadButton;//廠商下載button
	private Button personDownloadButton;//人員下載button
	private Button testConnectionButton;//測試連線
	private Button companyDownloadButton;//參數下載
	private EditText webServiceURLEdit;//web service位置editview

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only asks the activity to close, so onCreate still goes on to inflate the
		// layout and load the settings below.
		if(!MyNetworkHandler.TestNetWork(this)){
			Toast.makeText(getApplicationContext(), "無網路連線\n請開啟網路", Toast.LENGTH_SHORT).show();
			finish();
		}
		setContentView(R.layout.setting);
		// findViews must follow setContentView because findViewById searches the inflated layout,
		// and setListeners must follow findViews because it uses the fields bound there.
		findViews();
		setListeners();
		//取得web service url
		String settingWebServiceURL =  MSpeedSetting.getWSURL(getApplicationContext());
		if(settingWebServiceURL.equals("")){//若從來沒設定過web service url，使用預設url
			MSpeedSetting.setWSURL(getApplicationContext(), INITIAL_WS_URL);
			settingWebServiceURL = INITIAL_WS_URL;
		}
		webServiceURLEdit.setText(settingWebServiceURL);
		String deviceID=MSpeedSetting.getIMEI(getApplicationContext());
		settingimei.setText("機碼："+deviceID);
	}

	//將view綁上元件
	private void findViews(){
		customerDownloadButton =    (Button)findViewById(R.id.CustomerDownloadButton);
		warehouseDownloadButton =   (Button)findViewById(R.id.WarehourseDownloadButton);
		productDownloadButton =     (Button)findViewById(R.id.ProductDownloadButton);
		personDownloadButton = 		(Button)findViewById(R.id.PersonDownloadButton);
		testConnectionButton =      (Button)findViewById(R.id.TestConncet);
		webServiceURLEdit =         (EditText)findViewById(R.id.WebServiceURLEditText);
		settingimei=                (TextView)findViewById(R.id.SettingIMIE);
		supplyDownloadButton =		(Button)findViewById(R.id.SupplyDownloadButton);
		companyDownloadButton =     (Button)findViewById(R.id.CompanyDownloadButton);

	}

	//將view註冊listener
	private void setListeners(){
		// Every field used here must already be bound by findViews, otherwise setOnClickListener
		// would be called on null.
		customerDownloadButton.setOnClickListener(customerDownloadButtonListener);
		warehouseDownloadButton.setOnClickListener(warehouseDownloadButtonListener);
		productDownloadButton.setOnClickListener(productDownloadButtonListener);
		personDownloadButton.setOnClickListener(personDownloadButtonListener);
		testConnectionButton.setOnClickListener(testConnectionButtonListener);
		webServiceURLEdit.setOnKeyListener(keyLS);
		supplyDownloadButton.setOnClickListener(supplyDownloadLS);
		companyDownloadButton.setOnClickListener(companyDownloadLS);
	}

	//客戶下載button listener
	private View.OnClickListener customerDownloadButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// The permission call runs on the UI thread before any worker starts. Only an exact
			// "true" result starts the download; any other string shows the no-permission toast.
			String account=MSpeedSetting.getAccount(getApplicationContext());// function call
			String psw = MSpeedSetting.getPassword(getApplicationContext());
			String permisson = MSpeedWS.checkPermisson(account, psw, "客戶", getApplicationContext());
			if(permisson.equals("true")){
				if(progressDailog == null || progressDailog.isShowing() == false)
					progressDailog =ProgressDialog.show(Setting.this, "客戶資料下載中", "請稍後....", false);//下載資料中提示訊息
				toast = Toast.makeText(getApplicationContext(), "客戶資料下載完成", Toast.LENGTH_LONG);//下載完成對話框
					// Network and database work run off the UI thread. The dialog and the toast
					// object were created above, before the thread started.
					new Thread(){
						public void run(){
							try{
								// An exception from either the fetch or the XML load lands in the
								// catch below, which shows the failure toast and returns.
								String resultData = MSpeedWS.getWebservicesData("GetcomCustomerForAndroid", "http://tempuri.org/IMyProcess/GetcomCustomerForAndroid", null,Setting.this);
								
								if(resultData=="")
								{
									// Returning here still runs the finally block, so the dialog
									// closes, but the completion toast after it is skipped.
									showToast("下載失敗");
									return;
								}
								else
								{
									DBAdapter dbadp = new DBAdapter(getApplicationContext());//function call ， 資料庫物件
									dbadp.open();//開啟資料庫
									// Only rows with FLAG '1' are removed. Rows with FLAG '2',
									// which the supplier download also writes into comCustomer,
									// are kept.
									dbadp.ExcuteSql("DELETE FROM comCustomer WHERE FLAG = '1'");
									dbadp.close();//關閉資料庫
									//function call ，將資料存到資料庫
									MyDBandXMLTransform.ConvertXMLToDataBase(resultData,"comCustomer", getApplicationContext());
								}
							}catch(Exception e){
								e.printStackTrace();
								showToast("下載失敗");
								return;
							}finally{
								progressDailog.dismiss();//取消下載資料中提示訊息
							}
							// Reached only when the try block finished without returning or
							// throwing.
							toast.show();//show 下載完成對話框
						}
					}.start();
			}else{//若無此權限顯示無此權限
				Toast.makeText(getApplicationContext(), "無此權限", Toast.LENGTH_SHORT).show();
			}
		}
	};
	//廠商下載button listener
	private View.OnClickListener supplyDownloadLS=new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			String account=MSpeedSetting.getAccount(getApplicationContext());// function call
			String psw = MSpeedSetting.getPassword(getApplicationContext());
			String permisson = MSpeedWS.checkPermisson(account, psw, "廠商", getApplicationContext());
			if(permisson.equals("true")){
				if(progressDailog == null || progressDailog.isShowing() == false)
					progressDailog =ProgressDialog.show(Setting.this, "廠商資料下載中", "請稍後....", false);//下載資料中提示訊息
				toast =  Toast.makeText(getApplicationContext(), "廠商資料下載完成", Toast.LENGTH_LONG);//下載完成對話框
					new Thread(){
						public void run(){
							try{
								// Same flow as the customer download, but against a different
								// service method.
								String resultData = MSpeedWS.getWebservicesData("GetSupplyForAndroid", "http://tempuri.org/IMyProcess/GetSupplyForAndroid", null,Setting.this);
								if(resultData=="")
								{
									showToast("下載失敗");
									return;
								}
								else
								{
									DBAdapter dbadp = new DBAdapter(getApplicationContext());//function call ， 資料庫物件
									dbadp.open();//開啟資料庫
									// Clears only FLAG '2' rows of comCustomer, leaving the
									// customer download's FLAG '1' rows in place. The new data
									// also goes into comCustomer.
									dbadp.ExcuteSql("DELETE FROM comCustomer WHERE FLAG = '2'");
									dbadp.close();//關閉資料庫
									//function call ，將資料存到資料庫
									MyDBandXMLTransform.ConvertXMLToDataBase(resultData, "comCustomer", getApplicationContext());
								}
							}catch(Exception e){
								e.printStackTrace();
								showToast("下載失敗");
								return;
							}finally{
								progressDailog.dismiss();//取消下載資料中提示訊息
							}
							toast.show();//show 下載完成對話框
						}
					}.start();
			}else{//若無此權限顯示無此權限
				Toast.makeText(getApplicationContext(), "無此權限", Toast.LENGTH_SHORT).show();
			}
		}

	};
	//倉庫下載button listener
	private View.OnClickListener warehouseDownloadButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			String account=MSpeedSetting.getAccount(getApplicationContext());// function call
			String psw = MSpeedSetting.getPassword(getApplicationContext());
			String permisson = MSpeedWS.checkPermisson(account, psw, "倉別", getApplicationContext());
			if(permisson.equals("true")){
				//若progressDailog尚未被宣告過或被宣告但已被cancel時發動進度條
				if(progressDailog == null || progressDailog.isShowing() == false)
					progressDailog =ProgressDialog.show(Setting.this, "倉庫資料下載中", "請稍後....", false);//下載資料中提示訊息
				toast =  Toast.makeText(getApplicationContext(), "倉庫資料下載完成", Toast.LENGTH_LONG);//下載完成對話框
					new Thread(){
						public void run(){
							try{
								String resultData = MSpeedWS.getWebservicesData("GetcomWareHouseForAndroid", "http://tempuri.org/IMyProcess/GetcomWareHouseForAndroid", null,Setting.this);
								if(resultData=="")
								{
									showToast("下載失敗");
									return;
								}
								else
								{
									DBAdapter dbadp = new DBAdapter(getApplicationContext());//function call ， 資料庫物件
									dbadp.open();//開啟資料庫
									// deleteTableData empties the whole comWareHouse table, unlike
									// the flag-filtered deletes of the customer and supplier
									// downloads.
									dbadp.deleteTableData("comWareHouse");
									dbadp.close();//關閉資料庫
									//function call ，將資料存到資料庫
									MyDBandXMLTransform.ConvertXMLToDataBase(resultData,"comWareHouse" ,getApplicationContext());
									// On success the user gets this short toast, and then the long
									// completion toast once finally has run.
									showToast("下載成功");
								}
							}catch(Exception e){
								e.printStackTrace();
								showToast("下載失敗");
								return;
							}finally{
								progressDailog.dismiss();//取消下載資料中提示訊息
							}
							toast.show();//show 下載完成對話框
						}
					}.start();
			}else{//若無此權限顯示無此權限
				Toast.makeText(getApplicationContext(), "無此權限", Toast.LENGTH_SHORT).show();
			}
		}
	};
	//產品下載button listener
	private View.OnClickListener productDownloadButtonListener =  new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			String account=MSpeedSetting.getAccount(getApplicationContext());// function call
			String psw = MSpeedSetting.getPassword(getApplicationContext());
			String permisson = MSpeedWS.checkPermisson(account, psw, "產品", getApplicationContext());
			if(permisson.equals("true")){
			if(progressDailog == null || progressDailog.isShowing() == false)
				progressDailog =ProgressDialog.show(Setting.this, "產品資料下載中", "請稍後....", false);//下載資料中提示訊息
			toast = Toast.makeText(getApplicationContext(), "產品資料下載完成", Toast.LENGTH_LONG);//下載完成對話框
				new Thread(){
					public void run(){
						try{
							//取得產品資料xml
							String resultData = MSpeedWS.getWebservicesData("GetcomProductForAndroid", "http://tempuri.org/IMyProcess/GetcomProductForAndroid", null,Setting.this);
							if(resultData=="")
							{
								showToast("下載失敗");
								return;
							}
							else
							{
								DBAdapter dbadp = new DBAdapter(getApplicationContext());//function call ， 資料庫物件
								dbadp.open();//開啟資料庫
								dbadp.deleteTableData("comProduct");
								dbadp.close();//關閉資料庫
								//將產品資料存到資料庫
								MyDBandXMLTransform.ConvertXMLToDataBase(resultData, "comProduct", getApplicationContext());
							}
							//取得產品類別資料xml
							resultData = MSpeedWS.getWebservicesData("GetcomProductClassForAndroid", "http://tempuri.org/IMyProcess/GetcomProductClassForAndroid", null,Setting.this);
							// If this second call fails or throws, comProduct has already been
							// replaced while comProductClass keeps its old rows.
							if(resultData=="")
							{
								showToast("下載失敗");
								return;
							}
							else
							{
								DBAdapter dbadp = new DBAdapter(getApplicationContext());//function call ， 資料庫物件
								dbadp.open();//開啟資料庫
								dbadp.deleteTableData("comProductClass");
								dbadp.close();//關閉資料庫
								//將產品類別資料存到資料庫
								MyDBandXMLTransform.ConvertXMLToDataBase(resultData,"comProductClass", getApplicationContext());
								// The success toast is shown only after both tables have been
								// loaded.
								showToast("下載成功");
							}
						}catch(Exception e){
							e.printStackTrace();
							showToast("下載失敗");
							return;
						}finally{
							progressDailog.dismiss();//取消下載資料中提示訊息
						}
						toast.show();//show 下載完成對話框
					}
				}.start();
		}else{//若無此權限顯示無此權限
			Toast.makeText(getApplicationContext(), "無此權限", Toast.LENGTH_SHORT).show();
		}
		}
	};
	//人員下載button listener
	private View.OnClickListener personDownloadButtonListener =  new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			String account=MSpeedSetting.getAccount(getApplicationContext());// function call
			String psw = MSpeedSetting.getPassword(getApplicationContext());
			String permisson = MSpeedWS.checkPermisson(account, psw, "員工", getApplicationContext());
			if(permisson.equals("true")){
			//若progressDailog尚未被宣告或被宣告但已被cancel時發動進度條
			if(progressDailog == null || progressDailog.isShowing() == false)
				progressDailog =ProgressDialog.show(Setting.this, "人員資料下載中", "請稍後....", false);//下載資料中提示訊息
			toast = Toast.makeText(getApplicationContext(), "人員資料下載完成", Toast.LENGTH_LONG);//下載完成對話框
				new Thread(){
					public void run(){
						try{
							//取得人員xml
							String resultData = MSpeedWS.getWebservicesData("GetcomPersonForAndroid", "http://tempuri.org/IMyProcess/GetcomPersonForAndroid", null,Setting.this);
							if(resultData=="")
							{
								showToast("下載失敗");
								return;
							}
							else
							{
								DBAdapter dbadp = new DBAdapter(getApplicationContext());//function call ， 資料庫物件
								dbadp.open();//開啟資料庫
								// The whole comPerson table is emptied before the downloaded
								// people are loaded.
								dbadp.deleteTableData("comPerson");
								dbadp.close();//關閉資料庫
								//function call ，將資料存到資料庫 ,將人員資料存到資料庫
								MyDBandXMLTransform.ConvertXMLToDataBase(resultData, "comPerson",getApplicationContext());
								showToast("下載成功");
							}
						}catch(Exception e){
							e.printStackTrace();
							showToast("下載失敗");
							return;
						}finally{
							progressDailog.dismiss();//取消下載資料中提示訊息
						}
						toast.show();//show 下載完成對話框
					}
				}.start();
		}else{//若無此權限顯示無此權限
			Toast.makeText(getApplicationContext(), "無此權限", Toast.LENGTH_SHORT).show();
		}
		}
	};

	//測試連線button listener
	private View.OnClickListener testConnectionButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// The typed URL is tested as it stands. It is saved only when the test succeeds, so a
			// failing entry never overwrites the stored URL.
			String webServiceURL = webServiceURLEdit.getText().toString();
			//若連線成功
			if(MSpeedWS.testWSConnection(webServiceURL, Setting.this)){
				MSpeedSetting.setWSURL(Setting.this, webServiceURL);//記憶web service url
				Toast.makeText(getApplicationContext(), "連線成功", Toast.LENGTH_SHORT).show();
			}else{//若連線失敗
				Toast.makeText(getApplicationContext(), "連線失敗", Toast.LENGTH_SHORT).show();
			}
		}
	};

	//按下Enter時隱藏輸入法
	View.OnKeyListener keyLS=new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only an Enter key-down is consumed. The key-up and all other keys return false, so
			// the EditText still handles them.
			boolean consumed=false;
			if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
				// hideInputMethod is not defined in this class and is inherited through
				// MSpeedActvity. Enter is consumed even when v is another view.
				if(v==webServiceURLEdit){
					hideInputMethod();
				}
				consumed=true;
			}
			return consumed;
		}
	};
	
	//下載執行緒的訊息在 UI 執行緒顯示
	private void showToast(final String text){
		// Worker threads call this because Toast.makeText needs a thread with a Looper.
		// runOnUiThread posts the work to the main thread, and text is final so the Runnable can
		// capture it.
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	//參數下載button listener
	private View.OnClickListener companyDownloadLS = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			String account=MSpeedSetting.getAccount(getApplicationContext());// function call
			String psw = MSpeedSetting.getPassword(getApplicationContext());
			// Unlike the other downloads, no permission check runs before this one starts.
			if(progressDailog == null || progressDailog.isShowing() == false)
				progressDailog =ProgressDialog.show(Setting.this, "參數資料下載中", "請稍後....", false);//下載資料中提示訊息
			toast = Toast.makeText(getApplicationContext(), "參數資料下載完成", Toast.LENGTH_LONG);//下載完成對話框
				new Thread(){
					public void run(){
						try{
							//取得參數xml
							String resultData = MSpeedWS.getWebservicesData("GetParamsForAndroid", "http://tempuri.org/IMyProcess/GetParamsForAndroid", null,Setting.this);
							if(resultData=="")
							{
								showToast("下載失敗");
								return;
							}
							else
							{
								DBAdapter dbadp = new DBAdapter(getApplicationContext());//function call ， 資料庫物件
								dbadp.open();//開啟資料庫
								// comParams is emptied completely before the new parameters are
								// loaded, so a failed load leaves it empty.
								dbadp.deleteTableData("comParams");
								dbadp.close();//關閉資料庫
								//function call ，將參數資料存到資料庫
								MyDBandXMLTransform.ConvertXMLToDataBase(resultData, "comParams",getApplicationContext());
								showToast("下載成功");
							}
						}catch(Exception e){
							e.printStackTrace();
							showToast("下載失敗");
							return;
						}finally{
							// Runs on every exit from the try, including the early returns, so the
							// shared dialog is always dismissed when this thread ends.
							progressDailog.dismiss();//取消下載資料中提示訊息
						}
						toast.show();//show 下載完成對話框
					}
				}.start();
		}
	};

}
