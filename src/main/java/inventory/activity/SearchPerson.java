/*
 * Searches people in the local database table comPerson and lists ID, name, phone and mobile, with
 * call buttons on each row. onCreate runs one search at once; with an empty field it adds no
 * filter, so every person is listed at first. searchPerson builds the SQL from the spinner choice
 * and the typed text, opens DBAdapter, copies the cursor rows into maps via setPersonListAdapter,
 * and then closes the cursor and the database. The activity itself is the listener
 * PersonButtonAdapter calls for both buttons; each handler reads the number from the clicked row
 * and dials it.
 */
package inventory.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.PersonButtonAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchPerson extends MSpeedActvity implements
		PersonButtonAdapter.OnCallMobileButtonClickListener,
		PersonButtonAdapter.OnCallPhoneButtonClickListener {
	private ListView list;
	private Spinner searchConditionSpinner;
	private ImageButton searchButton;
	private EditText searchCondition;
	/**
	 * Parallel to TO; these keys are the ones setPersonListAdapter fills and the call handlers
	 * read back.
	 */
	private static final String[] FROM = { "PersonIDTextView",
			"PersonNameTextView", "PersonPhoneTextView",
			"PersonMobileTextView" };

	private final static int[] TO = { R.id.PersonIDTextView,
			R.id.PersonNameTextView, R.id.PersonPhoneTextView,
			R.id.PersonMobileTextView };
	/**
	 * Spinner choices: 姓名 filters by name, 編號 by person ID.
	 */
	private static final String[] SEARCH_CONDITION = { "姓名", "編號" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_person_layout);
		findViews();
		setListeners();
		searchPerson();
	}

	private void findViews() {
		searchConditionSpinner = (Spinner) findViewById(R.id.PersonSpinnner);
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton
				.setImageDrawable(getResources()
						.getDrawable(android.R.drawable.ic_menu_search));
		searchCondition = (EditText) findViewById(R.id.PersonCondition);
		list = (ListView) findViewById(R.id.BusinessListView);
		list.setEmptyView(findViewById(R.id.emptyView));
	}

	private void setListeners() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, SEARCH_CONDITION);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchConditionSpinner.setAdapter(adapter);

		searchButton.setOnClickListener(personSearchLS);
		searchCondition.setOnKeyListener(keyLis);
		// A null cursor binds an empty list before the first search runs.
		setPersonListAdapter(null);
	}

	private View.OnClickListener personSearchLS = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			searchPerson();
		}
	};

	private void setPersonListAdapter(Cursor c) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Columns are read by index 0 to 3, so their order must match the SELECT list in
		// searchPerson.
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					map = new HashMap<String, Object>();
					map.put("PersonIDTextView", c.getString(0));
					map.put("PersonNameTextView", c.getString(1));
					map.put("PersonPhoneTextView", c.getString(2));
					map.put("PersonMobileTextView", c.getString(3));
					listItem.add(map);

				} while (c.moveToNext());
			}
		}

		PersonButtonAdapter listItemAdapter = new PersonButtonAdapter(this,
				listItem, R.layout.person_row, FROM, TO, this, this);

		list.setAdapter(listItemAdapter);
	}

	private void searchPerson() {
		String sql = "SELECT PersonID,PersonName,Phone1,MobilePhone FROM comPerson ";

		// An empty field adds no WHERE clause and lists every row. A name filter is a substring
		// LIKE match; an ID filter is an exact, case-insensitive match through UPPER. Example:
		// O'Neil is sent as O''Neil.
		if (searchCondition.getText().length() > 0) {
			// 單引號加倍，避免輸入內容破壞SQL字串
			String keyword = searchCondition.getText().toString().replace("'", "''");
			if (searchConditionSpinner.getSelectedItem().toString() == "姓名") {
				sql += "WHERE PersonName LIKE '%"
						+ keyword + "%'";
			} else {
				sql += "WHERE UPPER(PersonID)= UPPER('"
						+ keyword + "')";
			}
		}
		DBAdapter database = new DBAdapter(getApplicationContext());
		database.open();
		Cursor c = database.getExcuteSql(sql);
		// The rows are copied into maps of strings here, so closing the cursor afterwards leaves
		// the list intact.
		setPersonListAdapter(c);

		if (c.getCount() <= 0) {
			Toast.makeText(getApplicationContext(), "無任何搜尋結果",
					Toast.LENGTH_LONG).show();
		}
		c.close();
		database.close();
	}

	View.OnKeyListener keyLis = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isKeyCodeEnter = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

				// Only Enter in the condition field starts a search, yet any Enter key-down is
				// still consumed.
				if (v == searchCondition) {
					searchPerson();
				}

				isKeyCodeEnter = true;
			}
			return isKeyCodeEnter;
		}
	};

	@Override
	public void phoneClickedPosition(int position) {
		// The position gives back the map built in setPersonListAdapter; for example a phone of
		// 0212345678 is dialled as tel:0212345678.
		HashMap item = (HashMap) list.getItemAtPosition(position);
		String phone = (String) item.get("PersonPhoneTextView");

		callNumber(phone);
	}

	private void callNumber(String no) {
		// ACTION_CALL places the call directly rather than just opening the dialler.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + no));
		startActivity(intent);
	}

	@Override
	public void mobileClickedPosition(int position) {
		HashMap item = (HashMap) list.getItemAtPosition(position);
		String mobile = (String) item.get("PersonMobileTextView");

		callNumber(mobile);
	}
}
