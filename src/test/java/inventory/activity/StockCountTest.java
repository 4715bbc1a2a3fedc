/*
 * Walks a stock count end to end. NewDocket creates a Docket row for a customer, vendor or
 * warehouse, and DocketContent then adds lines by typed codes, a scanner result, the keypad or a
 * picked search row. Searches and scans started for a result are built and answered by hand
 * through Robolectric shadows. Results are checked both on screen and in the Docket and DocketData
 * tables through TestSupport.query.
 */
package inventory.activity;

import static inventory.activity.TestSupport.text;
import static inventory.activity.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A stock count, from NewDocket to the items and totals of DocketContent. */
@RunWith(RobolectricTestRunner.class)
public class StockCountTest {
	@Rule
	public TestSupport support = new TestSupport();

	@Before
	public void setUp() throws Exception {
		support.signIn();
		support.download();
	}

	private static void select(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		// Idling delivers the spinner's selection callback before the next step reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** NewDocket of the kind (0 customer, 1 vendor, 2 warehouse) for the typed id; the button clicked. */
	private static NewDocket start(int kind, String id) {
		NewDocket start = TestSupport.launch(NewDocket.class, null);
		select(start, R.id.DocketSpinnner, kind);
		((EditText) start.findViewById(R.id.DocketCondition)).setText(id);
		// DocketButton3 validates the ID, creates the docket and starts DocketContent.
		start.findViewById(R.id.DocketButton3).performClick();
		return start;
	}

	private static void enter(DocketContent count, String code, String amount) {
		((EditText) count.findViewById(R.id.DocketContentCondition)).setText(code);
		((EditText) count.findViewById(R.id.DocketContentAmount)).setText(amount);
		count.findViewById(R.id.EnterButton).performClick();
	}

	private static void keys(Activity screen, int... buttons) {
		for (int b : buttons)
			screen.findViewById(b).performClick();
	}

	/** Opens the search started by from, selects a row there and hands its result back. */
	private static void pick(Activity from, Class<? extends Activity> search, int list, int position) {
		// This takes the search that from most recently started for a result. Its intent builds
		// the screen, so the search opens in pick mode.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(search, started.intent).setup().get();
		// Lets work the new screen posted run before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) screen.findViewById(list);
		rows.getAdapter().getView(position, null, rows).findViewById(R.id.SelectButton).performClick();
		assertTrue(screen.isFinishing());
		// The result goes back under the intent that started the search, so from handles it as
		// that request's answer.
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static String lines(String docket) {
		// Each line reads "row ID barcode name count". A docket with no lines gives an empty
		// string.
		return String.join(", ", query("SELECT RowNO || ' ' || ProdID || ' ' || BarCode || ' ' || ProdName"
				+ " || ' ' || Count FROM DocketData WHERE DocketID = ? ORDER BY RowNO", docket));
	}

	@Test
	public void customerDocketCountsTypedScannedKeyedAndSearchedItems() throws Exception {
		NewDocket start = TestSupport.launch(NewDocket.class, null);
		// The search button on NewDocket opens SearchBusiness, and picking row 0 fills the
		// condition with C1.
		start.findViewById(R.id.SearchButton).performClick();
		pick(start, SearchBusiness.class, R.id.BusinessListView, 0);
		assertEquals("C1", text(start, R.id.DocketCondition));
		((EditText) start.findViewById(R.id.OrderItemRemark)).setText("早班");
		start.findViewById(R.id.DocketButton3).performClick();
		// Creating the docket stores the kind, the ID, the signed-in account, the device ID and
		// the remark in one row.
		assertEquals(Arrays.asList("客戶 C1 staff DEVICE01 早班"),
				query("SELECT Class || ' ' || ClassID || ' ' || Updator || ' ' || PDAIdentity || ' ' || MEMO FROM Docket"));
		String docket = query("SELECT ID FROM Docket").get(0);
		DocketContent count = (DocketContent) TestSupport.follow(start);

		enter(count, "P1", "2");
		// the scanner's barcode, then the amount by the keypad
		count.findViewById(R.id.DocketContentButton3).performClick();
		IntentForResult scan = shadowOf(count).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// The scanner returned lowercase "bc002", and the screen shows it uppercased.
		shadowOf(count).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "bc002"));
		assertEquals("BC002", text(count, R.id.DocketContentCondition));
		// Keypad trace: 9 gives "9", clear empties it, 3 and 5 give "35", and back removes the
		// last digit, leaving "3".
		keys(count, R.id.Number9Button, R.id.ClearButton, R.id.Number3Button, R.id.Number5Button, R.id.BackButton);
		assertEquals("3", text(count, R.id.DocketContentAmount));
		count.findViewById(R.id.EnterButton).performClick();
		// the product search's third row
		count.findViewById(R.id.SearchButton).performClick();
		pick(count, SearchProduct.class, R.id.ProductListView, 2);
		assertEquals("P3", text(count, R.id.DocketContentCondition));
		// Typing 1 then 0 gives an amount of 10, and Enter adds P3.
		keys(count, R.id.Number1Button, R.id.Number0Button, R.id.EnterButton);

		assertEquals("1 P1 BC001 紅茶 2, 2 P2 BC002 原子筆 3, 3 P3 BC003 筆記本 10", lines(docket));
		assertEquals("3", text(count, R.id.DocketContentAllType));
		// Three distinct products, and 2 + 3 + 10 = 15 in total.
		assertEquals("15", text(count, R.id.DocketContentAllAmount));
		assertEquals("筆記本", text(count, R.id.InputProdName));
	}

