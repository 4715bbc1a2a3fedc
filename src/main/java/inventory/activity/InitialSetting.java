/*
 * Lets the user point the app at a web service and authorize a staff account before normal use.
 * The host and service fields build a service URL. testConnection checks that URL and saves it
 * when it answers. authorize runs testConnection first and then sends both account pairs. On
 * success it empties the local tables, stores the returned user name, the staff credentials and a
 * new random device identity, and hands over to Setting. The saved URL is shared state: onCreate
 * reads it to fill the fields, and onBackPressed uses it to decide whether leaving is allowed.
 */
package inventory.activity;

import MyUtil.Network.MyNetworkHandler;
import MyUtil.Network.MyRandom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;

public class InitialSetting extends Activity {

	/**
	 * Default stored when no URL is saved yet. onCreate expects any saved URL to have this shape:
	 * a seven-character scheme prefix, a host, then a path segment of at least 14 characters.
	 */
	private static final String INITIAL_WS_URL = "http://203.0.113.10/MspeedServices/MyProcessService.svc/basic";
	private Button testButton;
	private Button authorizeButton;
	private EditText masterAccountEditText;
	private EditText masterPswEditText;
	private EditText staffAccountEditText;
	private EditText staffPswEditText;

	private EditText IpParamEditText;
	private EditText ServiceParamEditText;

