/*
 * Tests for UploadDocket's upload and clear buttons. setUp signs in, downloads the master tables,
 * and creates two customer dockets and one order through their entry screens, checking that they
 * are stored locally. Each test then presses buttons and checks three things: the local header and
 * line tables, the toast, and the files the web service wrote into the uploads folder. An upload
 * sends only its own kind, either dockets or orders, and empties only that kind's tables. Without
 * permission the tables keep everything and nothing is written to the folder.
 */
package inventory.activity;

import static inventory.activity.TestSupport.query;
import static inventory.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import inventory.model.MSpeedSetting;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Uploading and clearing all dockets and all orders. */
@RunWith(RobolectricTestRunner.class)
public class UploadDocketTest {
	@Rule
	public TestSupport support = new TestSupport();
	/**
	 * Each holds two list strings, one for the header table and one for the line table. For
	 * example, dockets D1 and D2 with one line each give "[D1, D2] [D1, D2]".
	 */
	private String first, second, order, allDockets, allOrders;

	@Before
	public void setUp() throws Exception {
		support.signIn();
		// The entry screens look customers and products up in the local tables, so those tables
		// must be filled first.
		support.download();
		first = docket("C1", "P1", "2");
		second = docket("C2", "P2", "3");
		order = order("C1", "P3", "4", "45");
		allDockets = "[" + first + ", " + second + "] [" + first + ", " + second + "]";
		allOrders = "[" + order + "] [" + order + "]";
		assertEquals(allDockets, dockets());
		assertEquals(allOrders, orders());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A customer docket with one line, through NewDocket and DocketContent; its id. */
	private static String docket(String customer, String product, String amount) throws Exception {
		NewDocket start = TestSupport.launch(NewDocket.class, null);
		type(start, R.id.DocketCondition, customer);
		// DocketButton3 opens the count screen for the customer typed above.
		start.findViewById(R.id.DocketButton3).performClick();
		DocketContent count = (DocketContent) TestSupport.follow(start);
		type(count, R.id.DocketContentCondition, product);
		type(count, R.id.DocketContentAmount, amount);
		count.findViewById(R.id.EnterButton).performClick();
		// The id is the DocketID extra that NewDocket put into the intent that started
		// DocketContent.
		return count.getIntent().getStringExtra("DocketID");
	}

	/** An order with one line, through NewOrder and OrderContent; its bill number. */
	private static String order(String customer, String product, String quantity, String price) throws Exception {
		NewOrder start = TestSupport.launch(NewOrder.class, null);
		type(start, R.id.CustomerEditText, customer);
		start.findViewById(R.id.NewOrderBtn).performClick();
		OrderContent content = (OrderContent) TestSupport.follow(start);
		type(content, R.id.DocketContentCondition, product);
		type(content, R.id.DocketContentAmount, quantity);
		type(content, R.id.OrderPriceEditText, price);
		content.findViewById(R.id.EnterButton).performClick();
		// The order's bill number travels under the same DocketID key.
		return content.getIntent().getStringExtra("DocketID");
	}

	/** The docket ids in Docket, then in DocketData. */
	private static String dockets() {
		// Ordering by rowid keeps the order of insertion, so first comes before second. The order
		// queries need no ordering because they hold a single order.
		return query("SELECT ID FROM Docket ORDER BY rowid") + " "
				+ query("SELECT DocketID FROM DocketData ORDER BY rowid");
	}

	private static String orders() {
		return query("SELECT BillNO FROM ordBillMain") + " " + query("SELECT BillNO FROM ordBillSub");
	}

	/** Clicks an upload button and waits for its worker thread to close the progress dialog. */
	private static void upload(UploadDocket screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		// The progress dialog is captured right after the click, because its worker closes it
		// later. When it has closed, the toast and the table changes can be checked.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void uploadsAllDocketsThenAllOrders() throws Exception {
		UploadDocket screen = TestSupport.launch(UploadDocket.class, null);
		upload(screen, R.id.UploadButton1);
		assertEquals("上傳成功", ShadowToast.getTextOfLatestToast());
		// UploadButton1 sends the dockets only, so the orders stay in the local tables.
		assertEquals("[] []", dockets());
		assertEquals(allOrders, orders());
		List<String> files = support.uploaded();
		assertEquals(1, files.size());
		String upload = files.get(0);
		// The (?s) flag lets . match line breaks. The pattern requires the two dockets' headers in
		// creation order inside the Docket element.
		assertTrue(upload, upload.matches("(?s).*<Docket><NewDataSet><Table><ID>" + first + "</ID>.*<Table><ID>"
				+ second + "</ID>.*</Docket>.*"));
		assertTrue(upload, upload.contains("<DocketID>" + first + "</DocketID><BarCode>BC001</BarCode><ProdID>P1</ProdID>"));
		assertTrue(upload, upload.contains("<DocketID>" + second + "</DocketID><BarCode>BC002</BarCode><ProdID>P2</ProdID>"));

		upload(screen, R.id.UploadOrderButton);
		assertEquals("上傳成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[] []", orders());
		files = support.uploaded();
		assertEquals(2, files.size());
		// The order of the files in the folder is not defined, so the order upload is found by its
		// Order element.
		upload = files.get(0).contains("<Order>") ? files.get(0) : files.get(1);
		assertTrue(upload, upload.matches("(?s).*<Order><NewDataSet><Table>.*<BillNO>" + order
				+ "</BillNO>.*<CustomerID>C1</CustomerID>.*</Order>.*"));
		assertTrue(upload, upload.matches("(?s).*<OrderData>.*<BillNO>" + order + "</BillNO><RowNO>1</RowNO>"
				+ "<ProdID>P3</ProdID><ProdName>筆記本</ProdName><sPrice>45</sPrice><sQuantity>4</sQuantity>.*"));
	}

	@Test
	public void uploadsWithoutPermissionKeepEverything() throws Exception {
		// holds the stock-query permission 庫存, not 單據 or 訂購
		MSpeedSetting.setAccount(TestSupport.context(), "clerk");
		MSpeedSetting.setPassword(TestSupport.context(), "c1");
		UploadDocket screen = TestSupport.launch(UploadDocket.class, null);
		upload(screen, R.id.UploadButton1);
		assertEquals("No authority", ShadowToast.getTextOfLatestToast());
		upload(screen, R.id.UploadOrderButton);
		// The order button's toast is not checked. The test checks only that nothing left the
		// device.
		assertEquals(allDockets, dockets());
		assertEquals(allOrders, orders());
		assertTrue(support.uploaded().isEmpty());
	}

	@Test
	public void clearsEachAfterConfirmation() throws Exception {
		UploadDocket screen = TestSupport.launch(UploadDocket.class, null);
		screen.findViewById(R.id.UploadButton2).performClick();
		// Declining keeps every docket, while confirming below clears the dockets but leaves the
		// orders.
		TestSupport.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(allDockets, dockets());
		screen.findViewById(R.id.UploadButton2).performClick();
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[] []", dockets());
		assertEquals(allOrders, orders());

		screen.findViewById(R.id.ClearOrderButton).performClick();
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[] []", orders());
		assertTrue(support.uploaded().isEmpty());
	}
}
