/*
 * Checks the first-start setup screen against the support rule's local service. setUp points the
 * address field at that service's port with an empty service path. Each test then presses the
 * connection-test or authorize button and checks the toast, the stored settings and the next
 * screen.
 */
package inventory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import inventory.model.MSpeedSetting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** First-start setup. */
@RunWith(RobolectricTestRunner.class)
public class InitialSettingTest {
	@Rule
	public TestSupport support = new TestSupport();
	private InitialSetting setup;

	@Before
	public void setUp() throws Exception {
		setup = TestSupport.launch(InitialSetting.class, null);
		// Only host and port are typed, yet the stored URL is expected to equal support.url().
		type(R.id.IpParamEditText, "127.0.0.1:" + support.service.getAddress().getPort());
		type(R.id.ServiceParamEditText, "");
	}

	private void type(int field, String text) {
		((EditText) setup.findViewById(field)).setText(text);
	}

	private void authorize(String boss, String bossPassword, String staff, String staffPassword) {
		type(R.id.MasterAccount, boss);
		type(R.id.MasterPasword, bossPassword);
		type(R.id.StaffAccount, staff);
		type(R.id.StaffPassword, staffPassword);
		setup.findViewById(R.id.AuthorizeButton).performClick();
	}

	@Test
	public void connectionTest() {
		setup.findViewById(R.id.TestButton).performClick();
		assertEquals("連線成功", ShadowToast.getTextOfLatestToast());
		assertEquals(support.url(), MSpeedSetting.getWSURL(setup));

		// Nothing answers on port 1, so the connection test fails and the URL saved by the earlier
		// success is kept.
		type(R.id.IpParamEditText, "127.0.0.1:1");
		setup.findViewById(R.id.TestButton).performClick();
		assertEquals("連線失敗", ShadowToast.getTextOfLatestToast());
		assertEquals(support.url(), MSpeedSetting.getWSURL(setup));
	}

	@Test
	public void authorizationStoresTheUserAndOpensSetting() {
		authorize("boss", "b0ss", "staff", "s1");
		assertEquals("已認證:測試員", ShadowToast.getTextOfLatestToast());
		Context context = TestSupport.context();
		assertEquals("staff", MSpeedSetting.getAccount(context));
		assertEquals("s1", MSpeedSetting.getPassword(context));
		assertEquals("測試員", MSpeedSetting.getUserName(context));
		// Authorization also stores a device identity of 32 characters.
		assertEquals(32, MSpeedSetting.getIMEI(context).length());
		// On success, setup opens Setting and finishes.
		assertEquals(Setting.class.getName(),
				shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setup.isFinishing());
	}

	@Test
	public void emptyFieldWrongPasswordAndNoPermissionAreRefused() {
		// Each call fails on exactly one input: a blank staff password, then a wrong boss
		// password, then a staff account without permission.
		authorize("boss", "b0ss", "staff", "");
		assertEquals("尚有欄位未輸入", ShadowToast.getTextOfLatestToast());
		authorize("boss", "wrong", "staff", "s1");
		assertEquals("帳號密碼錯誤", ShadowToast.getTextOfLatestToast());
		authorize("boss", "b0ss", "nobody", "n1");
		assertEquals("無指派權限", ShadowToast.getTextOfLatestToast());
		// No refusal opens a screen or stores an account, so the account stays empty.
		assertNull(shadowOf(setup).getNextStartedActivity());
		assertEquals("", MSpeedSetting.getAccount(setup));
	}
}