	@Test
	public void vendorAndWarehouseDocketsAndTheIdCheck() throws Exception {
		// a vendor's id is no customer
		NewDocket start = start(0, "V1");
		// The customer kind only accepts customer IDs. V1 is refused with a toast, nothing is
		// started and no docket is written.
		assertEquals("找無此客戶或廠商", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(query("SELECT ID FROM Docket").isEmpty());

		start = start(1, "V1");
		// The vendor kind accepts V1 and opens DocketContent.
		assertEquals(DocketContent.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		start = TestSupport.launch(NewDocket.class, null);
		select(start, R.id.DocketSpinnner, 2);
		// The warehouse kind takes its ID from the second spinner instead of the typed box.
		// Position 1 is W2.
		select(start, R.id.DocketWareHouseSpinnner, 1);
		start.findViewById(R.id.DocketButton3).performClick();
		// Only two dockets exist, because the refused customer attempt wrote none.
		assertEquals(Arrays.asList("廠商 V1", "倉庫 W2"),
				query("SELECT Class || ' ' || ClassID FROM Docket ORDER BY Class DESC"));
	}

	@Test
	public void entryRules() throws Exception {
		DocketContent count = (DocketContent) TestSupport.follow(start(0, "C1"));
		String docket = query("SELECT ID FROM Docket").get(0);
		// An empty amount is refused before any line is written.
		enter(count, "P1", "");
		assertEquals("有欄位尚未輸入", ShadowToast.getTextOfLatestToast());
		// Zero is refused too, so amounts must be above 0.
		enter(count, "P1", "0");
		assertEquals("數量請輸入大於0", ShadowToast.getTextOfLatestToast());
		assertEquals("", lines(docket));

		// three decimals at most
		EditText amount = (EditText) count.findViewById(R.id.DocketContentAmount);
		amount.setText("1.23456");
		// The input is cut, not rounded: 1.23456 becomes 1.234, where rounding would give 1.235.
		assertEquals("1.234", amount.getText().toString());
		// ids and barcodes are typed in either case
		((EditText) count.findViewById(R.id.DocketContentCondition)).setText("p1");
		// "p1" is matched as P1, and 1.234 is entered.
		count.findViewById(R.id.EnterButton).performClick();
		// the same product again, by its barcode: one line, summed
		enter(count, "bc001", "2");
		// an unknown code is kept as a barcode
		enter(count, "ZZ9", "1");
		// P1 sums to 1.234 + 2 = 3.234. ZZ9 is stored with empty ID and name, which gives the
		// doubled spaces around the barcode.
		assertEquals("1 P1 BC001 紅茶 3.234, 2  ZZ9  1", lines(docket));
		assertEquals("2", text(count, R.id.DocketContentAllType));
		// Two distinct lines, and 3.234 + 1 = 4.234 in total.
		assertEquals("4.234", text(count, R.id.DocketContentAllAmount));
	}
}
