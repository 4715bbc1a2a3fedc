/*
 * Runs the docket detail screen end to end. Each test signs in, downloads reference data and
 * counts a docket through NewDocket and DocketContent. It then edits, deletes or uploads that
 * docket from DetailDocketList. Results are checked in the DocketData table, in the rows the list
 * adapter builds, and in the upload requests the support rule records. The docket field holds the
 * id made by the latest count call, and counts() and the upload assertions read it.
 */
package inventory.activity;

import static inventory.activity.TestSupport.query;
import static inventory.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import inventory.model.MSpeedSetting;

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

/** The detail list of one docket. */
@RunWith(RobolectricTestRunner.class)
public class DocketDetailTest {
	@Rule
	public TestSupport support = new TestSupport();
	private String docket;

	@Before
	public void setUp() throws Exception {
		support.signIn();
		support.download();
	}

	/** A customer docket counted in DocketContent (code, amount, ...), left by back and 確定. */
	private DetailDocketList count(String customer, String... items) throws Exception {
		// DocketButton3 starts counting for the customer typed into DocketCondition, and follow
		// gives the DocketContent screen that the click started.
		NewDocket start = TestSupport.launch(NewDocket.class, null);
		((EditText) start.findViewById(R.id.DocketCondition)).setText(customer);
		start.findViewById(R.id.DocketButton3).performClick();
		DocketContent count = (DocketContent) TestSupport.follow(start);
		enter(count, items);
		// Leaving the count asks for confirmation. The positive button ends it and opens
		// DetailDocketList with the docket id as an extra.
		count.onBackPressed();
		assertEquals("確定要結束盤點嗎", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		DetailDocketList detail = (DetailDocketList) TestSupport.follow(count);
		docket = detail.getIntent().getStringExtra("DocketID");
		return detail;
	}

	private static void enter(DocketContent count, String... items) {
		// items holds code and amount pairs, so an odd count throws ArrayIndexOutOfBoundsException
		// on the missing amount. Each pair is one EnterButton press.
		for (int i = 0; i < items.length; i += 2) {
			((EditText) count.findViewById(R.id.DocketContentCondition)).setText(items[i]);
			((EditText) count.findViewById(R.id.DocketContentAmount)).setText(items[i + 1]);
			count.findViewById(R.id.EnterButton).performClick();
		}
	}

	/** The lines (product id and amount) in DocketData and on screen. */
	private void assertLines(DetailDocketList detail, String... lines) {
		// The database lines are ordered by RowNO and the screen lines by adapter position, so
		// both must list the lines in the same order.
		assertEquals(Arrays.asList(lines), counts());
		ListView list = (ListView) detail.findViewById(R.id.DocketDetailView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row, so it reads what the adapter
			// shows without a laid-out ListView.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.DocketDetailRowItemProdID)).getText() + " "
					+ ((TextView) row.findViewById(R.id.DocketDetailRowItemAmount)).getText());
		}
		assertEquals(Arrays.asList(lines), rows);
	}

	private List<String> counts() {
		return query("SELECT ProdID || ' ' || Count FROM DocketData WHERE DocketID = ? ORDER BY RowNO", docket);
	}

