/*
 * Builds three orders through NewOrder and OrderContent, then checks OrderList. The tests cover
 * its rows, the item click to the detail screen, the long-press items (FIRST opens OrderContent
 * for the order, FIRST + 1 deletes it) and the checkbox-driven bulk delete and upload. ORDERS and
 * LINES read both local tables sorted by bill number, so the expected lists do not depend on
 * insertion order.
 */
package inventory.activity;

import static inventory.activity.TestSupport.query;
import static inventory.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order list, its long-press menu and the checked orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	private static final String ORDERS = "SELECT BillNO FROM ordBillMain ORDER BY 1";
	private static final String LINES = "SELECT BillNO||'|'||ProdID FROM ordBillSub ORDER BY 1";
	@Rule
	public TestSupport support = new TestSupport();
	/**
	 * The yyMMdd date plus the salesman; appending 001 to 003 gives the three bill numbers.
	 */
	private String day = new SimpleDateFormat("yyMMdd").format(new Date()) + "staff";
	private OrderList screen;
	private ListView list;

	/** Orders 001 (C1, P1), 002 (C2, P2) and 003 (C1, P3), and the list. */
	@Before
	public void setUp() throws Exception {
		support.signIn();
		support.download();
		String[][] orders = { { "C1", "P1", "20", "1" }, { "C2", "P2", "10", "2" }, { "C1", "P3", "45", "1" } };
		for (String[] o : orders) {
			NewOrder order = TestSupport.launch(NewOrder.class, null);
			((TextView) order.findViewById(R.id.CustomerEditText)).setText(o[0]);
			order.findViewById(R.id.NewOrderBtn).performClick();
			Activity content = TestSupport.follow(order);
			((TextView) content.findViewById(R.id.DocketContentCondition)).setText(o[1]);
			((TextView) content.findViewById(R.id.OrderPriceEditText)).setText(o[2]);
			((TextView) content.findViewById(R.id.DocketContentAmount)).setText(o[3]);
			content.findViewById(R.id.EnterButton).performClick();
		}
		screen = TestSupport.launch(OrderList.class, null);
		list = (ListView) screen.findViewById(R.id.DocketListView);
	}

	private View row(int position) {
		// Each call inflates a fresh row view with no convertView. tick therefore has an effect
		// only through state that outlives the view, which the delete and upload steps depend on.
		return list.getAdapter().getView(position, null, list);
	}

	private String cell(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private void tick(int position) {
		((CheckBox) row(position).findViewById(R.id.OrderCheckBox)).setChecked(true);
	}

	@Test
	public void listAndLongPressMenu() throws Exception {
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(day + "002", cell(1, R.id.OrderBillNO));
		assertEquals("乙百貨", cell(1, R.id.OrderCustomerName));
		assertEquals("staff", cell(1, R.id.OrderSalesManID));
		assertEquals("測試員", cell(1, R.id.OrderSalesManName));

		// An item click opens DetailOrderList with that row's bill number as DocketID.
		list.performItemClick(row(1), 1, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailOrderList.class.getName(), detail.getComponent().getClassName());
		assertEquals(day + "002", detail.getStringExtra("DocketID"));

		TestSupport.longPressMenu(screen, list, 0, Menu.FIRST);
		Intent more = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderContent.class.getName(), more.getComponent().getClassName());
		assertEquals(day + "001", more.getStringExtra("DocketID"));

		// FIRST + 1 deletes order 001 together with its line, and the list shrinks to 2.
		TestSupport.longPressMenu(screen, list, 0, Menu.FIRST + 1);
		assertEquals(Arrays.asList(day + "002", day + "003"), query(ORDERS));
		assertEquals(Arrays.asList(day + "002|P2", day + "003|P3"), query(LINES));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void checkedOrdersAreDeletedAndUploaded() throws Exception {
		screen.findViewById(R.id.DeleteOrderBtn).performClick();
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Even after confirmation, deleting with nothing ticked only reports that there is nothing
		// to delete.
		assertEquals("沒有任何要刪除的資料", ShadowToast.getTextOfLatestToast());
		// Ticks position 1 only, which is order 002, so 001 and 003 survive.
		tick(1);
		screen.findViewById(R.id.DeleteOrderBtn).performClick();
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(day + "001", day + "003"), query(ORDERS));
		assertEquals(Arrays.asList(day + "001|P1", day + "003|P3"), query(LINES));

		screen.findViewById(R.id.UploadOrderBtn).performClick();
		// An upload with nothing ticked is refused with a toast.
		waitFor(() -> "無選取任何資料".equals(ShadowToast.getTextOfLatestToast()));
		tick(0);
		// After the deletion, positions 0 and 1 hold 001 and 003.
		tick(1);
		screen.findViewById(R.id.UploadOrderBtn).performClick();
		waitFor(() -> "上傳成功".equals(ShadowToast.getTextOfLatestToast()));
		// Both ticked orders go in one upload that leaves out P2. After it, both tables and the
		// list are empty.
		assertEquals(1, support.uploaded().size());
		String xml = support.uploaded().get(0);
		assertTrue(xml, xml.contains("<BillNO>" + day + "001</BillNO>") && xml.contains("<BillNO>" + day + "003</BillNO>"));
		assertTrue(xml, xml.contains("<ProdID>P1</ProdID>") && xml.contains("<ProdID>P3</ProdID>") && !xml.contains("P2"));
		assertEquals(Collections.emptyList(), query(ORDERS));
		assertEquals(Collections.emptyList(), query(LINES));
		assertEquals(0, list.getAdapter().getCount());
	}
}
