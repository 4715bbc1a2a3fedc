/*
 * Shows one business record taken from a serialized list of maps passed in the launching Intent,
 * starting at the index given by the "position" extra. onCreate binds the views, then
 * initialRequestData reads the extras and calls setDetails to fill the text views from
 * list.get(position). Horizontal flings, fed in through onTouchEvent to MyGesture, move position
 * forward or back and redraw. The two call buttons dial the shown record's telephone or mobile
 * number. When the caller sets IS_GET_RESULT, the select button returns that record's ID under
 * Business_ID_RESULT with RESULT_OK and closes the screen.
 */
package inventory.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.MySerializableArrayList;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailBusiness extends Activity {

	private TextView detailIDTextView;
	private TextView nameTextView;
	private TextView numberTextView;
	private TextView telephoneTextView;
	private TextView faxNoTextView;
	private TextView mobelTelTextView;
	private TextView linkManTextView;
	private ImageButton callPhoneButton;
	private ImageButton callMobileButton;
	private Button selectButton;

	/**
	 * Shared by setDetails, the gesture handler and every button listener, which all read
	 * list.get(position), so position must stay within 0 to size-1.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private int position;
	/**
	 * Intent extra key; when its value is true the screen acts as a picker and shows the select
	 * button.
	 */
	public static String IS_GET_RESULT = "isGetResult";
	private boolean isGetResult = false;

	public static String Business_ID_RESULT = "Business_ID";

	private GestureDetector mGestureDetector;

	/**
	 * findViews must run before initialRequestData, because that method sets the select button's
	 * visibility and setDetails writes into the text views bound here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_business_row);

		findViews();
		initialRequestData();
		mGestureDetector = new GestureDetector(new MyGesture());

	}

	private void initialRequestData() {
		Bundle bundle = this.getIntent().getExtras();

		// Bundle.getInt yields 0 when the key is absent, so the first record is shown by default.
		position = bundle.getInt("position");
		MySerializableArrayList listData = (MySerializableArrayList)bundle.getSerializable("data");
		isGetResult  = bundle.getBoolean(IS_GET_RESULT);
		
		if(isGetResult){
			selectButton.setVisibility(View.VISIBLE);
		}else{
			selectButton.setVisibility(View.GONE);
		}
		
		list = listData.getmList();
		setDetails();

	}

	private View.OnClickListener selectButtonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Uses the current position, so after flings the ID returned is that of the record on
			// screen, not the one first opened.
			String bussinessID = (String) list.get(position).get("BusinessRowItemID");
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(Business_ID_RESULT, bussinessID);
			intent.putExtras(bundle);
			// The result is set before finish so that the calling activity receives it in
			// onActivityResult.
			setResult(RESULT_OK, intent);
			finish();
		}
		
	};
	
	private void findViews() {

		detailIDTextView = (TextView) this.findViewById(R.id.BusinessRowItemID);
		nameTextView = (TextView) this.findViewById(R.id.BusinessRowDetialName);
		numberTextView = (TextView) this
				.findViewById(R.id.BusinessRowDetialNumber);
		telephoneTextView = (TextView) this
				.findViewById(R.id.BusinessRowDetialTelephone1);
		mobelTelTextView = (TextView) this
				.findViewById(R.id.BusinessRowDetialMobileTel);
		faxNoTextView = (TextView) this
				.findViewById(R.id.BusinessRowDetialFaxNo);
		linkManTextView = (TextView) this
				.findViewById(R.id.BusinessRowDetialLinkMan);
		callPhoneButton = (ImageButton) this.findViewById(R.id.CallPhoneImgBtn);
		callMobileButton = (ImageButton) this
				.findViewById(R.id.CallMobileImgBtn);
		selectButton = (Button)this.findViewById(R.id.SelectButton);
		
		selectButton.setOnClickListener(selectButtonListener);		
		callPhoneButton.setImageDrawable(getResources().getDrawable(
				android.R.drawable.sym_action_call));
		callMobileButton.setImageDrawable(getResources().getDrawable(
				android.R.drawable.sym_action_call));
		callMobileButton.setOnClickListener(callMobileButtonListener);		
		callPhoneButton.setOnClickListener(callPhoneButtonListener);

	}

	private View.OnClickListener callMobileButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String mobilePhone = (String) list.get(position).get(
					"BusinessRowDetialMobileTel");
			callNumber(mobilePhone);
		}
	};

	private View.OnClickListener callPhoneButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone1 = (String) list.get(position).get(
					"BusinessRowDetialTelephone1");
			callNumber(phone1);
		}
	};

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer; for example "0212345"
	 * becomes the URI "tel:0212345".
	 */
	private void callNumber(String no) {
		// 撥出電話至指定號碼
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + no));
		startActivity(intent);
	}

	private void setDetails() {

		// Each record is expected to hold String values under these keys, since the values are
		// cast to String and compared with equals below.
		HashMap<String, Object> listItem = list.get(position);
		String ID = (String) listItem.get("BusinessRowItemID");
		String name = (String) listItem.get("BusinessRowDetialName");
		String number = (String) listItem.get("BusinessRowDetialNumber");
		String telephone = (String) listItem.get("BusinessRowDetialTelephone1");
		String mobileTel = (String) listItem.get("BusinessRowDetialMobileTel");
		String faxNo = (String) listItem.get("BusinessRowDetialFaxNo");
		String linkMan = (String) listItem.get("BusinessRowDetialLinkMan");
		String zipCode = (String) listItem.get("BusinessRowDetialZipCode");
		String address = (String) listItem.get("BusinessRowDetialAddress");

		detailIDTextView.setText(ID);
		nameTextView.setText(name);
		numberTextView.setText(number);
		telephoneTextView.setText(telephone);
		mobelTelTextView.setText(mobileTel);
		faxNoTextView.setText(faxNo);
		linkManTextView.setText(linkMan);

		// An empty number hides its call button, so a call is only offered when there is something
		// to dial.
		if (mobileTel.equals("")) {
			callMobileButton.setVisibility(View.GONE);
		} else {
			callMobileButton.setVisibility(View.VISIBLE);
		}
		if (telephone.equals("")) {
			callPhoneButton.setVisibility(View.GONE);
		} else {
			callPhoneButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps position in range: at either end it shows a toast instead of moving.
	 */
	private class MyGesture extends GestureDetector.SimpleOnGestureListener {
		private static final String FIRST_RECORD = "已為第一筆";
		private static final String FINAL_RECORD = "已為最後一筆";

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Left fling: the finger must travel more than 30 pixels leftwards at over 100 pixels
			// per second; e.g. from x=300 to x=200 at velocityX -500 gives 100 > 30 and 500 > 100,
			// so the next record is shown.
			if (e1.getX() - e2.getX() > 30 && Math.abs(velocityX) > 100) {
				if (position == list.size() - 1) {
					Toast.makeText(getApplicationContext(), FINAL_RECORD,
							Toast.LENGTH_LONG).show();
				} else {
					position++;
					setDetails();
				}
				return false;
			}

			else if (e2.getX() - e1.getX() > 30 && Math.abs(velocityX) > 100) {
				if (position == 0) {
					Toast.makeText(getApplicationContext(), FIRST_RECORD,
							Toast.LENGTH_LONG).show();
				} else {
					position--;
					setDetails();
				}
				return false;
			}

			// Every branch returns false, so the fling is never reported as consumed.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity is passed to the detector, which is the only way flings
		// reach MyGesture.
		return mGestureDetector.onTouchEvent(event);
	}

}
