/*
 * Robolectric tests for the stock query screens, SearchInventory and ProductDetailSearchInventory,
 * run against the web service that the TestSupport rule starts. Every test first signs in as
 * staff, who holds every permission. A test then supplies a barcode by typing it, by a scan result
 * or by a product picked in SearchProduct, or it opens the stock of one product from its detail
 * screen. The rows on screen are compared with the [stock] section of TestSupport.DATA. A worker
 * thread fills the list, so rows() first waits for the list's adapter to change.
 */
package inventory.activity;

import static inventory.activity.TestSupport.text;
import static inventory.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import inventory.model.MSpeedSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Stock query. */
@RunWith(RobolectricTestRunner.class)
public class StockQueryTest {
	@Rule
	public TestSupport support = new TestSupport();

	@Before
	public void setUp() throws Exception {
		support.signIn();
	}

	/**
	 * Both stock screens use this list id, so the same helper serves SearchInventory and the
	 * screen that ProductDetailSearchInventory opens.
	 */
	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.SearchInventoryListView);
	}

	/** Waits for the web service's rows to replace the list before; each as 倉庫/產品名稱/庫存量/產品條碼. */
	private static List<String> rows(Activity screen, ListAdapter before) throws Exception {
		ListView list = list(screen);
		// The adapter is compared by identity. With null, the wait ends on the first adapter set.
		// Passing the adapter of an earlier search makes the wait end only when a later search
		// replaces it.
		waitFor(() -> list.getAdapter() != before);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row view for each position, so no
			// row is read from a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.SearchAmountRowItemWareHouseName) + "/" + text(row, R.id.SearchAmountRowItemProdName)
					+ "/" + text(row, R.id.SearchAmountRowItemQuantity) + "/" + text(row, R.id.SearchAmountRowItemBarCode));
		}
		return rows;
	}

	@Test
	public void typedBarcodeListsStockPerWarehouse() throws Exception {
		SearchInventory screen = TestSupport.launch(SearchInventory.class, null);
		EditText barcode = (EditText) screen.findViewById(R.id.SearchInventoryBarCodeEditText);
		barcode.setText("bc001");
		screen.findViewById(R.id.EnterButton).performClick();
		// The stock rows W1/P1/30 and W2/P1/5 become 北倉/紅茶/30/BC001 and 南倉/紅茶/5/BC001, in the
		// order of DATA. The lower-case input still finds them, and the field is empty again after
		// the search.
		assertEquals(Arrays.asList("北倉/紅茶/30/BC001", "南倉/紅茶/5/BC001"), rows(screen, null));
		assertEquals("", barcode.getText().toString());
	}

	@Test
	public void emptyBarcodeNoStockOrFailedCall() throws Exception {
		SearchInventory screen = TestSupport.launch(SearchInventory.class, null);
		screen.findViewById(R.id.EnterButton).performClick();
		assertEquals("請輸入條碼", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.SearchInventoryBarCodeEditText)).setText("BC003");
		screen.findViewById(R.id.EnterButton).performClick();
		// BC003 belongs to P3, which has no stock row, so the list gets an empty adapter and the
		// no-stock toast appears.
		assertEquals(Arrays.asList(), rows(screen, null));
		assertEquals("無搜尋到庫存資料", ShadowToast.getTextOfLatestToast());

		// a call that fails is reported, not shown as a download without stock
		ShadowToast.reset();
		// The URL now points at port 1 on the loopback address, so the worker's call cannot reach
		// the service.
		MSpeedSetting.setWSURL(screen, "http://127.0.0.1:1/MSpeedServices/MyProcessService.svc/basic");
		((EditText) screen.findViewById(R.id.SearchInventoryBarCodeEditText)).setText("BC001");
		screen.findViewById(R.id.EnterButton).performClick();
		waitFor(() -> ShadowToast.showedToast("下載失敗"));
		// The test waits for the worker to end, so a success toast shown after the failure toast
		// would already be recorded when it is checked.
		TestSupport.waitForThreads(SearchInventory.class);
		assertFalse(ShadowToast.showedToast("庫存資料下載完成"));
	}

	@Test
	public void scannedOrPickedBarcode() throws Exception {
		// The master tables are filled because SearchProduct lists its products from the local
		// database.
		support.download();
		SearchInventory screen = TestSupport.launch(SearchInventory.class, null);
		EditText barcode = (EditText) screen.findViewById(R.id.SearchInventoryBarCodeEditText);
		screen.findViewById(R.id.SearchInventoryScanButton).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// Request code 1 marks a scan and request code 0 marks a product pick, and the screen
		// tells the two results apart by these codes.
		assertEquals(1, scan.requestCode);
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BC002"));
		assertEquals(Arrays.asList("北倉/原子筆/12/BC002"), rows(screen, null));

		// a product picked in SearchProduct, which hands back its barcode
		ListAdapter scanned = list(screen).getAdapter();
		screen.findViewById(R.id.SearchButton).performClick();
		assertEquals(0, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
		SearchProduct products = (SearchProduct) TestSupport.follow(screen);
		assertTrue(products.getIntent().getBooleanExtra("IS_GET_RESULT", false));
		ListView list = (ListView) products.findViewById(R.id.ProductListView);
		// Row 0 is P1, whose barcode BC001 is handed back in the result intent that is delivered
		// next.
		list.getAdapter().getView(0, null, list).findViewById(R.id.SelectButton).performClick();
		shadowOf(screen).receiveResult(products.getIntent(), Activity.RESULT_OK, shadowOf(products).getResultIntent());
		assertEquals("BC001", barcode.getText().toString());
		assertEquals(Arrays.asList("北倉/紅茶/30/BC001", "南倉/紅茶/5/BC001"), rows(screen, scanned));
	}

	@Test
	public void productDetailListsStockOfItsId() throws Exception {
		support.download();
		SearchProduct products = TestSupport.launch(SearchProduct.class, new Bundle());
		ListView list = (ListView) products.findViewById(R.id.ProductListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = TestSupport.follow(products);
		detail.findViewById(R.id.InventorySearchButton).performClick();
		Activity stock = TestSupport.follow(detail);
		// The detail screen passes the product id and not a barcode. The stock shown is still both
		// warehouses of P1.
		assertEquals("P1", stock.getIntent().getStringExtra("product_id"));
		assertEquals(Arrays.asList("北倉/紅茶/30/BC001", "南倉/紅茶/5/BC001"), rows(stock, null));
	}

	@Test
	public void withoutStockPermissionTheScreenCloses() {
		// The account nobody has an empty permissions column in DATA.
		MSpeedSetting.setAccount(TestSupport.context(), "nobody");
		MSpeedSetting.setPassword(TestSupport.context(), "n1");
		assertTrue(TestSupport.launch(SearchInventory.class, null).isFinishing());
		assertEquals("No authority", ShadowToast.getTextOfLatestToast());

		// nor does the stock of one product download
		Bundle extras = new Bundle();
		extras.putString(ProductDetailSearchInventory.PRODUCT_ID, "P1");
		Activity stock = TestSupport.launch(ProductDetailSearchInventory.class, extras);
		assertTrue(stock.isFinishing());
		assertEquals("沒有存取權限", ShadowToast.getTextOfLatestToast());
		// The list is absent because the screen finishes before it sets its layout.
		assertNull(stock.findViewById(R.id.SearchInventoryListView));
	}
}
