/*
 * Splash screen with no title bar that finishes itself with RESULT_OK after a fixed delay,
 * reporting back to the activity that started it.
 */
package inventory.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class Logo extends Activity {
	/**
	 * Delay in milliseconds: 3000, that is three seconds.
	 */
	private static final int DELAY_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);

		delayToFinish();
	}

	private void delayToFinish() {
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, Logo.DELAY_TIME);
	}
}
