/*
 * Covers DetailOrderList for one order that setUp builds through NewOrder and OrderContent. The
 * tests cover header and totals, the row long-press menu (item 2 opens the edit dialog, item 3
 * deletes), adding lines through OrderContent including a barcode scan, upload with its permission
 * check, and deletion after confirmation. lines() reads ordBillSub for the bill, joining each
 * row's fields with '|' in RowNO order, so assertions compare saved data directly.
 */
package inventory.activity;

import static inventory.activity.TestSupport.text;
import static inventory.activity.TestSupport.query;
import static inventory.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import inventory.model.MSpeedSetting;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An order's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	@Rule
	public TestSupport support = new TestSupport();
	private String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
	/**
	 * The first order of the day for staff, matching the order that setUp creates.
	 */
	private String billNo = today.substring(2) + "staff001";
	private DetailOrderList detail;

	/** An order for C1 with 2 × 20 of P1 and 3 × 10 of P2, open on its detail screen. */
	@Before
	public void setUp() throws Exception {
		support.signIn();
		support.download();
		NewOrder screen = TestSupport.launch(NewOrder.class, null);
		type(screen, R.id.CustomerEditText, "C1");
		screen.findViewById(R.id.NewOrderBtn).performClick();
		Activity content = TestSupport.follow(screen);
		addLine(content, "P1", "20", "2");
		addLine(content, "P2", "10", "3");
		Bundle extras = new Bundle();
		extras.putString("DocketID", billNo);
		// Opens the detail screen directly with the bill number as DocketID, not through the order
		// list.
		detail = TestSupport.launch(DetailOrderList.class, extras);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static void addLine(Activity content, String product, String price, String quantity) {
		type(content, R.id.DocketContentCondition, product);
		type(content, R.id.OrderPriceEditText, price);
		type(content, R.id.DocketContentAmount, quantity);
		content.findViewById(R.id.EnterButton).performClick();
	}

	private ListView list() {
		return (ListView) detail.findViewById(R.id.DocketDetailView);
	}

	private static TextView field(AlertDialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	/** The edit dialog of a row, from its long-press menu, with price and quantity typed. */
	private AlertDialog edit(int position, String price, String quantity) {
		// Menu item 2 of the row's long-press menu opens the edit dialog. The fields are filled
		// but not yet confirmed, so callers can change more before clicking.
		TestSupport.longPressMenu(detail, list(), position, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		field(dialog, R.id.EditOrderPriceEditText).setText(price);
		field(dialog, R.id.EditOrderQuantity).setText(quantity);
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		// Idling after the click lets posted callbacks, such as the list refresh, run before the
		// assertions.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> lines() {
		return query("SELECT RowNO||'|'||ProdID||'|'||sPrice||'|'||sQuantity||'|'||PreIndate||'|'||ItemRemark "
				+ "FROM ordBillSub WHERE BillNO = ? ORDER BY RowNO", billNo);
	}

	@Test
	public void editAndDeleteLines() {
		assertEquals("甲商行", text(detail, R.id.OrderDetailCustomerName));
		// 2 × 20 + 3 × 10 = 70.
		assertEquals("70", text(detail, R.id.DocketContentAllAmount));

		AlertDialog dialog = edit(0, "25", "4");
		// The date field is prefilled with the row's stored pre-in date, which here is today from
		// the entry.
		assertEquals(today, field(dialog, R.id.EditOrderPreIndate).getText().toString()); // the row's own
		// The memo contains a single quote and must be saved verbatim.
		field(dialog, R.id.MemoEditText).setText("改'期");
		dialog.findViewById(R.id.EditPreInDateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is 0-based, so 1 is February and the saved date is 20250228.
		picker.updateDate(2025, 1, 28);
		click(picker, AlertDialog.BUTTON_POSITIVE);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("1|P1|25|4|20250228|改'期", "2|P2|10|3|" + today + "|"), lines());
		assertEquals("7", text(detail, R.id.DocketContentAllType));
		// The quantity is 4 + 3 = 7, and the amount is 25 × 4 + 10 × 3 = 130.
		assertEquals("130", text(detail, R.id.DocketContentAllAmount));

		// A zero price, a zero quantity and an empty quantity are each refused with their own
		// toast, and the second row stays unchanged.
		String[][] refused = { { "0", "5", "價格請輸入大於0" }, { "12", "0", "數量請輸入大於0" }, { "12", "", "尚有欄位未輸入" } };
		for (String[] r : refused) {
			click(edit(1, r[0], r[1]), AlertDialog.BUTTON_POSITIVE);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("2|P2|10|3|" + today + "|", lines().get(1));
		// an emptied date is saved empty
		dialog = edit(1, "12", "5");
		// Clearing the date saves an empty PreIndate, not today.
		field(dialog, R.id.EditOrderPreIndate).setText("");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("2|P2|12|5||", lines().get(1));

		// Menu item 3 deletes the first row. The remaining row keeps RowNO 2, so rows are not
		// renumbered, and the total becomes 12 × 5 = 60.
		TestSupport.longPressMenu(detail, list(), 0, 3);
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("2|P2|12|5||"), lines());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("60", text(detail, R.id.DocketContentAllAmount));
	}

	@Test
	public void addLinesThenBackToDetail() throws Exception {
		detail.findViewById(R.id.AddOrderButton).performClick();
		// The add button closes the detail screen and opens OrderContent for the same bill.
		assertTrue(detail.isFinishing());
		OrderContent content = (OrderContent) TestSupport.follow(detail);
		content.findViewById(R.id.DocketContentButton3).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(content).getNextStartedActivityForResult();
		// This button starts a ZXing scan for a result. Returning bc003 adds product P3, whose
		// barcode it is.
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(content).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "bc003"));
		type(content, R.id.OrderPriceEditText, "45");
		type(content, R.id.DocketContentAmount, "1");
		content.findViewById(R.id.EnterButton).performClick();
		assertEquals("3|P3|45|1|" + today + "|", lines().get(2));
		// a barcode typed in lower case
		addLine(content, "bc002", "10", "1");
		// New lines take the next row numbers, 3 and 4, after the existing two.
		assertEquals("4|P2|10|1|" + today + "|", lines().get(3));

		content.onBackPressed();
		// Going back asks for confirmation, and confirming returns to a new detail screen.
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		detail = (DetailOrderList) TestSupport.follow(content);
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("7", text(detail, R.id.DocketContentAllType));
		// The quantity is 2 + 3 + 1 + 1 = 7, and the amount is 40 + 30 + 45 + 10 = 125.
		assertEquals("125", text(detail, R.id.DocketContentAllAmount));
	}

	@Test
	public void uploadNeedsPermissionAndRemovesTheOrderOnlyOnSuccess() throws Exception {
		// Unknown credentials make the upload refuse with a toast. The outcome is polled with
		// waitFor, and the order stays while nothing is uploaded.
		MSpeedSetting.setAccount(detail, "nobody");
		MSpeedSetting.setPassword(detail, "n1");
		detail.findViewById(R.id.UploadButton).performClick();
		waitFor(() -> "沒有權限".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		assertEquals(2, lines().size());
		assertEquals(Collections.emptyList(), support.uploaded());

		// Restores the signed-in account, so the second upload is accepted.
		support.signIn();
		detail.findViewById(R.id.UploadButton).performClick();
		waitFor(() -> detail.isFinishing() && "上傳成功".equals(ShadowToast.getTextOfLatestToast()));
		// The header travels under Order and the lines under OrderData, each in NewDataSet/Table.
		// After success, both local tables are empty for the bill.
		String xml = support.uploaded().get(0);
		assertTrue(xml, xml.contains("<Order><NewDataSet><Table><Flag>2</Flag><BillNO>" + billNo + "</BillNO>")
				&& xml.contains("<CustomerID>C1</CustomerID><SalesMan>staff</SalesMan><SumQty>5</SumQty><SumBTaxAmt>70</SumBTaxAmt>"));
		assertTrue(xml, xml.contains("<OrderData><NewDataSet><Table><Flag>2</Flag><BillNO>" + billNo
				+ "</BillNO><RowNO>1</RowNO><ProdID>P1</ProdID><ProdName>紅茶</ProdName><sPrice>20</sPrice><sQuantity>2</sQuantity>"));
		assertTrue(xml, xml.contains("<RowNO>2</RowNO><ProdID>P2</ProdID>"));
		assertEquals(Collections.emptyList(), query("SELECT BillNO FROM ordBillMain"));
		assertEquals(Collections.emptyList(), lines());
	}

	@Test
	public void deleteAsksFirst() {
		detail.findViewById(R.id.DeleteButton).performClick();
		// Declining keeps both the screen and the rows. Confirming finishes the screen and removes
		// the main row and its lines.
		TestSupport.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(detail.isFinishing());
		assertEquals(2, lines().size());

		detail.findViewById(R.id.DeleteButton).performClick();
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
		assertEquals(Collections.emptyList(), query("SELECT BillNO FROM ordBillMain"));
		assertEquals(Collections.emptyList(), lines());
	}
}
