/*
 * Login screen. It first shows the splash screen for a result. When that returns, it sends the
 * user to the initial setup screen if no service URL has been saved. The account and password
 * fields are pre-filled from private preferences. Login checks them through MSpeedSetting and
 * opens the main menu on success. This activity is not finished, so it stays beneath the menu on
 * the back stack. Enter on the account field moves to the password field, and Enter on the
 * password field logs in.
 */
package inventory.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import inventory.model.MSpeedSetting;

public class Login extends Activity {

	/**
	 * Request code that marks results coming back from the splash screen.
	 */
	private static final int LOGO_CODE = 0;
	private static final String SETTING_MSG = "請先設定相關參數";
	private static final String LOGIN_FAIL = "帳號密碼錯誤";
	private static final String WELCOME_MSG = "\n已成功登入";

	private Button loginButton;
	private Button settingButton;
	private EditText accountEditText;
	private EditText passwordEditText;

	private View.OnClickListener settingButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			startInitialSettingActivity();
		}

	};

	private View.OnClickListener loginButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			 login();
		}
	};

	/**
	 * Enter on the password field both logs in and hides the keyboard. Every Enter key-down is
	 * reported as handled.
	 */
	View.OnKeyListener keyLS = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bHadHandle = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

				if (v == accountEditText) {
					passwordEditText.requestFocus();
				} else if (v == passwordEditText) {
					login();
					hideInputMethod();
				}
				
				bHadHandle = true;
			}
			return bHadHandle;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		findViews();
		setListeners();
		showLogo();
		
		// Restores the last values from the "inventory" preferences file, falling back to empty
		// fields when the keys are absent.
		SharedPreferences settings = this.getApplicationContext()
				.getSharedPreferences("inventory",
						Activity.MODE_PRIVATE);
		accountEditText.setText(settings.getString("account", ""));
		passwordEditText.setText(settings.getString("password", ""));

	}

	private void findViews() {
		loginButton = (Button) findViewById(R.id.CheckLogin);
		settingButton = (Button) findViewById(R.id.Setting);
		accountEditText = (EditText) findViewById(R.id.Account);
		passwordEditText = (EditText) findViewById(R.id.Password);
	}

	private void setListeners() {
		loginButton.setOnClickListener(loginButtonListener);
		settingButton.setOnClickListener(settingButtonListener);

		accountEditText.setOnKeyListener(keyLS);
		passwordEditText.setOnKeyListener(keyLS);		
	}

	/**
	 * Started for a result, so onActivityResult runs once the splash screen closes. The URL check
	 * is delayed until then.
	 */
	private void showLogo() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Logo.class);
		startActivityForResult(intent, Login.LOGO_CODE);
	}

	private void startMSpeedMenuActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MSpeedMenu.class);
		startActivity(intent);
	}
	
	private void startInitialSettingActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), InitialSetting.class);
		startActivity(intent);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is not checked, so the missing-URL redirect happens whether the splash
		// screen finished on its own timer or was closed early.
		switch (requestCode) {
		case Login.LOGO_CODE:
			String wsURL = MSpeedSetting.getWSURL(getApplicationContext());
			if ("".equals(wsURL)) {
				startInitialSettingActivity();
				Toast.makeText(this, SETTING_MSG, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void login() {
		boolean loginSucess = false;
		
		String account = accountEditText.getText().toString();
		String psw = passwordEditText.getText().toString();

		if (MSpeedSetting.login(getApplicationContext(), account, psw)) {
			loginSucess = true;

			String userName = MSpeedSetting.getUserName(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					userName + Login.WELCOME_MSG, Toast.LENGTH_SHORT).show();
		}

		// A failed login puts focus back on the password field so it can be retyped. The account
		// field is left as typed.
		if (loginSucess) {
			startMSpeedMenuActivity();
		} else {
			passwordEditText.requestFocus();
			Toast.makeText(getApplicationContext(), LOGIN_FAIL,
					Toast.LENGTH_SHORT).show();
		}
	}

	
	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 取得屏幕當前獲取焦點view所在的window的Token,
		// 也就是我們剛输完内容的EditText的token
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}
	
}
