/*
 * Lets the user add line items to the order docket whose id arrives in the DocketID extra, showing
 * the docket's running totals. A product id comes from typing, an on-screen keypad, a result
 * picked in SearchProduct, or an external barcode scan; quantity, price, expected date and remark
 * are entered alongside it. The Enter button validates these, writes the item through MSpeedOrder,
 * shows it as the last item and refreshes totals through updateView. The shared sFocus string
 * records which field was last touched or focused so keypad presses go to that field. Pressing
 * back asks for confirmation, then opens DetailOrderList for the same docket.
 */
package inventory.activity;

import MyUtil.Network.MyAlertDialog;
import MyUtil.Network.MyDate;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.DotAfterLimitTextWatcher;
import inventory.model.MSpeedActvity;
import inventory.model.MSpeedOrder;
import inventory.model.MSpeedProduct;
import inventory.model.Product;

import java.math.BigDecimal;
import java.util.Calendar;

public class OrderContent extends MSpeedActvity {
	private EditText docketcontentcondition;
	private Button docketcontentbutton3;
	private TextView docketcontentallamount;
	private TextView orderTotalQuantity;
	private TextView orderQuantity;
	private LinearLayout searchPanel;
	private TextView orderInputPrice;
	/**
	 * Holds one of "condition", "Quantity", "Price" or "Remark"; displayNumber compares it by
	 * identity, so it must only ever be set from these literals.
	 */
	private String sFocus = "";
	private TextView orderPreInDate;
	private TextView orderItemRemark;
	private Button pickDateButton;
	private Button enterButton;
	private TextView subTotalEditText;
	private LinearLayout detailPanel;
	private TextView lastProductID;
	private TextView lastProductName;
	private TextView lastProductAmount;
	private TextView lastProductPrice;
	private ImageButton searchButton;
	private ImageButton Number1Button;
	private ImageButton Number2Button;
	private ImageButton Number3Button;
	private ImageButton Number4Button;
	private ImageButton Number5Button;
	private ImageButton Number6Button;
	private ImageButton Number7Button;
	private ImageButton Number8Button;
	private ImageButton Number9Button;
	private ImageButton Number0Button;
	private ImageButton BackButton;
	private ImageButton ClearButton;
	/**
	 * Key used both to read the incoming docket id and to hand it on to DetailOrderList.
	 */
	private static final String DOCKET_ID = "DocketID";
	/**
	 * User-facing messages shown in the back-press dialog and in toasts.
	 */
	private static final String END_CONFIRM = "確定要結束訂購嗎";
	private static final String QUANTITY_NOT_INPUT = "請輸入數量";
	private static final String PRICE_NOT_INPUT = "請輸入單價";
	private static final String PRODUCT_NOT_EXIST = "不存在此產品";
	private static final String NOT_INPUT = "尚有欄位未輸入";
	private String DocketID;
	private MSpeedOrder model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_content);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		model = new MSpeedOrder(getApplicationContext());
		DocketID = getIntent().getExtras().getString(DOCKET_ID);

		findViews();
		setListeners();

		sFocus = "condition";
		docketcontentcondition.requestFocus();

		updateView();
	}

	/**
	 * Toggles the search panel each time search is requested, then still defers to the default
	 * search behaviour.
	 */
	public boolean onSearchRequested() {
		if (searchPanel.getVisibility() == View.VISIBLE)
			searchPanel.setVisibility(View.GONE);
		else
			searchPanel.setVisibility(View.VISIBLE);
		return super.onSearchRequested();
	}

	@Override
	public void onBackPressed() {
		MyAlertDialog.showDialog(this, END_CONFIRM, positiveButton, null);
	}

	/**
	 * On confirmation the dialog is dismissed before leaving, so it is not left attached to a
	 * finishing activity.
	 */
	private DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			startDocketDetailActivity();
		}
	};

	/**
	 * Passes the same docket id forward and calls finish, so going back from the detail list does
	 * not return to this entry screen.
	 */
	private void startDocketDetailActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), DetailOrderList.class);
		Bundle bundle = new Bundle();
		bundle.putString(DOCKET_ID, DocketID);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void findViews() {
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton.setImageDrawable(getResources().getDrawable(
				android.R.drawable.ic_menu_search));
		docketcontentbutton3 = (Button) findViewById(R.id.DocketContentButton3);
		docketcontentcondition = (EditText) findViewById(R.id.DocketContentCondition);
		docketcontentallamount = (TextView) findViewById(R.id.DocketContentAllAmount);
		orderTotalQuantity = (TextView) findViewById(R.id.DocketContentAllType);
		orderQuantity = (TextView) findViewById(R.id.DocketContentAmount);
		searchPanel = (LinearLayout) findViewById(R.id.SearchPanel);
		orderInputPrice = (TextView) findViewById(R.id.OrderPriceEditText);
		orderPreInDate = (TextView) findViewById(R.id.OrderPreInDate);
		orderItemRemark = (TextView) findViewById(R.id.OrderItemRemark);
		pickDateButton = (Button) findViewById(R.id.PickDateButton);
		enterButton = (Button) findViewById(R.id.EnterButton);
		lastProductID = (TextView) findViewById(R.id.InputProdId);
		lastProductName = (TextView) findViewById(R.id.InputProdName);
		lastProductAmount = (TextView) findViewById(R.id.InputAmount);
		lastProductPrice = (TextView) findViewById(R.id.InputPrice);
		subTotalEditText = (TextView) findViewById(R.id.SubTotalTextView);
		detailPanel = (LinearLayout) findViewById(R.id.DetailPanel);
		// The last-item panel stays hidden until the first successful insert makes it visible.
		detailPanel.setVisibility(View.GONE);

		Number1Button = (ImageButton) findViewById(R.id.Number1Button);
		Number2Button = (ImageButton) findViewById(R.id.Number2Button);
		Number3Button = (ImageButton) findViewById(R.id.Number3Button);
		Number4Button = (ImageButton) findViewById(R.id.Number4Button);
		Number5Button = (ImageButton) findViewById(R.id.Number5Button);
		Number6Button = (ImageButton) findViewById(R.id.Number6Button);
		Number7Button = (ImageButton) findViewById(R.id.Number7Button);
		Number8Button = (ImageButton) findViewById(R.id.Number8Button);
		Number9Button = (ImageButton) findViewById(R.id.Number9Button);
		Number0Button = (ImageButton) findViewById(R.id.Number0Button);
		BackButton = (ImageButton) findViewById(R.id.BackButton);
		ClearButton = (ImageButton) findViewById(R.id.ClearButton);
	}

	private void setListeners() {
		docketcontentcondition.setOnKeyListener(keyLis);
		searchButton.setOnClickListener(searchProduct);
		docketcontentbutton3.setOnClickListener(mScan);
		enterButton.setOnClickListener(enterButtonLs);
		pickDateButton.setOnClickListener(DateEditOnClickListener);
		orderInputPrice.addTextChangedListener(new DotAfterLimitTextWatcher(4));
		orderQuantity.addTextChangedListener(new DotAfterLimitTextWatcher(3));
		Number1Button.setOnClickListener(NumberTextButtonLs);
		Number2Button.setOnClickListener(NumberTextButtonLs);
		Number3Button.setOnClickListener(NumberTextButtonLs);
		Number4Button.setOnClickListener(NumberTextButtonLs);
		Number5Button.setOnClickListener(NumberTextButtonLs);
		Number6Button.setOnClickListener(NumberTextButtonLs);
		Number7Button.setOnClickListener(NumberTextButtonLs);
		Number8Button.setOnClickListener(NumberTextButtonLs);
		Number9Button.setOnClickListener(NumberTextButtonLs);
		Number0Button.setOnClickListener(NumberTextButtonLs);
		BackButton.setOnClickListener(NumberTextButtonLs);
		ClearButton.setOnClickListener(NumberTextButtonLs);

		// Each touch listener only records which field the keypad should now write to and returns
		// false, so the touch still reaches the view for its normal focus and cursor handling.
		docketcontentcondition.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sFocus = "condition";
				return false;
			}
		});
		orderQuantity.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sFocus = "Quantity";
				return false;
			}
		});
		orderInputPrice.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sFocus = "Price";
				return false;
			}
		});
		orderItemRemark.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sFocus = "Remark";
				return false;
			}
		});
	}

	private OnClickListener DateEditOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so the
			// picker opens on the current day without adjustment.
			Calendar calendar = Calendar.getInstance();
			int myYear = calendar.get(Calendar.YEAR);
			int myMonth = calendar.get(Calendar.MONTH);
			int myDay = calendar.get(Calendar.DAY_OF_MONTH);
			new DatePickerDialog(OrderContent.this, myDateSetListener, myYear,
					myMonth, myDay).show();
		}
	};

	public OnClickListener mScan = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(
					"com.google.zxing.client.android.SCAN");
			// Request code 1 marks a scan result in onActivityResult; code 0 is used for the
			// product search.
			startActivityForResult(intent, 1);
		}
	};

	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so March arrives as 2 and is passed to MyDate.format as
			// 3, then appended after the year.
			String date = year + MyDate.format(monthOfYear + 1)
					+ MyDate.format(dayOfMonth);
			orderPreInDate.setText(date);
		}
	};

	private OnClickListener enterButtonLs = new OnClickListener() {
		// Focus returns to the product field whether or not the insert succeeded, ready for the
		// next item.
		public void onClick(View v) {
			insertOrderDetail();
			docketcontentcondition.requestFocus();
			sFocus = "condition";
		}
	};

	private OnClickListener searchProduct = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchProduct.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_GET_RESULT", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};

	OnKeyListener keyLis = new OnKeyListener() {
		// Enter is consumed on both halves of the key press: the down event keeps focus in the
		// product field, and the up event then moves it to quantity, so typing an id and pressing
		// Enter jumps straight to quantity entry.
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			boolean result = false;

			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				sFocus = "condition";
				docketcontentcondition.requestFocus();
				result = true;
			} else if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& event.getAction() == KeyEvent.ACTION_UP) {
				sFocus = "Quantity";
				orderQuantity.requestFocus();
				result = true;
			}
			return result;
		}
	};

	private OnClickListener NumberTextButtonLs = new OnClickListener() {
		public void onClick(View v) {

			// Each keypad button maps to a token; "Back" and "Clear" are handled as commands by
			// displayNumber rather than appended.
			switch (v.getId()) {
			case R.id.Number1Button:
				displayNumber("1");
				break;
			case R.id.Number2Button:
				displayNumber("2");
				break;
			case R.id.Number3Button:
				displayNumber("3");
				break;
			case R.id.Number4Button:
				displayNumber("4");
				break;
			case R.id.Number5Button:
				displayNumber("5");
				break;
			case R.id.BackButton:
				displayNumber("Back");
				break;
			case R.id.Number6Button:
				displayNumber("6");
				break;
			case R.id.Number7Button:
				displayNumber("7");
				break;
			case R.id.Number8Button:
				displayNumber("8");
				break;
			case R.id.Number9Button:
				displayNumber("9");
				break;
			case R.id.Number0Button:
				displayNumber("0");
				break;
			case R.id.ClearButton:
				displayNumber("Clear");
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A search result fills both the product id and its price, while a scan fills only the id,
		// leaving price to be typed.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String prodID = bundle.getString("ProdID_Result");
			String prodPrice = bundle.getString("ProdPrice_Result");
			docketcontentcondition.setText(prodID);
			orderInputPrice.setText(prodPrice);
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String barcode = data.getStringExtra("SCAN_RESULT");
			// The scanned text is only uppercased here; insertOrderDetail later tries to map it
			// from a barcode to a product id.
			String prodId = getProdIdByBarcode(barcode);
			docketcontentcondition.setText(prodId);
		}
		// Runs after any returned activity, including a cancelled one, so focus always lands on
		// quantity.
		sFocus = "Quantity";
		orderQuantity.requestFocus();
	}

	private String getProdIdByBarcode(String barcode) {
		return barcode.toUpperCase();
	}

	private void insertOrderDetail() {
		String inputOrderAmount = orderQuantity.getText().toString();
		String inputProdID = docketcontentcondition.getText().toString();
		String inputPreInDate = orderPreInDate.getText().toString();
		// Looks the entered text up as a barcode, case-insensitively since both sides are
		// uppercased. If a row matches, its ProdID replaces the input; otherwise the text is kept
		// as typed and treated as a product id. For example, "ab12" is queried as 'AB12'.
		DBAdapter database = new DBAdapter(getApplicationContext());
		// escape single quotes so the input stays inside the SQL literal
		String transql = "SELECT ProdID FROM comProduct WHERE UPPER(BarCodeID) ='"
				+ inputProdID.toUpperCase().replace("'", "''") + "'";

		database.open();
		Cursor cursor = database.getExcuteSql(transql);
		if (cursor.moveToFirst()) {
			inputProdID = cursor.getString(0);
		}
		cursor.close();
		database.close();

		// Checks run in order: quantity present, then price present, then product exists, then the
		// model's own check. Only the first failing one is reported.
		if (orderQuantity.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), QUANTITY_NOT_INPUT,
					Toast.LENGTH_LONG).show();
		} else if (orderInputPrice.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), PRICE_NOT_INPUT,
					Toast.LENGTH_LONG).show();

		} else {

			// Parsing through BigDecimal normalizes the typed text, e.g. "012.50" becomes "12.50",
			// and that normalized form is what gets stored and shown.
			BigDecimal inputPriceBD = new BigDecimal(orderInputPrice.getText()
					.toString());
			BigDecimal inputQuantityBD = new BigDecimal(orderQuantity.getText()
					.toString());
			String inputPrice = inputPriceBD.toString();
			String inputQuantity = inputQuantityBD.toString();

			MSpeedProduct productModel = new MSpeedProduct(
					getApplicationContext());
			if (!productModel.isExistProduct(inputProdID)) {
				Toast.makeText(getApplicationContext(), PRODUCT_NOT_EXIST,
						Toast.LENGTH_LONG).show();
			}
			// 加入新明細
			else if (model.canAddNewOrderDetail(inputOrderAmount, inputProdID,
					inputPrice, inputQuantity, inputPreInDate)) {
				// insert into database
				model.addOrderDetail(DocketID, inputProdID, inputPrice,
						inputQuantity, inputPreInDate, orderItemRemark.getText()
								.toString());

				// update the detail
				Product product = productModel.getProductByProdID(inputProdID);

				// The quantity is always shown; if the product lookup returns null, the other
				// last-item fields keep the values of the previous item.
				lastProductAmount.setText(inputQuantity);

				if (product != null) {
					lastProductID.setText(product.getProdID());
					lastProductName.setText(product.getProdName());
					lastProductPrice.setText(inputPrice);
					// The subtotal uses exact decimal multiplication, e.g. quantity 3 times price
					// 12.50 gives 37.50, and toPlainString avoids exponent notation.
					subTotalEditText.setText(inputQuantityBD
							.multiply(inputPriceBD)
							.toPlainString());
				}
				detailPanel.setVisibility(View.VISIBLE);

				// Refreshing also clears the inputs, so fields are only reset after a successful
				// insert and keep their values when validation fails.
				updateView();
			} else {
				Toast.makeText(getApplicationContext(), NOT_INPUT,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void updateView() {
		// Totals come from the model for this docket each time rather than being accumulated here,
		// so they reflect every stored item.
		orderTotalQuantity.setText(model.getOrderTotalQuantity(DocketID));
		docketcontentallamount.setText(model.getOrderTotalPrice(DocketID));
		docketcontentcondition.setText("");
		orderQuantity.setText("");
		orderInputPrice.setText("");
		orderItemRemark.setText("");
		// The expected date is reset to whatever MyDate.getDate returns, discarding any date
		// picked for the previous item.
		String date = MyDate.getDate();
		orderPreInDate.setText(date);
	}

	private void displayNumber(String input) {
		// Identity comparison works because sFocus and input only ever hold these same string
		// literals; a value built at run time would fall through every branch. If sFocus matches
		// no branch, the press does nothing.
		if (sFocus == "Quantity") {
			String currentText = orderQuantity.getText().toString();
			if (input == "Back") {
				// Back on an empty field is a no-op; otherwise one character is dropped, e.g.
				// "125" becomes "12".
				if (currentText.length() > 0) {
					currentText = currentText.substring(0,
							currentText.length() - 1);
					orderQuantity.setText(currentText);
				}
			} else if (input == "Clear") {
				orderQuantity.setText("");
			} else {
				orderQuantity.setText(currentText + input);
			}
		} else if (sFocus == "condition") {
			// The same append, back and clear rules apply to the product field, the price and the
			// remark, so digits can be keyed into any of them.
			String currentText = docketcontentcondition.getText().toString();
			if (input == "Back") {
				if (currentText.length() > 0) {
					currentText = currentText.substring(0,
							currentText.length() - 1);
					docketcontentcondition.setText(currentText);
				}
			} else if (input == "Clear") {
				docketcontentcondition.setText("");
			} else {
				docketcontentcondition.setText(currentText + input);
			}
		} else if (sFocus == "Price") {
			String currentText = orderInputPrice.getText().toString();
			if (input == "Back") {
				if (currentText.length() > 0) {
					currentText = currentText.substring(0,
							currentText.length() - 1);
					orderInputPrice.setText(currentText);
				}
			} else if (input == "Clear") {
				orderInputPrice.setText("");
			} else {
				orderInputPrice.setText(currentText + input);
			}
		} else if (sFocus == "Remark") {
			String currentText = orderItemRemark.getText().toString();
			if (input == "Back") {
				if (currentText.length() > 0) {
					currentText = currentText.substring(0,
							currentText.length() - 1);
					orderItemRemark.setText(currentText);
				}
			} else if (input == "Clear") {
				orderItemRemark.setText("");
			} else {
				orderItemRemark.setText(currentText + input);
			}
		}
	}

}
