/*
 * Checks Login's start-up and password check. start() runs Login, then plays out the Logo screen
 * that Login starts for a result by advancing the main looper, and hands Logo's result back. After
 * that, Login either sends a first-time user to InitialSetting or offers the saved account for
 * sign-in.
 */
package inventory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import inventory.model.MSpeedSetting;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Start, logo and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Starts Login and lets the logo screen it opens time out after three seconds. */
	private Login start() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The intent Login started for a result is kept, both to build Logo and to return its
		// result.
		ShadowActivity.IntentForResult logo = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(Logo.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Logo logoScreen = Robolectric.buildActivity(Logo.class, logo.intent).setup().get();
		// Looper time is advanced in two steps to pin the timeout: Logo is still open at 2900 ms
		// and finishing at 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(logoScreen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(logoScreen.isFinishing());
		// The result is delivered by hand because the two activities are built separately.
		shadowOf(login).receiveResult(logo.intent, shadowOf(logoScreen).getResultCode(), null);
		return login;
	}

	@Test
	public void firstStartOpensSetup() {
		Login login = start();
		assertEquals(InitialSetting.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("請先設定相關參數", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedAccountSignsInAndWrongPasswordIsRefused() {
		Context app = TestSupport.context();
		// Port 1 is the address the setup connection test reports as failing, so the sign-in below
		// succeeds without the service answering.
		MSpeedSetting.setWSURL(app, "http://127.0.0.1:1/MSpeedServices/MyProcessService.svc/basic");
		MSpeedSetting.setAccount(app, "staff");
		MSpeedSetting.setPassword(app, "1234");
		MSpeedSetting.setUserName(app, "王小明");
		Login login = start();
		// With saved settings Login starts no other screen and prefills the saved password.
		assertNull(shadowOf(login).getNextStartedActivity());

		EditText password = (EditText) login.findViewById(R.id.Password);
		assertEquals("1234", password.getText().toString());
		password.setText("9999");
		login.findViewById(R.id.CheckLogin).performClick();
		// A wrong password starts nothing and shows the refusal toast.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("帳號密碼錯誤", ShadowToast.getTextOfLatestToast());

		password.setText("1234");
		login.findViewById(R.id.CheckLogin).performClick();
		Intent menu = shadowOf(login).getNextStartedActivity();
		assertEquals(MSpeedMenu.class.getName(), menu.getComponent().getClassName());
		// The success toast puts the saved user name on its own line above the message.
		assertEquals("王小明\n已成功登入", ShadowToast.getTextOfLatestToast());
	}
}
