/*
 * Exercises SearchProduct and the detail screen it opens: keyword search by barcode, ID or name,
 * the class filter, paging with a delayed "load more" footer, flinging between the listed rows,
 * and picking a product back to a caller. Every screen is launched through TestSupport after
 * sign-in. Each test downloads data itself, so one test can rewrite the served data first. The
 * IS_GET_RESULT extra decides whether select buttons show and whether a pick finishes the screen
 * with a result.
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
import android.widget.Button;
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

/** Product search and detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchProductTest {
	@Rule
	public TestSupport support = new TestSupport();

	@Before
	public void setUp() throws Exception {
		// Download is left to each test because the paging test must write its own data before
		// downloading.
		support.signIn();
	}

	private SearchProduct open(boolean getResult) {
		Bundle extras = new Bundle();
		// True puts the screen in pick mode, where rows and the detail show a select button that
		// returns the product.
		extras.putBoolean("IS_GET_RESULT", getResult);
		return TestSupport.launch(SearchProduct.class, extras);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.ProductListView);
	}

	/** Chooses the spinners' items, types the keyword and searches; returns the listed barcodes. */
	private static List<String> search(SearchProduct screen, int condition, int productClass, String keyword) {
		((Spinner) screen.findViewById(R.id.ProductConditionSpinner)).setSelection(condition);
		((Spinner) screen.findViewById(R.id.ProductSpinnner)).setSelection(productClass);
		// Runs the spinners' selection callbacks before searching, so the click sees both chosen
		// items.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.ProductCondition)).setText(keyword);
		screen.findViewById(R.id.SearchButton).performClick();
		return barcodes(screen);
	}

	/**
	 * The count always includes the footer row. An empty result therefore has a count of 1 and
	 * yields an empty list instead of failing.
	 */
	private static List<String> barcodes(SearchProduct screen) {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < list(screen).getCount() - 1; i++) // less the load-more footer
			codes.add(text(row(screen, i), R.id.ProductRowItemBarCode));
		return codes;
	}

	private static View row(Activity screen, int position) {
		// The adapter builds each row fresh, so rows past the visible ones can be read too.
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	/** Searches names with 筆 (P2, P3) and opens the detail of row 1. */
	private static Activity detailOfP3(SearchProduct screen) throws Exception {
		// Condition 2 searches names and class 0 keeps every class, leaving P2 at row 0 and P3 at
		// row 1.
		search(screen, 2, 0, "筆");
		// Clicking position 1 with id 1 starts the detail for P3.
		list(screen).performItemClick(row(screen, 1), 1, 1);
		// TestSupport.follow returns the activity that the item click started, built from the
		// recorded intent.
		return TestSupport.follow(screen);
	}

	@Test
	public void searchByBarcodeIdOrNameIgnoringCaseOfCodes() {
		support.download();
		SearchProduct screen = open(false);
		// An empty keyword lists every product, in barcode order.
		assertEquals(Arrays.asList("BC001", "BC002", "BC003"), search(screen, 0, 0, ""));
		assertEquals(Arrays.asList("BC002"), search(screen, 0, 0, "bc002"));
		// "BC00" is a prefix of all three barcodes but matches none, so barcode search compares
		// the whole code.
		assertEquals(Arrays.asList(), search(screen, 0, 0, "BC00"));
		assertEquals(Arrays.asList("BC003"), search(screen, 1, 0, "p3"));
		// Name search does not look at barcodes, so "bc" finds nothing.
		assertEquals(Arrays.asList(), search(screen, 2, 0, "bc"));
		assertEquals(Arrays.asList("BC002", "BC003"), search(screen, 2, 0, "筆"));
		View first = row(screen, 0);
		assertEquals("原子筆", text(first, R.id.ProductRowItemProdName));
		assertEquals("文具", text(first, R.id.ProductRowItemClassName));
		// Without IS_GET_RESULT the select button is GONE.
		assertEquals(View.GONE, first.findViewById(R.id.SelectButton).getVisibility());
	}

	@Test
	public void classFilterWithAndWithoutKeyword() {
		support.download();
		SearchProduct screen = open(false);
		// the class spinner: 所有類別, 飲料, 文具
		assertEquals(Arrays.asList("BC002", "BC003"), search(screen, 0, 2, ""));
		assertEquals(Arrays.asList("BC001"), search(screen, 0, 1, ""));
		// Keyword and class combine: of the names with "本", only BC003 is in class 2.
		assertEquals(Arrays.asList("BC003"), search(screen, 2, 2, "本"));
		assertEquals(Arrays.asList(), search(screen, 2, 1, "筆"));
	}

	@Test
	public void loadMoreAddsTheNextHundredAfterTwoSeconds() throws Exception {
		// 200 more products Q000..Q199 in the data the stand-in answers from
		StringBuilder rows = new StringBuilder();
		// Each formatted line is one tab-separated product row. The loop yields 200 rows, giving
		// 203 products with the three base ones.
		for (int i = 0; i < 200; i++)
			rows.append(String.format("Q%03d\tK1\tQB%03d\t個\t品%03d\tNTD\t1\n", i, i, i));
		// The rows are spliced in just ahead of the [comPerson] marker of TestSupport.DATA and
		// written over support.data before download reads it.
		Files.write(support.data.toPath(), TestSupport.DATA
				.replace("[comPerson]", rows + "[comPerson]").getBytes(StandardCharsets.UTF_8));
		support.download();
		SearchProduct screen = open(false);
		// Only the first page of 100 is listed, though 203 products match.
		assertEquals(100, search(screen, 0, 0, "").size());

		Button more = (Button) screen.findViewById(R.id.loadMoreButton);
		more.performClick();
		// The footer button shows "loading..." while the next page is pending.
		assertEquals("loading...", more.getText().toString());
		// At 1999 ms the list is still unchanged, and one more millisecond adds the page. The
		// append is therefore posted to the main looper with a 2000 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(100, barcodes(screen).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		List<String> codes = barcodes(screen);
		assertEquals(200, codes.size());
		// The first page is BC001..BC003 followed by QB000..QB096, since 3 + 97 = 100. Index 99 is
		// QB096 and index 100, the first appended row, is QB097.
		assertEquals(Arrays.asList("QB096", "QB097"), codes.subList(99, 101));
		assertEquals("load more", more.getText().toString());

		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		codes = barcodes(screen);
		// The second page holds only the remaining 3 products, so the footer still adds a page
		// shorter than 100.
		assertEquals(203, codes.size());
		// The last row, index 202, is the last generated product, QB199.
		assertEquals("QB199", codes.get(202));
	}

	@Test
	public void detailFlingsThroughTheListedRows() throws Exception {
		support.download();
		// The detail only moves within the search result (P2, P3), not through all products.
		Activity detail = detailOfP3(open(false));
		View shown = detail.getWindow().getDecorView();
		// Opened without pick mode, the detail hides its select button as the list did.
		assertEquals(View.GONE, detail.findViewById(R.id.SelectButton).getVisibility());
		assertEquals(Arrays.asList("P3", "筆記本", "45"), Arrays.asList(text(shown, R.id.ProductRowNumber),
				text(shown, R.id.ProductRowItemProdName), text(shown, R.id.ProductRowDetialSuggestPrice)));
		// The two fling calls use opposite argument orders and so move in opposite directions.
		// This first one tries to go past the last listed row.
		fling(detail, 400, 100);
		assertEquals("已為最後一筆", ShadowToast.getTextOfLatestToast());
		// At the end of the list the detail keeps P3 and only shows the toast.
		assertEquals("P3", text(shown, R.id.ProductRowNumber));
		// The opposite fling steps back to P2 and refills every field, not just the number.
		fling(detail, 100, 400);
		assertEquals(Arrays.asList("P2", "BC002", "文具", "支"), Arrays.asList(text(shown, R.id.ProductRowNumber),
				text(shown, R.id.ProductRowItemBarCode), text(shown, R.id.ProductRowItemClassName),
				text(shown, R.id.ProductRowDetialUnit)));
		fling(detail, 100, 400);
		assertEquals("已為第一筆", ShadowToast.getTextOfLatestToast());
		// At the first row the detail stays on P2.
		assertEquals("P2", text(shown, R.id.ProductRowNumber));
	}

	@Test
	public void pickFromRowOrDetailReturnsIdPriceAndBarcode() throws Exception {
		support.download();
		SearchProduct screen = open(true);
		search(screen, 2, 0, "筆");
		// Row 1 is P3, as in detailOfP3.
		View row = row(screen, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.SelectButton).getVisibility());
		row.findViewById(R.id.SelectButton).performClick();
		// Clicking a row's select button finishes the search screen at once with the result.
		assertTrue(screen.isFinishing());
		assertPicked(screen, "P3", "45", "BC003");

		// through the detail screen, after a fling to the other row
		screen = open(true);
		Activity detail = detailOfP3(screen);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.SelectButton).getVisibility());
		// The pick takes the row shown after the fling, P2, not the row that was opened.
		fling(detail, 100, 400);
		detail.findViewById(R.id.SelectButton).performClick();
		assertTrue(detail.isFinishing());
		assertPicked(detail, "P2", "10", "BC002");
		// The test hands the detail's result to the search screen itself. The search then
		// finishes, passing the same three extras on to its own caller.
		shadowOf(screen).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertTrue(screen.isFinishing());
		assertPicked(screen, "P2", "10", "BC002");
	}

	private static void assertPicked(Activity screen, String id, String price, String barcode) {
		// All three extras are compared together, so one assert shows every mismatch.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Arrays.asList(id, price, barcode), Arrays.asList(result.getStringExtra("ProdID_Result"),
				result.getStringExtra("ProdPrice_Result"), result.getStringExtra("ProdBarcode_Result")));
	}
}
