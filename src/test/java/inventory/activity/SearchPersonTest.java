/*
 * Exercises the SearchPerson screen under Robolectric, after TestSupport has signed in and
 * downloaded data. Each test launches the activity and drives its spinner, keyword box and search
 * button. It then reads the results back by asking the ListView's adapter to build each row view.
 * The call buttons are checked through the Intent that Robolectric records as the next started
 * activity, so no dialer is ever opened.
 */
package inventory.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Staff search. */
@RunWith(RobolectricTestRunner.class)
public class SearchPersonTest {
	@Rule
	public TestSupport support = new TestSupport();

	@Before
	public void setUp() throws Exception {
		// Both calls run before every test, sign-in first, so that the screen has the same two
		// listed people, E1 and E2, each time.
		support.signIn();
		support.download();
	}

	/** Chooses the condition (0 姓名, 1 編號), types the keyword and searches; returns the listed IDs. */
	private static List<String> search(SearchPerson screen, int condition, String keyword) {
		((Spinner) screen.findViewById(R.id.PersonSpinnner)).setSelection(condition);
		// The spinner's item-selected callback is delivered through the main looper. Idling here
		// runs it before the keyword is typed and the button clicked, so the search uses the
		// chosen condition.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.PersonCondition)).setText(keyword);
		screen.findViewById(R.id.SearchButton).performClick();
		// The result is read right after the click, so the search must fill the list before
		// performClick returns.
		return ids(screen);
	}

	private static List<String> ids(SearchPerson screen) {
		ListView list = (ListView) screen.findViewById(R.id.BusinessListView);
		List<String> ids = new ArrayList<String>();
		// getCount covers every adapter row. Each row is read from a view built fresh by the
		// adapter, so this works even when the ListView has laid out no children.
		for (int i = 0; i < list.getCount(); i++)
			ids.add(((TextView) row(screen, i).findViewById(R.id.PersonIDTextView)).getText().toString());
		return ids;
	}

	private static View row(SearchPerson screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.BusinessListView);
		// Passing null as the convert view makes the adapter inflate a new row. The returned view
		// is detached, but its buttons still act on the screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String call(SearchPerson screen, View row, int button) {
		// The button must be visible before it is clicked. A row whose number is hidden fails here
		// instead of surfacing later as a missing intent.
		assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
		row.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns. Each call therefore checks exactly
		// one dial, and a second call on the same row sees only its own intent.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void byNameOrIdIgnoringCase() {
		SearchPerson screen = TestSupport.launch(SearchPerson.class, null);
		// With no search yet, both people are listed, E1 before E2.
		assertEquals(Arrays.asList("E1", "E2"), ids(screen));
		assertEquals(Arrays.asList("E2"), search(screen, 0, "李"));
		assertEquals(Arrays.asList("E1"), search(screen, 1, "e1"));
		// "E" is part of both IDs yet matches neither, so ID search compares the whole ID,
		// ignoring case as "e1" showed. A name search with "李", by contrast, finds a part of a
		// name. The empty result raises the toast checked next.
		assertEquals(Arrays.asList(), search(screen, 1, "E"));
		assertEquals("無任何搜尋結果", ShadowToast.getTextOfLatestToast());
		// The name condition never looks at IDs, so "e1" finds nothing here.
		assertEquals(Arrays.asList(), search(screen, 0, "e1"));
	}

	@Test
	public void callButtonsOfARowDialItsNumbers() {
		SearchPerson screen = TestSupport.launch(SearchPerson.class, null);
		View first = row(screen, 0);
		assertEquals("張三", ((TextView) first.findViewById(R.id.PersonNameTextView)).getText().toString());
		assertEquals("tel:02-5555", call(screen, first, R.id.CallPhoneButton));
		assertEquals("tel:0955-555", call(screen, first, R.id.CallMobileButton));
		// E2 has no phone number: only its mobile can be called
		View second = row(screen, 1);
		// The hidden phone button is GONE, not INVISIBLE, so it takes no room in the row.
		assertEquals(View.GONE, second.findViewById(R.id.CallPhoneButton).getVisibility());
		assertEquals("tel:0966-666", call(screen, second, R.id.CallMobileButton));
	}
}
