/*
 * Drives the Setting screen's download buttons, its permission check and its connection test
 * against the local web service that TestSupport runs. Downloads finish after the click returns,
 * so the tests poll the database through TestSupport.query until the expected rows appear. URLs
 * and accounts are changed through MSpeedSetting before or after launch, to force a failure or a
 * refusal.
 */
package inventory.activity;

import static inventory.activity.TestSupport.query;
import static inventory.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import inventory.model.MSpeedSetting;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Master data and settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule
	public TestSupport support = new TestSupport();

	@Before
	public void setUp() throws Exception {
		support.signIn();
	}

	private void download(Setting setting, int button, String sql, String... expected) throws Exception {
		setting.findViewById(button).performClick();
		// The table is polled until it holds exactly the expected values in order, so a partial
		// download keeps waiting instead of passing.
		waitFor(() -> query(sql).equals(Arrays.asList(expected)));
	}

	@Test
	public void eachDownloadFillsItsTable() throws Exception {
		Setting setting = TestSupport.launch(Setting.class, null);
		download(setting, R.id.CustomerDownloadButton, "SELECT ID FROM comCustomer ORDER BY ID", "C1", "C2");
		// vendors join the customers; a second download replaces only rows of its own Flag
		download(setting, R.id.SupplyDownloadButton, "SELECT ID FROM comCustomer ORDER BY ID", "C1", "C2", "V1");
		// Concatenating Flag shows which download wrote each row. C1 and C2 carry flag 1 (C11,
		// C21) and V1 carries flag 2 (V12), so the vendor download left the customer rows in
		// place.
		download(setting, R.id.SupplyDownloadButton, "SELECT ID || Flag FROM comCustomer ORDER BY ID", "C11", "C21", "V12");
		download(setting, R.id.WarehourseDownloadButton, "SELECT WareHouseName FROM comWareHouse ORDER BY 1", "北倉", "南倉");
		download(setting, R.id.ProductDownloadButton, "SELECT ProdName FROM comProduct ORDER BY ProdID", "紅茶", "原子筆", "筆記本");
		// The product download also fills the product classes, which are checked separately once
		// products have arrived.
		waitFor(() -> query("SELECT ClassName FROM comProductClass ORDER BY ClassID").equals(Arrays.asList("飲料", "文具")));
		download(setting, R.id.PersonDownloadButton, "SELECT PersonName FROM comPerson ORDER BY PersonID", "張三", "李四");
		download(setting, R.id.CompanyDownloadButton, "SELECT ParamValue FROM comParams WHERE ParamName = 'CompName'", "測試公司");
		// showedToast checks every toast shown so far, not only the latest, since the later
		// downloads may raise others.
		assertTrue(ShadowToast.showedToast("下載成功"));
		assertEquals("機碼：DEVICE01", ((android.widget.TextView) setting.findViewById(R.id.SettingIMIE)).getText().toString());
	}

	@Test
	public void failedDownloadIsNotReportedComplete() throws Exception {
		Setting setting = TestSupport.launch(Setting.class, null);
		// Port 1 on the loopback address refuses connections, so the download fails.
		MSpeedSetting.setWSURL(setting, "http://127.0.0.1:1/MSpeedServices/MyProcessService.svc/basic");
		setting.findViewById(R.id.CompanyDownloadButton).performClick();
		waitFor(() -> ShadowToast.showedToast("下載失敗"));
		// Waiting for Setting's threads to end ensures that a completion toast posted late would
		// already be recorded before the next assert.
		TestSupport.waitForThreads(Setting.class);
		assertFalse(ShadowToast.showedToast("參數資料下載完成"));
	}

	@Test
	public void downloadWithoutPermissionIsRefused() throws Exception {
		// Signing in as "clerk" gives an account that holds the customer permission but not the
		// product one.
		MSpeedSetting.setAccount(TestSupport.context(), "clerk");
		MSpeedSetting.setPassword(TestSupport.context(), "c1");
		Setting setting = TestSupport.launch(Setting.class, null);
		setting.findViewById(R.id.ProductDownloadButton).performClick();
		assertEquals("無此權限", ShadowToast.getTextOfLatestToast());
		// the permission it holds still downloads
		download(setting, R.id.CustomerDownloadButton, "SELECT ID FROM comCustomer ORDER BY ID", "C1", "C2");
		// The refused product download wrote nothing.
		assertTrue(query("SELECT ProdID FROM comProduct").isEmpty());
	}

	@Test
	public void connectionTestWithTypedUrl() {
		// The stored URL is cleared, so the connection test can only use the typed one.
		MSpeedSetting.setWSURL(TestSupport.context(), "");
		Setting setting = TestSupport.launch(Setting.class, null);
		EditText url = (EditText) setting.findViewById(R.id.WebServiceURLEditText);
		url.setText("http://127.0.0.1:1/MSpeedServices/MyProcessService.svc/basic");
		setting.findViewById(R.id.TestConncet).performClick();
		assertEquals("連線失敗", ShadowToast.getTextOfLatestToast());

		// support.url() is the address of the running local service.
		url.setText(support.url());
		setting.findViewById(R.id.TestConncet).performClick();
		assertEquals("連線成功", ShadowToast.getTextOfLatestToast());
		// A successful test saves the typed URL into the settings.
		assertEquals(support.url(), MSpeedSetting.getWSURL(setting));
	}
}
