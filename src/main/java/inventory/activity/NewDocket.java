/*
 * Creates a new docket header and opens it for editing. A type spinner (customer, vendor,
 * warehouse) switches between a text field for a counterparty ID and a warehouse spinner filled
 * from comWareHouse. newDocket checks that a customer or vendor ID exists with the matching flag,
 * or resolves the chosen warehouse to its ID. It then inserts the header with a generated ID, the
 * stored account, the device ID, a timestamp and the memo, and opens DocketContent.
 */
package inventory.activity;

import MyUtil.Network.MyDate;
import MyUtil.Network.MyRandom;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.MSpeedActvity;
import inventory.model.MSpeedSetting;

public class NewDocket extends MSpeedActvity {

	private static final String DOCKET_ID = "DocketID";
	private static final int SEARCH_BUSINESS = 0;

	private Spinner docketspinner;
	private Spinner docketwarehousespinner;
	private ImageButton searchButton;
	private Button docketbutton3;
	private TextView docketcondition;
	/**
	 * 1 for customer and 2 for vendor. It is passed to SearchBusiness and used as the Flag filter
	 * on comCustomer. Choosing warehouse leaves the previous value in place.
	 */
	private int flag;
	/**
	 * Position last picked in the warehouse spinner, matched against cursor rows in newDocket.
	 */
	private int WareList;
	private static final String[] CONDITION_SPINNER = { "客戶", "廠商", "倉庫" };
	private TextView memo;

