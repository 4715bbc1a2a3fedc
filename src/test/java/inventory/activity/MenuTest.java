/*
 * Drives the main menu under Robolectric. Each button must start its own screen with the right
 * extras, and the first options-menu item must ask for confirmation before it returns to the login
 * screen. The open helper clicks one button and takes the next queued started intent, so buttons
 * are checked one at a time, with each click matched to its own intent.
 */
package inventory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main menu and logout. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Clicks the button, pops the next started intent from the shadow and asserts its target
	 * class. It returns the intent so callers can check extras, and it throws NullPointerException
	 * if the click started nothing.
	 */
	private Intent open(MSpeedMenu menu, int button, Class<?> screen) {
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void eachButtonOpensItsScreen() {
		MSpeedMenu menu = TestSupport.launch(MSpeedMenu.class, null);
		open(menu, R.id.DocketListButton, DocketList.class);
		open(menu, R.id.OrderListButton, OrderList.class);
		// The default of true means this passes only if the menu sets IS_GET_RESULT explicitly to
		// false.
		assertFalse(open(menu, R.id.SearchProductButton, SearchProduct.class).getBooleanExtra("IS_GET_RESULT", true));
		Intent customers = open(menu, R.id.SearchCustomerButton, SearchBusiness.class);
		// The default is 0, so FLAG must be set: 1 for customers here and 2 for vendors below,
		// both opening SearchBusiness.
		assertEquals(1, customers.getIntExtra("FLAG", 0));
		assertFalse(customers.getBooleanExtra("IS_GET_RESULT", true));
		assertEquals(2, open(menu, R.id.SearchVendorButton, SearchBusiness.class).getIntExtra("FLAG", 0));
		open(menu, R.id.SearchPersonButton, SearchPerson.class);
		open(menu, R.id.SearchInventoryButton, SearchInventory.class);
		open(menu, R.id.UploadDocketButton, UploadDocket.class);
		open(menu, R.id.SettingButton, Setting.class);
	}

	@Test
	public void logoutAsksAndReturnsToLogin() {
		MSpeedMenu menu = TestSupport.launch(MSpeedMenu.class, null);
		shadowOf(menu).clickMenuItem(Menu.FIRST);
		TestSupport.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// Declining the dialog leaves nothing started, so the next attempt sees a fresh queue.
		assertNull(shadowOf(menu).getNextStartedActivity());

		shadowOf(menu).clickMenuItem(Menu.FIRST);
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Masking with CLEAR_TOP checks that this flag is set, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
