/*
 * Shows a two-button confirmation dialog in one call. Callers pass their own listeners, or
 * defaultOnClickListener when a button should just close the dialog.
 */
package MyUtil.Network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/*
 * 確認對話框
 */
public class MyAlertDialog {

	// 預設按鈕動作：只關閉對話框
	public static final DialogInterface.OnClickListener defaultOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Shows the message with 確定 (positive) and 取消 (negative). A null listener only closes the
	 * dialog. The context must be an Activity.
	 */
	public static void showDialog(Context context, String message,
			DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative) {
		// show() builds and displays the dialog and returns at once, so code after showDialog runs
		// before the user answers.
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("確定", positive)
				.setNegativeButton("取消", negative)
				.show();
	}
}
