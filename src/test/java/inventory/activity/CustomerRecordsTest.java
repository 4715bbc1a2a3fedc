/*
 * Checks DBAdapter's customer and customer-address tables on a database opened for each test and
 * closed after it. Rows are compared as sorted pipe-joined strings, so the result does not depend
 * on the order the queries return. The assertions fix the keys: a customer is unique per id and
 * flag, and an address per customer and address id. Update and delete both select by customer id.
 */
package inventory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import inventory.model.DBAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customer and address records through DBAdapter. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRecordsTest {
	private DBAdapter db;

	@Before
	public void setUp() {
		db = new DBAdapter(TestSupport.context()).open();
	}

	@After
	public void tearDown() {
		db.close();
	}

	/** The rows of the cursor in sorted order, each as its columns joined by "|"; closes the cursor. */
	private static List<String> rows(Cursor c) {
		List<String> rows = new ArrayList<String>();
		// moveToPosition(-1) rewinds to before the first row, so the loop reads every row even if
		// the cursor was already moved.
		for (c.moveToPosition(-1); c.moveToNext();) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i == 0 ? "" : "|").append(c.getString(i));
			rows.add(row.toString());
		}
		c.close();
		Collections.sort(rows);
		return rows;
	}

	private long insert(String id, boolean flag, String name) {
		// Only id, flag and name vary here. The fixed fields appear in the expected strings, and
		// the flag is stored as 1 for true and 0 for false.
		return db.customerInsertTitle(id, flag, "甲", name, "簡", "111", "02-1", "09-1", "02-2", "林");
	}

	@Test
	public void customerKeyIsIdAndFlag() {
		assertTrue(insert("C1", true, "甲商行") > 0);
		// Inserting an existing id and flag returns -1 instead of throwing. The same id with the
		// other flag is a new row.
		assertEquals(-1, insert("C1", true, "重複"));
		assertTrue(insert("C1", false, "甲工廠") > 0);
		assertTrue(insert("C2", true, "乙百貨") > 0);
		assertEquals(Arrays.asList("C1|0|甲|甲工廠|簡|111|02-1|09-1|02-2|林", "C1|1|甲|甲商行|簡|111|02-1|09-1|02-2|林"),
				rows(db.customerGetTitle("C1")));
		assertEquals(3, rows(db.customerGetAllTitles()).size());
	}

	@Test
	public void updateChangesTheRowOfTheIdAndDeleteRemovesEveryFlag() {
		insert("C1", true, "甲商行");
		insert("C2", true, "乙百貨");
		// The update finds C1 by id alone and rewrites its flag too, so the flag-1 row becomes
		// flag 0 with the new values. An unknown id returns false.
		assertTrue(db.customerUpdateTitle("C1", false, "丁", "丁公司", "丁", "999", "", "", "", "王"));
		assertEquals(Arrays.asList("C1|0|丁|丁公司|丁|999||||王"), rows(db.customerGetTitle("C1")));
		assertFalse(db.customerUpdateTitle("C9", true, "", "", "", "", "", "", "", ""));

		// Re-adding C1 with flag 1 gives it two rows. One delete removes both, leaving only C2,
		// and a second delete finds nothing and returns false.
		insert("C1", true, "甲商行");
		assertTrue(db.customerDeleteTitle("C1"));
		assertEquals(0, db.customerGetTitle("C1").getCount());
		assertEquals(1, rows(db.customerGetAllTitles()).size());
		assertFalse(db.customerDeleteTitle("C1"));
	}

	@Test
	public void anAddressPerAddrId() {
		assertTrue(db.custAddressInsertTitle("C1", true, "A1", "100", "台北市", "林", "02-1", "") > 0);
		assertTrue(db.custAddressInsertTitle("C1", true, "A2", "800", "高雄市", "張", "07-1", "") > 0);
		assertEquals(-1, db.custAddressInsertTitle("C1", true, "A1", "200", "基隆市", "", "", ""));
		assertTrue(db.custAddressInsertTitle("C2", true, "A1", "300", "新竹市", "", "", "") > 0);
		assertEquals(Arrays.asList("C1|1|A1|100|台北市|林|02-1|", "C1|1|A2|800|高雄市|張|07-1|"),
				rows(db.custAddressGetTitle("C1")));

		// The update selects C2's address by customer id and changes even its address id, from A1
		// to A3.
		assertTrue(db.custAddressUpdateTitle("C2", true, "A3", "400", "台中市", "吳", "04-1", ""));
		assertTrue(db.custAddressDeleteTitle("C1"));
		assertEquals(Arrays.asList("C2|1|A3|400|台中市|吳|04-1|"), rows(db.custAddressGetAllTitles()));
	}
}
