/*
 * Uploads two kinds of locally stored records to a web service, and clears them locally on
 * request. The two kinds are order bills (ordBillMain/ordBillSub) and stocktake dockets
 * (Docket/DocketData). Each upload click shows a progress dialog and starts a worker thread. The
 * worker checks permission with the stored account and password, converts the header and detail
 * cursors to XML and sends them. It deletes the local rows only after a "true" reply. Worker
 * messages go through showToast. Each clear button asks for confirmation first, and its positive
 * listener then deletes the matching tables on the UI thread.
 */
package inventory.activity;

import MyUtil.Network.MyAlertDialog;
import MyUtil.Network.MyDBandXMLTransform;
import MyUtil.Network.MyNetworkHandler;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.MSpeedSetting;
import inventory.model.MSpeedWS;

public class UploadDocket extends MSpeedActvity {
	private Button uploadButton, clearButton, uploadOrderButton,
			clearOrderButton;
	/**
	 * Holds the dialog from the most recent upload click, and each worker dismisses it through
	 * this field in its finally block.
	 */
	private ProgressDialog progressDailog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!MyNetworkHandler.TestNetWork(this)) {
			Toast.makeText(getApplicationContext(), "無網路連線\n請開啟網路",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// The layout must be set before findViews, because findViewById looks inside it, and
		// setListeners needs the buttons that findViews fetched.
		setContentView(R.layout.uploadlayout);
		findViews();
		setListeners();

	}

	private void findViews() {
		uploadButton = (Button) findViewById(R.id.UploadButton1);
		clearButton = (Button) findViewById(R.id.UploadButton2);
		uploadOrderButton = (Button) findViewById(R.id.UploadOrderButton);
		clearOrderButton = (Button) findViewById(R.id.ClearOrderButton);
	}

	/**
	 * The listener fields are assigned by field initializers when the object is constructed, so
	 * they are already non-null when onCreate calls this.
	 */
	private void setListeners() {
		uploadButton.setOnClickListener(uploadButtonListener);
		clearButton.setOnClickListener(clearDocketButtonListener);
		uploadOrderButton.setOnClickListener(uploadOrderLS);
		clearOrderButton.setOnClickListener(clearOrderButtonListener);
	}

	private View.OnClickListener clearOrderButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MyAlertDialog.showDialog(UploadDocket.this, "確定要清除訂購單據",
					positiveOrderButton, null);
		}
	};
	/**
	 * Runs the whole upload off the UI thread, because it makes network calls and database reads,
	 * and reports results back only through showToast.
	 */
	private View.OnClickListener uploadOrderLS = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			progressDailog = ProgressDialog.show(UploadDocket.this,
					"訂購單據上傳中", "請稍後....", false);
			new Thread() {
				public void run() {
					try {
						String account = MSpeedSetting
								.getAccount(getApplicationContext());
						String psw = MSpeedSetting
								.getPassword(getApplicationContext());
						// The permission reply must equal the string "true" exactly, and any other
						// reply ends the run with a toast. The finally block still runs after this
						// return.
						if (!MSpeedWS.checkPermisson(account, psw, "訂購",
								getApplicationContext()).equals("true")) {
							showToast("No authority", Toast.LENGTH_LONG);
							return;
						}

						String URL = MSpeedSetting.getWSURL(UploadDocket.this);
						DBAdapter database = new DBAdapter(
								UploadDocket.this);
						database.open();
						String sql1 = "SELECT * FROM ordBillMain";
						String sql2 = "SELECT * FROM ordBillSub ";
						Cursor c1 = database.getExcuteSql(sql1);
						Cursor c2 = database.getExcuteSql(sql2);
						// Only the header count decides whether to upload, so headers with zero
						// detail rows are still sent with an empty detail XML.
						if (c1.getCount() > 0) {
							String Docket = MyDBandXMLTransform
									.ConvertCursorToXML(c1);
							String DocketDetail = MyDBandXMLTransform
									.ConvertCursorToXML(c2);
							// Local order rows are deleted only after the service replies "true".
							// On any other reply they stay, so the same data can be sent again
							// later.
							if (MSpeedWS.uploadOrder(URL, Docket,
									DocketDetail, UploadDocket.this).equals("true")) {
								database.clearOrderData();
								showToast("上傳成功", Toast.LENGTH_SHORT);
							} else {
								showToast("上傳失敗", Toast.LENGTH_SHORT);
							}
						} else {
							showToast("無任何訂購單據", Toast.LENGTH_SHORT);
						}

						c1.close();
						c2.close();
						database.close();
					} catch (Exception e) {
						e.printStackTrace();
						showToast("上傳失敗", Toast.LENGTH_SHORT);
					} finally {
						// The dialog also closes when the upload throws or has no authority.
						progressDailog.dismiss();
					}
				}
			}.start();
		}
	};

	// 上傳執行緒的訊息在 UI 執行緒顯示
	private void showToast(final String text, final int duration) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, duration).show();
			}
		});
	}

	/**
	 * Runs on the UI thread from the confirmation dialog, so it can show its toast directly
	 * instead of going through showToast.
	 */
	private void clearOrder() {
		DBAdapter database = new DBAdapter(getApplicationContext());
		database.open();
		database.clearOrderData();
		database.close();
		Toast.makeText(getApplicationContext(), "訂購單據已清除",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Works the same way as the order upload. The differences are the "單據" permission, the
	 * Docket/DocketData tables, uploadDocket, and clearDocketData on success.
	 */
	private View.OnClickListener uploadButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			progressDailog = ProgressDialog.show(UploadDocket.this,
					"盤點單據上傳中", "請稍後....", false);
			new Thread() {
				public void run() {
					try {
						String account = MSpeedSetting
								.getAccount(getApplicationContext());
						String psw = MSpeedSetting
								.getPassword(getApplicationContext());
						if (!MSpeedWS.checkPermisson(account, psw, "單據",
								getApplicationContext()).equals("true")) {
							showToast("No authority", Toast.LENGTH_LONG);
							return;
						}

						String URL = MSpeedSetting.getWSURL(UploadDocket.this);
						DBAdapter database = new DBAdapter(
								UploadDocket.this);
						database.open();
						String sql1 = "SELECT * FROM Docket ";
						String sql2 = "SELECT * FROM DocketData ";
						Cursor c1 = database.getExcuteSql(sql1);
						Cursor c2 = database.getExcuteSql(sql2);
						if (c1.getCount() > 0) {
							String Docket = MyDBandXMLTransform
									.ConvertCursorToXML(c1);
							String DocketDetail = MyDBandXMLTransform
									.ConvertCursorToXML(c2);
							if (MSpeedWS.uploadDocket(URL, Docket,
									DocketDetail, UploadDocket.this).equals("true")) {
								// Clears both docket tables only after a "true" reply, which keeps
								// the local data and the server's copy from diverging.
								database.clearDocketData();
								showToast("上傳成功", Toast.LENGTH_SHORT);
							} else {
								showToast("上傳失敗", Toast.LENGTH_SHORT);
							}
						} else {
							showToast("無任何盤點單據", Toast.LENGTH_SHORT);
						}

						c1.close();
						c2.close();
						database.close();
					} catch (Exception e) {
						e.printStackTrace();
						showToast("上傳失敗", Toast.LENGTH_SHORT);
					} finally {
						progressDailog.dismiss();
					}
				}
			}.start();
		}
	};

	private View.OnClickListener clearDocketButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MyAlertDialog.showDialog(UploadDocket.this, "確定要清除盤點單據",
					positiveDocketButton, null);
		}
	};

	/**
	 * Dismisses the confirmation dialog first and then deletes the order data, so the deletion
	 * happens only after the user agrees.
	 */
	private android.content.DialogInterface.OnClickListener positiveOrderButton = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			clearOrder();
		}
	};

	private android.content.DialogInterface.OnClickListener positiveDocketButton = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			clearDocket();
		}
	};

	/**
	 * Deletes the docket data without checking whether it was uploaded, so confirmed clears
	 * discard any records that were never sent.
	 */
	private void clearDocket() {
		DBAdapter database = new DBAdapter(getApplicationContext());
		database.open();
		database.clearDocketData();
		database.close();
		Toast.makeText(getApplicationContext(), "盤點單據已清除",
				Toast.LENGTH_SHORT).show();
	}
}
