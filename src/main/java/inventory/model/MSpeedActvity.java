/*
 * Base activity that adds a single logout entry to the options menu. Choosing it shows a confirm
 * dialog through MyAlertDialog, and the dialog's positive button returns to the Login screen.
 * Subclasses also get hideInputMethod, which closes the soft keyboard.
 */
package inventory.model;

import MyUtil.Network.MyAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import inventory.activity.Login;

public class MSpeedActvity extends Activity {
	/**
	 * Menu.FIRST is the first id the platform leaves for app items, so the LOGOUT case in
	 * onOptionsItemSelected matches only the item added here.
	 */
	private static final int LOGOUT = Menu.FIRST;
	private static final String LOGOUT_TEXT = "登出";
	private static final String LOGOUT_MSG = "確定要登出嗎";
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, LOGOUT, 1, LOGOUT_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case LOGOUT:
			logout();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void logout() {
		MyAlertDialog.showDialog(this, LOGOUT_MSG, positiveButton,
				MyAlertDialog.defaultOnClickListener);
	}

	private DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// 回到登入頁面
			Intent intent = new Intent();
			// With CLEAR_TOP, if Login is already in the task, the activities above it are
			// finished instead of a new Login being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getApplicationContext(), Login.class);
			MSpeedActvity.this.startActivity(intent);

			dialog.dismiss();
		}
	};
	
	protected void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Precondition: some view must hold focus, because getCurrentFocus returns null when none
		// does.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