	private View.OnClickListener testConnectionLS = new View.OnClickListener() {
		public void onClick(View v) {

			if (testConnection()) {
				Toast.makeText(getApplicationContext(), "連線成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "連線失敗",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	private View.OnClickListener authorizeLS = new View.OnClickListener() {
		public void onClick(View v) {

			authorize();

		}
	};

	/**
	 * Enter moves focus in a fixed order: host, service, master account, master password, staff
	 * account, staff password. The last field triggers an action instead of moving on.
	 */
	View.OnKeyListener keyLS = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bHadHandle = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

				if (v == masterAccountEditText) {
					masterPswEditText.requestFocus();
				} else if (v == masterPswEditText) {
					staffAccountEditText.requestFocus();
				} else if (v == staffAccountEditText) {
					staffPswEditText.requestFocus();
				} else if (v == staffPswEditText) {
					// Once a URL has been saved, Enter on the last field runs the full
					// authorization. Before that, it only tests the connection, which saves the
					// URL if the test passes.
					if (MSpeedSetting.IsWebServiceSetting(getApplicationContext()))
						authorize();
					else
						testConnection();

					hideInputMethod();
				} else if (v == IpParamEditText) {
					ServiceParamEditText.requestFocus();
				} else if (v == ServiceParamEditText) {
					masterAccountEditText.requestFocus();
				}

				// Every Enter key-down is consumed, even on a view not in the chain, so the
				// default Enter handling never runs on these fields.
				bHadHandle = true;
			}
			return bHadHandle;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no network the activity shows a toast and calls finish.
		if (!MyNetworkHandler.TestNetWork(this)) {
			Toast toast = Toast.makeText(getApplicationContext(), "無網路連線\n請開啟網路", Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}

		setContentView(R.layout.initial_setting);

		findViews();
		setListeners();


		// An empty saved URL means this is a first run, so the default is stored and shown.
		String serviceURL = MSpeedSetting.getWSURL(getApplicationContext());
		
		if(serviceURL.equals(""))
		{
			MSpeedSetting.setWSURL(getApplicationContext(),INITIAL_WS_URL);
			serviceURL = INITIAL_WS_URL;
		}
			
		// Drops the first seven characters (the scheme) and splits the rest on slashes. Element 0
		// is the host. Element 1 is trimmed of its first 14 characters, which are the service
		// folder name, so only a suffix is kept. The default's second segment is exactly 14
		// characters long, so the service field starts empty.
		String [] sSplitURL = serviceURL.substring(7,serviceURL.length()).split("/");
		sSplitURL[1] = sSplitURL[1].substring(14,sSplitURL[1].length());
		
		IpParamEditText.setText(sSplitURL[0]);
		ServiceParamEditText.setText(sSplitURL[1]);
		
	}

	private void findViews() {
		testButton = (Button) findViewById(R.id.TestButton);
		authorizeButton = (Button) findViewById(R.id.AuthorizeButton);

		masterAccountEditText = (EditText) findViewById(R.id.MasterAccount);
		masterPswEditText = (EditText) findViewById(R.id.MasterPasword);

		staffAccountEditText = (EditText) findViewById(R.id.StaffAccount);
		staffPswEditText = (EditText) findViewById(R.id.StaffPassword);

		IpParamEditText = (EditText) findViewById(R.id.IpParamEditText);
		ServiceParamEditText = (EditText) findViewById(R.id.ServiceParamEditText);
	}

	private void setListeners() {
		testButton.setOnClickListener(testConnectionLS);
		authorizeButton.setOnClickListener(authorizeLS);

		masterAccountEditText.setOnKeyListener(keyLS);
		masterPswEditText.setOnKeyListener(keyLS);
		staffAccountEditText.setOnKeyListener(keyLS);
		staffPswEditText.setOnKeyListener(keyLS);

		IpParamEditText.setOnKeyListener(keyLS);
		ServiceParamEditText.setOnKeyListener(keyLS);

	}

	/**
	 * Empties every local table before a new identity is stored. This keeps rows loaded under an
	 * earlier authorization from being kept.
	 */
	private void clearDBData() {
		DBAdapter database = new DBAdapter(getApplicationContext());
		database.open();
		database.deleteTableData("comPerson");
		database.deleteTableData("comCustomer");
		database.deleteTableData("comCustAddress");
		database.deleteTableData("comProduct");
		database.deleteTableData("comProductClass");
		database.deleteTableData("comWareHouse");
		database.deleteTableData("ordBillMain");
		database.deleteTableData("ordBillSub");
		database.deleteTableData("Docket");
		database.deleteTableData("DocketData");
		database.deleteTableData("ComParams");
		database.close();
	}

	/**
	 * Rebuilds the URL from the two fields, the reverse of the split in onCreate. The service
	 * field is appended directly after the fixed folder name. The URL is persisted only when the
	 * test succeeds, so a failed test leaves the previously saved URL unchanged.
	 */
	private Boolean testConnection() {
		String webServiceURL = "http://" + IpParamEditText.getText().toString()
				+ "/MSpeedServices" + ServiceParamEditText.getText().toString()
				+ "/MyProcessService.svc/basic";
		Boolean bCanTest = false;

		if (MSpeedWS.testWSConnection(webServiceURL,this)) {
			MSpeedSetting.setWSURL(getApplicationContext(), webServiceURL);
			bCanTest = true;
		}

		return bCanTest;
	}

	/**
	 * The connection is tested first because that step is what saves the URL that getWSURL reads
	 * below. Empty fields are checked only after the service is known to answer.
	 */
	private void authorize() {
		if (!testConnection()) {
			Toast.makeText(getApplicationContext(), "連線失敗", Toast.LENGTH_LONG)
					.show();
		} else if (!canAuthorize()) {
			Toast.makeText(getApplicationContext(), "尚有欄位未輸入",
					Toast.LENGTH_LONG).show();
		} else {

			String wsURL = MSpeedSetting.getWSURL(getApplicationContext());

			String masterAccount=masterAccountEditText.getText().toString();
			String masterPsw =masterPswEditText.getText().toString();
			
			String staffAccount=staffAccountEditText.getText().toString();
			String staffPsw =staffPswEditText.getText().toString();
			
			// The returned string is either one of two known error texts, empty for a connection
			// error, or the user's name on success.
			String result = MSpeedWS.checkAuthentication(wsURL, masterAccount,  masterPsw, staffAccount, staffPsw);

			if (result.equals("帳號密碼錯誤"))
				Toast.makeText(getApplicationContext(),
						"帳號密碼錯誤", Toast.LENGTH_SHORT).show();
			else if (result.equals("無指派權限"))
				Toast.makeText(getApplicationContext(),
						"無指派權限", Toast.LENGTH_SHORT).show();
			else if (result.equals(""))
				Toast.makeText(getApplicationContext(), "連線錯誤", Toast.LENGTH_SHORT)
						.show();
			else {
				Toast.makeText(getApplicationContext(), "已認證:" + result,
						Toast.LENGTH_SHORT).show();
				// Local data is wiped only after a successful authorization. A failed attempt
				// leaves existing data in place.
				clearDBData();
				
				// A fresh random identity is made on every successful authorization and stored as
				// the device ID.
				String deviceID = MyRandom.getRandomIdentity();
				
				MSpeedSetting.setWSURL(getApplicationContext(), wsURL);
				MSpeedSetting.setUserName(getApplicationContext(), result);
				MSpeedSetting.setAccount(getApplicationContext(), staffAccount);
				MSpeedSetting.setPassword(getApplicationContext(), staffPsw);
				MSpeedSetting.setIMEI(getApplicationContext(),deviceID);
				
				StartSettingActivity();
			}
		}
	}

	private boolean canAuthorize() {
		return !(masterAccountEditText.getText().length() == 0
				|| masterPswEditText.getText().length() == 0
				|| staffAccountEditText.getText().length() == 0 || staffPswEditText
				.getText().length() == 0);
	}

	/**
	 * Back does nothing until a URL has been saved. The superclass is never called, so the default
	 * back behavior is suppressed.
	 */
	@Override
	public void onBackPressed() {

		// 判斷是否有輸入WebService 參數設定,若無則不能離開此Activity
		if (!MSpeedSetting.getWSURL(getApplicationContext()).equals(""))
			finish();

	}

	private void StartSettingActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Setting.class);
		startActivity(intent);

		finish();
	}

	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 取得屏幕當前獲取焦點view所在的window的Token,
		// 也就是我們剛输完内容的EditText的token
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

}
