/*
 * Runs the docket list screen. Dockets are first created through NewDocket and DocketContent.
 * DocketList is then launched to check its rows and what the item click, long-press menu, check
 * boxes and the upload and delete buttons do. Each row is read by building a fresh adapter view.
 * State is checked in the Docket and DocketData tables and in the requests the support rule
 * records.
 */
package inventory.activity;

import static inventory.activity.TestSupport.text;
import static inventory.activity.TestSupport.query;
import static inventory.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The list of dockets. */
@RunWith(RobolectricTestRunner.class)
public class DocketListTest {
	@Rule
	public TestSupport support = new TestSupport();

	@Before
	public void setUp() throws Exception {
		support.signIn();
		support.download();
	}

	/** A customer docket with one line counted, through NewDocket and DocketContent; its id. */
	private static String docket(String customer, String memo, String product) throws Exception {
		NewDocket start = TestSupport.launch(NewDocket.class, null);
		((EditText) start.findViewById(R.id.DocketCondition)).setText(customer);
		((EditText) start.findViewById(R.id.OrderItemRemark)).setText(memo);
		start.findViewById(R.id.DocketButton3).performClick();
		enter((DocketContent) TestSupport.follow(start), product, "1");
		// Ordering by rowid DESC picks the docket inserted last, which is the one this call just
		// made.
		return query("SELECT ID FROM Docket ORDER BY rowid DESC").get(0);
	}

	private static void enter(DocketContent count, String code, String amount) {
		((EditText) count.findViewById(R.id.DocketContentCondition)).setText(code);
		((EditText) count.findViewById(R.id.DocketContentAmount)).setText(amount);
		count.findViewById(R.id.EnterButton).performClick();
	}

	private static ListView list(DocketList screen) {
		return (ListView) screen.findViewById(R.id.DocketListView);
	}

	/**
	 * Each call inflates a new row with a null convertView, so two calls never return the same
	 * view.
	 */
	private static View row(DocketList screen, int position) {
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	/** Each row on screen: number, customer and memo. */
	private static List<String> shown(DocketList screen) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			View row = row(screen, i);
			rows.add(text(row, R.id.DocketRowItemNumber) + " " + text(row, R.id.DocketRowItemClassID) + " "
					+ text(row, R.id.DocketMemo));
		}
		return rows;
	}

	private static void tick(DocketList screen, int position) {
		// The click goes to a freshly built row, so the later button presses see the tick only if
		// the click reaches state the adapter keeps.
		row(screen, position).findViewById(R.id.OrderCheckBox).performClick();
	}

	@Test
	public void listMemoRefillAndDelete() throws Exception {
		String first = docket("C1", "早班", "P1");
		String second = docket("C2", "", "P2");
		DocketList screen = TestSupport.launch(DocketList.class, null);
		assertEquals(Arrays.asList(first + " C1 早班", second + " C2 "), shown(screen));
		View row = row(screen, 0);
		// The row also shows the class, the signed-in account staff as updator, and the device
		// identity DEVICE01.
		assertEquals("客戶", text(row, R.id.DocketRowItemClass));
		assertEquals("staff", text(row, R.id.DocketRowItemUpdator));
		assertEquals("DEVICE01", text(row, R.id.DocketRowItemPDAIdentity));
		// An item click opens DetailDocketList with the docket id as an extra.
		list(screen).performItemClick(row, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailDocketList.class.getName(), open.getComponent().getClassName());
		assertEquals(first, open.getStringExtra("DocketID"));

		// Long-press item 4 opens the memo dialog, prefilled with the stored memo.
		TestSupport.longPressMenu(screen, list(screen), 0, 4);
		EditText memo = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.MemoEditText);
		assertEquals("早班", memo.getText().toString());
		// The apostrophe checks that the memo is stored and shown exactly as typed.
		memo.setText("晚班 O'Neil");
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("晚班 O'Neil", ""), query("SELECT MEMO FROM Docket ORDER BY rowid"));
		assertEquals(Arrays.asList(first + " C1 晚班 O'Neil", second + " C2 "), shown(screen));

		// 補單: more items for the first docket
		TestSupport.longPressMenu(screen, list(screen), 0, 2);
		// peekNextStartedActivity leaves the intent queued, so follow can still build the
		// DocketContent it names.
		Intent refill = shadowOf(screen).peekNextStartedActivity();
		assertEquals(first, refill.getStringExtra("DocketID"));
		DocketContent count = (DocketContent) TestSupport.follow(screen);
		enter(count, "P3", "4");
		// The refill appends RowNO 2 to the first docket instead of starting a new one.
		assertEquals(Arrays.asList("1 P1 1", "2 P3 4"),
				query("SELECT RowNO || ' ' || ProdID || ' ' || Count FROM DocketData WHERE DocketID = ? ORDER BY RowNO", first));

		// Item 3 deletes the docket together with its lines, and the list refreshes to the
		// remaining docket.
		TestSupport.longPressMenu(screen, list(screen), 0, 3);
		assertEquals(Arrays.asList(second + " C2 "), shown(screen));
		assertEquals(Arrays.asList(second), query("SELECT DISTINCT DocketID FROM DocketData"));
	}

	@Test
	public void uploadAndDeleteTheCheckedDockets() throws Exception {
		String first = docket("C1", "", "P1");
		String second = docket("C2", "", "P2");
		String third = docket("C1", "", "P3");
		DocketList screen = TestSupport.launch(DocketList.class, null);

		// nothing checked: nothing goes
		screen.findViewById(R.id.DeleteOrderBtn).performClick();
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("沒有任何要刪除的資料", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.UploadOrderBtn).performClick();
		// The refusal toast arrives asynchronously, so it is polled; all three dockets remain.
		waitFor(() -> "無選取任何資料".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, query("SELECT ID FROM Docket").size());

		// Positions 0 and 2 are first and third, since the list shows dockets in creation order.
		tick(screen, 0);
		tick(screen, 2);
		screen.findViewById(R.id.UploadOrderBtn).performClick();
		// Both checked dockets go out in one request and are removed, so the list shrinks to the
		// unchecked second.
		waitFor(() -> query("SELECT ID FROM Docket").equals(Arrays.asList(second)));
		waitFor(() -> list(screen).getAdapter().getCount() == 1);
		assertEquals(1, support.uploaded().size());
		String upload = support.uploaded().get(0);
		assertTrue(upload, upload.contains("<ID>" + first + "</ID>") && upload.contains("<ID>" + third + "</ID>"));
		assertTrue(upload, upload.contains("<ProdID>P1</ProdID>") && upload.contains("<ProdID>P3</ProdID>"));
		assertFalse(upload, upload.contains(second) || upload.contains("<ProdID>P2</ProdID>"));
		assertEquals(Arrays.asList(second), query("SELECT DISTINCT DocketID FROM DocketData"));

		// After the upload only second is listed, so position 0 now refers to it.
		tick(screen, 0);
		screen.findViewById(R.id.DeleteOrderBtn).performClick();
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(query("SELECT ID FROM Docket").isEmpty());
		assertTrue(query("SELECT ID FROM DocketData").isEmpty());
		assertEquals(0, list(screen).getAdapter().getCount());
		// Deleting sends nothing: the upload count stays at one.
		assertEquals(1, support.uploaded().size());
	}
}