	/**
	 * Opens the search screen for a result, passing the current flag, so only the selected
	 * counterparty type is offered. The picked ID comes back through onActivityResult.
	 */
	private View.OnClickListener SearchBusiness = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NewDocket.this, SearchBusiness.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_GET_RESULT", true);
			bundle.putInt("FLAG", flag);
			intent.putExtras(bundle);
			NewDocket.this.startActivityForResult(intent, SEARCH_BUSINESS);
		}
	};

	private View.OnClickListener docketButton3 = new View.OnClickListener() {

		public void onClick(View v) {
			newDocket();
		}

	};

	/**
	 * Position 2 (warehouse) shows the warehouse panel and hides the ID panel. Positions 0 and 1
	 * do the reverse and set the flag.
	 */
	private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				final int postion, long id) {
			if (postion == 2) {
				findViewById(R.id.DocketPanel1).setVisibility(View.GONE);
				findViewById(R.id.DocketPanel2).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.DocketPanel1).setVisibility(View.VISIBLE);
				findViewById(R.id.DocketPanel2).setVisibility(View.GONE);
			}
			if (postion == 0)
				flag = 1;
			if (postion == 1)
				flag = 2;
		}

		public void onNothingSelected(AdapterView<?> arg) {

		}
	};

	View.OnKeyListener keyLis = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bHadHandle = false;

			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				newDocket();
				hideInputMethod();
				bHadHandle = true;
			}
			return bHadHandle;
		}
	};

	private AdapterView.OnItemSelectedListener selectWareListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> adapterView, View view,
				final int postion, long id) {
			WareList = postion;
		}

		public void onNothingSelected(AdapterView<?> arg) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docketlayout);
		findViews();
		setListeners();
	}

	private void findViews() {
		docketspinner = (Spinner) findViewById(R.id.DocketSpinnner);
		docketwarehousespinner = (Spinner) findViewById(R.id.DocketWareHouseSpinnner);
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton.setImageDrawable(getResources().getDrawable(
				android.R.drawable.ic_menu_search));
		docketbutton3 = (Button) findViewById(R.id.DocketButton3);
		docketcondition = (EditText) findViewById(R.id.DocketCondition);
		memo = (EditText) findViewById(R.id.OrderItemRemark);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, CONDITION_SPINNER);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		docketspinner.setAdapter(adapter);

		// Spinner positions follow the query's row order. newDocket runs the same query again and
		// relies on that order to map a position back to a warehouse ID.
		DBAdapter database = new DBAdapter(this);
		String sql = "SELECT WareHouseID, WareHouseName FROM comWareHouse";
		database.open();
		Cursor c = database.getExcuteSql(sql);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);

		if (c.moveToFirst()) {
			do {
				adapter2.add(c.getString(1));

			} while (c.moveToNext());
		}

		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		docketwarehousespinner.setAdapter(adapter2);
		c.close();
		database.close();
		// Matches the spinner's initial position 0, customer.
		flag = 1;
	}

	private void setListeners() {
		searchButton.setOnClickListener(SearchBusiness);
		docketbutton3.setOnClickListener(docketButton3);
		docketspinner.setOnItemSelectedListener(selectListener);
		docketcondition.setOnKeyListener(keyLis);
		docketwarehousespinner.setOnItemSelectedListener(selectWareListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case SEARCH_BUSINESS:
			if (resultCode == RESULT_OK) {
				// The search screen returns the chosen ID under "searchResult", which fills the
				// condition field.
				String id = data.getExtras().getString("searchResult");
				docketcondition.setText(id);
			}
			break;
		}
	}

	private void newDocket() {

		DBAdapter database = new DBAdapter(this);
		Boolean Error = false;
		
		String MEMO = memo.getText().toString();

		String docketClass = docketspinner.getSelectedItem().toString();
		String classID = "";

		if (docketClass == "客戶" || docketClass == "廠商") {
			// escape single quotes so the input stays inside the SQL literal
			String sql = "SELECT * FROM comCustomer WHERE (ID = '"
					+ docketcondition.getText().toString().replace("'", "''") + "' AND Flag = "
					+ flag + ") ";

			database.open();
			Cursor cc = database.getExcuteSql(sql);

			int count = cc.getCount();

			// No row with this ID and flag marks the input invalid, so no docket is created.
			if (count <= 0) {
				Error = true;
			}

			cc.close();
			database.close();
			classID = docketcondition.getText().toString();
		} else if (docketClass == "倉庫") {

			if (docketwarehousespinner.getCount() <= 0) {
				Toast.makeText(getApplicationContext(), "無任何倉別資料",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Walks the same query and takes the ID of the row at the selected position. For
			// example, picking the third warehouse name gives the ID at cursor position 2. If no
			// position matches, classID stays empty.
			String sql = "SELECT WareHouseID, WareHouseName FROM comWareHouse";

			database.open();
			Cursor c = database.getExcuteSql(sql);

			if (c.moveToFirst()) {
				do {
					int WarePosition = c.getPosition();

					if (WareList == WarePosition) {
						classID = c.getString(0);
					}
				} while (c.moveToNext());
			}

			c.close();
			database.close();
		}

		if (Error != true) {

			// Drops the first two characters of the random identity and prefixes "M". For example,
			// a value "ab1234" would become "M1234".
			String id = MyRandom.getRandomIdentity();
			id = "M" + id.substring(2, id.length());

			String userId = MSpeedSetting.getAccount(getApplicationContext());
			String deviceID = MSpeedSetting.getIMEI(getApplicationContext());
			String time = MyDate.getDateByFormat("yyyy/MM/dd HH:mm:ss");
			database.open();
			// The insert uses the account and device ID saved during initial setup, so it assumes
			// that setup has already run.
			database.docketInsertTitle(id, docketClass, classID, time, userId,
					deviceID,MEMO);
			database.close();

			startDocketContentActivity(id);
		} else {
			Toast.makeText(this, "找無此客戶或廠商", Toast.LENGTH_SHORT).show();
		}
	}

	private void startDocketContentActivity(String id) {
		Intent intent = new Intent();
		intent.setClass(this, DocketContent.class);
		Bundle bundle = new Bundle();
		bundle.putString(DOCKET_ID, id);

		intent.putExtras(bundle);
		startActivity(intent);

		// This screen is finished after DocketContent opens, so back from the docket does not
		// return here.
		finish();
	}
}
