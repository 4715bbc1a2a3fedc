/*
 * Attaches one click listener to every menu button. The listener picks the screen by the clicked
 * view's id and starts it. Product, customer and vendor search open in browse mode through
 * browseBundle; the other screens get no extras.
 */
package inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import inventory.model.MSpeedActvity;

/**
 * 主選單: one button a screen, opened with the extras that screen reads. Logout comes from
 * MSpeedActvity's options menu.
 */
public class MSpeedMenu extends MSpeedActvity {

	/**
	 * Each id here needs a case in menuButtonLS, or its button does nothing. Every id must also
	 * exist in mspeed_menu, since findViewById would return null and setOnClickListener would
	 * throw.
	 */
	private static final int[] MENU_BUTTONS = { R.id.DocketListButton,
			R.id.OrderListButton, R.id.SearchProductButton,
			R.id.SearchCustomerButton, R.id.SearchVendorButton,
			R.id.SearchPersonButton, R.id.SearchInventoryButton,
			R.id.UploadDocketButton, R.id.SettingButton };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mspeed_menu);

		for (int id : MENU_BUTTONS) {
			findViewById(id).setOnClickListener(menuButtonLS);
		}
	}

	/**
	 * One listener instance serves all buttons. As a field initializer it is set when the activity
	 * is constructed, before onCreate registers it.
	 */
	private View.OnClickListener menuButtonLS = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.DocketListButton:
				startScreen(DocketList.class, null);
				break;
			case R.id.OrderListButton:
				startScreen(OrderList.class, null);
				break;
			case R.id.SearchProductButton:
				// Customer and vendor both open SearchBusiness and differ only in FLAG; product
				// search passes FLAG 0.
				startScreen(SearchProduct.class, browseBundle(0));
				break;
			case R.id.SearchCustomerButton:
				startScreen(SearchBusiness.class, browseBundle(1));
				break;
			case R.id.SearchVendorButton:
				startScreen(SearchBusiness.class, browseBundle(2));
				break;
			case R.id.SearchPersonButton:
				startScreen(SearchPerson.class, null);
				break;
			case R.id.SearchInventoryButton:
				startScreen(SearchInventory.class, null);
				break;
			case R.id.UploadDocketButton:
				startScreen(UploadDocket.class, null);
				break;
			case R.id.SettingButton:
				startScreen(Setting.class, null);
				break;
			}
		}
	};

	// 瀏覽模式: 不回傳結果, FLAG 1 客戶, 2 廠商
	private Bundle browseBundle(int flag) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_GET_RESULT", false);
		bundle.putInt("FLAG", flag);
		return bundle;
	}

	private void startScreen(Class<?> screen, Bundle bundle) {
		Intent intent = new Intent();
		// The application context only names the package for the explicit intent. startActivity is
		// still called on this activity, so no new-task flag is needed.
		intent.setClass(getApplicationContext(), screen);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}
}
