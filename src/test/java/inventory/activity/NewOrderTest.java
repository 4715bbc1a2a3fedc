/*
 * Walks the new-order flow. A customer is entered or picked on NewOrder, the new-order button
 * writes an ordBillMain row, and lines are added on OrderContent, whose totals and ordBillSub rows
 * are checked. The bill number is yyMMdd, then the salesman, then a three-digit serial. query
 * reads the local database directly, so each test checks what the screens saved as well as what
 * they show. The remaining tests cover refusals: unknown customers, vendors, incomplete lines and
 * the cap of 999 orders per salesman per day.
 */
package inventory.activity;

import static inventory.activity.TestSupport.text;
import static inventory.activity.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import inventory.model.MSpeedSetting;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New order, its customer, number, lines and totals. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {
	@Rule
	public TestSupport support = new TestSupport();
	/**
	 * Set once per test. substring(2) gives the yyMMdd prefix of bill numbers; for example,
	 * 20250131 gives 250131.
	 */
	private String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@Before
	public void setUp() throws Exception {
		// Signing in comes first, so new orders carry the signed-in salesman, which appears as
		// staff in both BillNO and SalesMan.
		support.signIn();
		support.download();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * With the field focused, the ENTER key-down triggers the customer lookup that fills the
	 * detail panel. Setting the text alone does not show the details.
	 */
	private static void enterCustomer(NewOrder screen, String id) {
		EditText field = (EditText) screen.findViewById(R.id.CustomerEditText);
		shadowOf(screen).setCurrentFocus(field);
		field.setText(id);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Fills product, price and quantity and presses Enter without checking the outcome. Callers
	 * assert the resulting toast or the saved rows.
	 */
	private static void addLine(OrderContent content, String product, String price, String quantity) {
		type(content, R.id.DocketContentCondition, product);
		type(content, R.id.OrderPriceEditText, price);
		type(content, R.id.DocketContentAmount, quantity);
		content.findViewById(R.id.EnterButton).performClick();
	}

	@Test
	public void orderForCustomerWithLinesAndTotals() throws Exception {
		NewOrder screen = TestSupport.launch(NewOrder.class, null);
		enterCustomer(screen, "C1");
		assertEquals("甲商行", text(screen, R.id.BusinessRowDetialName));
		screen.findViewById(R.id.NewOrderBtn).performClick();
		// The first order of the day for staff, for example 250131staff001.
		String billNo = today.substring(2) + "staff001";
		// The new main row starts with Flag 2 and with zero quantity and amount, before any line
		// exists.
		assertEquals(Arrays.asList("2|" + billNo + "|" + today + "|C1|staff|0|0"), query(
				"SELECT Flag||'|'||BillNO||'|'||BillDate||'|'||CustomerID||'|'||SalesMan||'|'||SumQty||'|'||SumBTaxAmt FROM ordBillMain"));
		OrderContent content = (OrderContent) TestSupport.follow(screen);

		// a typed line: the price cut to 4 decimals, a picked pre-in date, a remark
		type(content, R.id.DocketContentCondition, "P1");
		type(content, R.id.OrderPriceEditText, "12.500009");
		// The price field cuts the value to four decimals as it is typed, so 12.500009 becomes
		// 12.5000.
		assertEquals("12.5000", text(content, R.id.OrderPriceEditText));
		type(content, R.id.DocketContentAmount, "5");
		content.findViewById(R.id.PickDateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 0, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the picked date reach the screen before the line is entered.
		shadowOf(Looper.getMainLooper()).idle();
		type(content, R.id.OrderItemRemark, "急件");
		content.findViewById(R.id.EnterButton).performClick();
		// This field shows the summed quantity: 5 here, and 5 + 2 = 7 after the next line.
		assertEquals("5", text(content, R.id.DocketContentAllType));
		// 12.5 × 5 = 62.5, shown as 63.
		assertEquals("63", text(content, R.id.DocketContentAllAmount)); // 62.5 rounds half up

		// a line from the product search, which hands back id and price
		content.findViewById(R.id.SearchButton).performClick();
		ShadowActivity.IntentForResult search = shadowOf(content).getNextStartedActivityForResult();
		// The search result supplies both product id and price, so only the quantity is typed
		// afterwards.
		shadowOf(content).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent().putExtra("ProdID_Result", "P2").putExtra("ProdPrice_Result", "0.3"));
		type(content, R.id.DocketContentAmount, "2");
		content.findViewById(R.id.EnterButton).performClick();
		assertEquals("7", text(content, R.id.DocketContentAllType));
		// 62.5 + 0.3 × 2 = 63.1, shown as 63.
		assertEquals("63", text(content, R.id.DocketContentAllAmount)); // 63.1 rounds down

		// Rows are numbered from 1 in entry order, and names come from the downloaded products. A
		// line without a picked date gets today and an empty remark.
		assertEquals(Arrays.asList("1|P1|紅茶|12.5000|5|20250131|急件", "2|P2|原子筆|0.3|2|" + today + "|"),
				query("SELECT RowNO||'|'||ProdID||'|'||ProdName||'|'||sPrice||'|'||sQuantity||'|'||PreIndate||'|'||ItemRemark "
						+ "FROM ordBillSub WHERE BillNO = ? ORDER BY RowNO", billNo));
	}

	@Test
	public void customerFromSearchRefreshedFromService() throws Exception {
		NewOrder screen = TestSupport.launch(NewOrder.class, null);
		screen.findViewById(R.id.SearchButton).performClick();
		ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SearchBusiness.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(1, search.intent.getIntExtra("FLAG", 0));
		shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("searchResult", "C2"));
		assertEquals("C2", text(screen, R.id.CustomerEditText));
		assertEquals("乙百貨", text(screen, R.id.BusinessRowDetialName));

		// the office changes the customer; the refresh shows the new values
		String changed = TestSupport.DATA.replace("C2\t1\t乙\t乙百貨\t乙\t22222222\t\t\t\t張",
				"C2\t1\t乙\t乙百貨公司\t乙\t22222222\t02-2222\t\t\t陳");
		// Rewrites support.data with a new name, telephone and contact for C2, so the update
		// button's fetch returns different values than the first download.
		Files.write(support.data.toPath(), changed.getBytes(StandardCharsets.UTF_8));
		// The update button fetches the customer again, toasts on completion and redraws the
		// detail panel.
		screen.findViewById(R.id.UpdateOrderBtn).performClick();
		assertEquals("客戶資料更新完成", ShadowToast.getTextOfLatestToast());
		assertEquals("乙百貨公司", text(screen, R.id.BusinessRowDetialName));
		assertEquals("02-2222", text(screen, R.id.BusinessRowDetialTelephone1));
	}

	@Test
	public void unknownCustomersAndVendorsGetNoOrder() {
		NewOrder screen = TestSupport.launch(NewOrder.class, null);
		enterCustomer(screen, "C1");
		// C9 is not in the data. Even after C1 was shown, the panel is hidden and the name is
		// cleared.
		enterCustomer(screen, "C9");
		assertEquals("不存在此客戶", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.CustomerDetailPanel).getVisibility());
		assertEquals("", text(screen, R.id.BusinessRowDetialName));
		// The new-order button also refuses with its own toast and creates nothing.
		screen.findViewById(R.id.NewOrderBtn).performClick();
		assertEquals("找無此客戶", ShadowToast.getTextOfLatestToast());

		// a vendor shows its details but gets no order
		enterCustomer(screen, "V1");
		assertEquals("丙食品", text(screen, R.id.BusinessRowDetialName));
		// Resetting the toasts ensures that the next assertion sees a toast raised by the
		// following click, not the identical earlier one.
		ShadowToast.reset();
		screen.findViewById(R.id.NewOrderBtn).performClick();
		assertEquals("找無此客戶", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt, for C9 or for V1, wrote a row or started OrderContent.
		assertEquals(Collections.emptyList(), query("SELECT BillNO FROM ordBillMain"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void incompleteLinesAreRefused() throws Exception {
		NewOrder screen = TestSupport.launch(NewOrder.class, null);
		// Typed without ENTER, the new-order button still resolves C1 from the field's text.
		type(screen, R.id.CustomerEditText, "C1");
		screen.findViewById(R.id.NewOrderBtn).performClick();
		OrderContent content = (OrderContent) TestSupport.follow(screen);
		// Each case holds product, price, quantity and the expected toast. The cases are an empty
		// quantity, an empty price, an unknown product and a zero quantity, which is reported as
		// an unfilled field.
		String[][] cases = { { "P1", "20", "", "請輸入數量" }, { "P1", "", "1", "請輸入單價" },
				{ "P9", "20", "1", "不存在此產品" }, { "P1", "20", "0", "尚有欄位未輸入" } };
		for (String[] c : cases) {
			addLine(content, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(Collections.emptyList(), query("SELECT RowNO FROM ordBillSub"));
	}

	@Test
	public void serialCountsPerSalesmanUpTo999() {
		NewOrder screen = TestSupport.launch(NewOrder.class, null);
		type(screen, R.id.CustomerEditText, "C1");
		View newOrder = screen.findViewById(R.id.NewOrderBtn);
		// Creates staff's 001. Switching the account to clerk makes the next click clerk's 001,
		// because serials count per salesman.
		newOrder.performClick();
		MSpeedSetting.setAccount(screen, "clerk");
		newOrder.performClick();
		MSpeedSetting.setAccount(screen, "staff");
		// the button stays live while the screen closes, which fills the salesman's day quickly
		for (int i = 2; i <= 999; i++)
			newOrder.performClick();
		String day = today.substring(2);
		// Concatenates count, minimum and maximum into one string, for example 999 +
		// 250131staff001 + 250131staff999.
		String staff = "SELECT COUNT(*) || MIN(BillNO) || MAX(BillNO) FROM ordBillMain WHERE SalesMan = 'staff'";
		assertEquals(Arrays.asList("999" + day + "staff001" + day + "staff999"), query(staff));
		assertEquals(Arrays.asList(day + "clerk001"), query("SELECT BillNO FROM ordBillMain WHERE SalesMan = 'clerk'"));

		// The thousandth order is refused with a toast, and staff's count and range are unchanged.
		newOrder.performClick();
		assertEquals("已超過999筆單據", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("999" + day + "staff001" + day + "staff999"), query(staff));
	}
}