	private static void editQuantity(DetailDocketList detail, int position, String quantity) {
		// Edit is chosen from the row's long-press menu, and the quantity field is found in the
		// latest alert dialog.
		TestSupport.longPressMenu(detail, (ListView) detail.findViewById(R.id.DocketDetailView), position,
				DetailDocketList.Edit);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.EditOrderQuantity)).setText(quantity);
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void editDeleteAndAddLines() throws Exception {
		DetailDocketList detail = count("C1", "P1", "2", "P2", "3");
		assertLines(detail, "P1 2", "P2 3");

		editQuantity(detail, 0, "0");
		// A quantity of 0 is refused with this toast.
		assertEquals("數量請輸入大於0", ShadowToast.getTextOfLatestToast());
		editQuantity(detail, 0, "4.56789");
		// 4.56789 is stored as 4.567, so the amount is cut to three decimals, not rounded
		// (rounding would give 4.568).
		assertLines(detail, "P1 4.567", "P2 3");

		TestSupport.longPressMenu(detail, (ListView) detail.findViewById(R.id.DocketDetailView), 1,
				DetailDocketList.DELETE);
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		assertLines(detail, "P1 4.567");

		detail.findViewById(R.id.AddOrderButton).performClick();
		// Adding lines closes the detail screen and reopens DocketContent for the same docket.
		assertTrue(detail.isFinishing());
		DocketContent count = (DocketContent) TestSupport.follow(detail);
		enter(count, "P3", "1");
		// P3 follows P1 because P2 was deleted. The total 5.567 is 4.567 plus 1.
		assertEquals(Arrays.asList("P1 4.567", "P3 1"), counts());
		assertEquals("5.567", ((TextView) count.findViewById(R.id.DocketContentAllAmount)).getText().toString());
	}

	@Test
	public void uploadSendsOnlyThisDocketAndRemovesIt() throws Exception {
		// A C2 docket is counted only to show that upload leaves other dockets alone. Its id is
		// saved before the next count overwrites docket.
		count("C2", "P3", "7");
		String other = docket;
		// BC002 is entered as a bar code and is stored as product P2, as the upload assertion
		// below shows.
		DetailDocketList detail = count("C1", "P1", "2", "BC002", "1.5");
		detail.findViewById(R.id.UploadButton).performClick();
		// Upload completes asynchronously, so the test polls until the docket row is gone and the
		// screen is finishing.
		waitFor(() -> query("SELECT ID FROM Docket WHERE ID = ?", docket).isEmpty());
		waitFor(detail::isFinishing);

		// One request carries the whole docket: a header with class 客戶 and customer C1, then each
		// line with bar code, product name and count.
		assertEquals(1, support.uploaded().size());
		String upload = support.uploaded().get(0);
		assertTrue(upload, upload.matches("(?s).*<Docket><NewDataSet><Table><ID>" + docket
				+ "</ID><Class>客戶</Class><ClassID>C1</ClassID>.*</Docket>.*"));
		assertTrue(upload, upload.contains("<DocketID>" + docket + "</DocketID><BarCode>BC001</BarCode>"
				+ "<ProdID>P1</ProdID><ProdName>紅茶</ProdName><Count>2</Count>"));
		assertTrue(upload, upload.contains("<ProdID>P2</ProdID><ProdName>原子筆</ProdName><Count>1.5</Count>"));
		assertFalse(upload, upload.contains(other));
		assertTrue(counts().isEmpty());
		// the other docket stays
		assertEquals(Arrays.asList(other + " P3 7"), query("SELECT DocketID || ' ' || ProdID || ' ' || Count"
				+ " FROM Docket JOIN DocketData ON DocketID = Docket.ID"));
	}

	@Test
	public void uploadWithoutPermissionKeepsTheDocket() throws Exception {
		DetailDocketList detail = count("C1", "P1", "2");
		// Switching the stored account to one without permission makes the upload be refused.
		MSpeedSetting.setAccount(TestSupport.context(), "nobody");
		MSpeedSetting.setPassword(TestSupport.context(), "n1");
		detail.findViewById(R.id.UploadButton).performClick();
		waitFor(() -> "沒有權限".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the screen stays open, the docket and its lines remain, and no request
		// was recorded.
		assertFalse(detail.isFinishing());
		assertEquals(Arrays.asList("P1 2"), counts());
		assertEquals(Arrays.asList(docket), query("SELECT ID FROM Docket"));
		assertTrue(support.uploaded().isEmpty());
	}

	@Test
	public void deleteAfterConfirmation() throws Exception {
		DetailDocketList detail = count("C1", "P1", "2");
		detail.findViewById(R.id.DeleteButton).performClick();
		// Cancelling the confirmation leaves the docket and its lines in place.
		TestSupport.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(detail.isFinishing());
		assertEquals(Arrays.asList("P1 2"), counts());

		detail.findViewById(R.id.DeleteButton).performClick();
		TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
		assertTrue(counts().isEmpty());
		assertTrue(query("SELECT ID FROM Docket").isEmpty());
	}
}
