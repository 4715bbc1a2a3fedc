/*
 * Checks SearchBusiness, opened with FLAG (1 for customers, 2 for vendors) and IS_GET_RESULT. The
 * tests cover listing all records, searching by the spinner's condition, paging 50 at a time
 * through a delayed load-more footer, the detail screen with its call buttons and flings between
 * records, and returning a picked id as searchResult. ids() reads item ids from fresh adapter
 * views and always skips the last row, the footer.
 */
package inventory.activity;

import static inventory.activity.TestSupport.text;
import static inventory.activity.TestSupport.fling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Customer and vendor search and detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchBusinessTest {
	@Rule
	public TestSupport support = new TestSupport();

	@Before
	public void setUp() throws Exception {
		support.signIn();
	}

	/**
	 * FLAG chooses the records and the title. IS_GET_RESULT decides whether the select buttons are
	 * shown and a pick is returned.
	 */
	private SearchBusiness open(int flag, boolean getResult) {
		Bundle extras = new Bundle();
		extras.putInt("FLAG", flag);
		extras.putBoolean("IS_GET_RESULT", getResult);
		return TestSupport.launch(SearchBusiness.class, extras);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.BusinessListView);
	}

	/** Chooses the condition (0 全部, 1 名稱, 2 統一編號), types the keyword and searches; returns the listed IDs. */
	private static List<String> search(SearchBusiness screen, int condition, String keyword) {
		((Spinner) screen.findViewById(R.id.BusinessSpinnner)).setSelection(condition);
		// Idling lets the spinner's selection callback run, which shows or hides the keyword
		// field, before the keyword is typed and the search is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.BusinessCondition)).setText(keyword);
		screen.findViewById(R.id.SearchButton).performClick();
		return ids(screen);
	}

	private static List<String> ids(SearchBusiness screen) {
		List<String> ids = new ArrayList<String>();
		// getCount includes the footer, so an empty result gives an empty list here.
		for (int i = 0; i < list(screen).getCount() - 1; i++) // less the load-more footer
			ids.add(text(row(screen, i), R.id.BusinessRowItemID));
		return ids;
	}

	private static View row(Activity screen, int position) {
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	private static Activity detailOfC1(SearchBusiness screen) throws Exception {
		// Opens the detail screen for the first row, which is C1 in the downloaded data.
		list(screen).performItemClick(row(screen, 0), 0, 0);
		return TestSupport.follow(screen);
	}

	@Test
	public void allCustomersOrVendorsByFlag() {
		support.download();
		SearchBusiness customers = open(1, false);
		assertEquals("MSpeed 客戶資料", customers.getTitle().toString());
		assertEquals(Arrays.asList("C1", "C2"), ids(customers));
		// With the condition on all records, the keyword field stays hidden.
		assertEquals(View.GONE, customers.findViewById(R.id.BusinessCondition).getVisibility());
		assertEquals("甲商行", text(row(customers, 0), R.id.BusinessRowItemName));
		// Without IS_GET_RESULT, rows show no select button.
		assertEquals(View.GONE, row(customers, 0).findViewById(R.id.SelectButton).getVisibility());

		SearchBusiness vendors = open(2, false);
		assertEquals("MSpeed 廠商資料", vendors.getTitle().toString());
		assertEquals(Arrays.asList("V1"), ids(vendors));
	}

	@Test
	public void byNameOrTaxNumberWithinTheFlag() {
		support.download();
		SearchBusiness screen = open(1, false);
		assertEquals(Arrays.asList("C2"), search(screen, 1, "百貨"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.BusinessCondition).getVisibility());
		// The full tax number finds C1, while its prefix 1111 finds nothing and raises the
		// no-results toast. Names, by contrast, match by part, as 百貨 found C2.
		assertEquals(Arrays.asList("C1"), search(screen, 2, "11111111"));
		assertEquals(Arrays.asList(), search(screen, 2, "1111"));
		assertEquals("無任何搜尋結果", ShadowToast.getTextOfLatestToast());
		// the vendor is not among the customers
		assertEquals(Arrays.asList(), search(screen, 1, "食品"));
		assertEquals(Arrays.asList("V1"), search(open(2, false), 1, "食品"));
		// an empty condition is refused and empties the list
		search(screen, 1, "甲");
		// A search for 甲 first fills the list. Then an empty keyword is refused with a toast and
		// also empties the list.
		assertEquals(Arrays.asList(), search(screen, 1, ""));
		assertEquals("請輸入搜尋條件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMoreAddsFiftyAtATime() throws Exception {
		// 100 more customers M000..M099 in the data the stand-in answers from
		StringBuilder rows = new StringBuilder();
		// Adds 100 customer rows, M000 to M099, with flag 1, before the [comWareHouse] marker.
		// With C1 and C2, this makes 102 customers.
		for (int i = 0; i < 100; i++)
			rows.append(String.format("M%03d\t1\t\t客戶%03d\t\t\t\t\t\t\n", i, i));
		Files.write(support.data.toPath(), TestSupport.DATA
				.replace("[comWareHouse]", rows + "[comWareHouse]").getBytes(StandardCharsets.UTF_8));
		support.download();
		SearchBusiness screen = open(1, false);
		// Only the first page of 50 is shown after opening.
		assertEquals(50, ids(screen).size());

		screen.findViewById(R.id.loadMoreButton).performClick();
		// The load is delayed on the main looper: after 1999 ms there are still 50 rows, and at
		// 2000 ms there are 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(50, ids(screen).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		List<String> ids = ids(screen);
		assertEquals(100, ids.size());
		// The order is C1, C2, then M000 onward, so position 49 holds M047 and position 50 holds
		// M048.
		assertEquals(Arrays.asList("M047", "M048"), ids.subList(49, 51));

		screen.findViewById(R.id.loadMoreButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ids = ids(screen);
		// The third page brings only the remaining 2 records, for 102 in all, ending with M099.
		assertEquals(102, ids.size());
		assertEquals("M099", ids.get(101));
	}

	@Test
	public void detailFlingsAndCalls() throws Exception {
		support.download();
		Activity detail = detailOfC1(open(1, false));
		View shown = detail.getWindow().getDecorView();
		assertEquals(View.GONE, detail.findViewById(R.id.SelectButton).getVisibility());
		assertEquals(Arrays.asList("C1", "甲商行", "11111111", "林"), Arrays.asList(text(shown, R.id.BusinessRowItemID),
				text(shown, R.id.BusinessRowDetialName), text(shown, R.id.BusinessRowDetialNumber),
				text(shown, R.id.BusinessRowDetialLinkMan)));
		detail.findViewById(R.id.CallPhoneImgBtn).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// Each call button starts ACTION_CALL with a tel: URI of the record's telephone or mobile
		// number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02-1111", call.getDataString());
		detail.findViewById(R.id.CallMobileImgBtn).performClick();
		assertEquals("tel:0911-111", shadowOf(detail).getNextStartedActivity().getDataString());

		// The two flings go in opposite directions: 100 to 400 asks for the previous record, which
		// at the first record toasts and stays put.
		fling(detail, 100, 400);
		assertEquals("已為第一筆", ShadowToast.getTextOfLatestToast());
		fling(detail, 400, 100);
		assertEquals("C2", text(shown, R.id.BusinessRowItemID));
		// C2 has no numbers to call
		assertEquals(View.GONE, detail.findViewById(R.id.CallPhoneImgBtn).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.CallMobileImgBtn).getVisibility());
		fling(detail, 400, 100);
		// A fling past the last record toasts and keeps C2 shown.
		assertEquals("已為最後一筆", ShadowToast.getTextOfLatestToast());
		assertEquals("C2", text(shown, R.id.BusinessRowItemID));
	}

	@Test
	public void pickFromRowOrDetailReturnsTheId() throws Exception {
		support.download();
		SearchBusiness screen = open(1, true);
		// Row 1 is C2. In result mode its select button finishes the search screen with
		// searchResult C2.
		View row = row(screen, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.SelectButton).getVisibility());
		row.findViewById(R.id.SelectButton).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("C2", shadowOf(screen).getResultIntent().getStringExtra("searchResult"));

		// through the detail screen, after a fling to the next record
		screen = open(1, true);
		Activity detail = detailOfC1(screen);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.SelectButton).getVisibility());
		fling(detail, 400, 100);
		detail.findViewById(R.id.SelectButton).performClick();
		assertTrue(detail.isFinishing());
		// Robolectric does not pass results between activities by itself, so the detail's result
		// code and intent are handed to the search screen, which then finishes with the same id.
		shadowOf(screen).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("C2", shadowOf(screen).getResultIntent().getStringExtra("searchResult"));
	}
}
