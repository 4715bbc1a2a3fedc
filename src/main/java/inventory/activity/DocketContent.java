/*
 * Records stock counts for one docket: a product id or barcode plus a quantity are entered through
 * an on-screen keypad, the keyboard, a product search or a barcode scanner, and each entry is
 * added to DocketData through DBAdapter. The sFocus field, set by touch, key and result handlers,
 * picks which input the keypad writes to. insertDocketDetail looks the input up in comProduct,
 * adds to a matching row's Count or inserts a new row, and then calls updateView to refresh the
 * totals and clear both inputs. Pressing back asks for confirmation and then moves on to
 * DetailDocketList with the same docket id.
 */
package inventory.activity;

import MyUtil.Network.MyAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.DBAdapter;
import inventory.model.DotAfterLimitTextWatcher;
import inventory.model.MSpeedActvity;

import java.math.BigDecimal;

public class DocketContent extends MSpeedActvity {
	
	/**
	 * Extra key for the docket id, read from this screen's Intent and passed on to
	 * DetailDocketList.
	 */
	private static final String DOCKET_ID = "DocketID";
	/**
	 * Spinner labels; search and scan results both set the spinner to index 0.
	 */
	private static final String[] CONDITION_SPINNER = {"編號", "條碼"};
	private static final String EMPTY_INPUT_MSG ="有欄位尚未輸入";
	private static final String END_CONFIRM ="確定要結束盤點嗎";
	
	private ImageButton searchButton;
	private Button enterButton;
	private TextView docketcontentallamount,docketcontentalltype, docketcontentamount;
	private TextView docketcontentcondition;
	private Button docketcontentbutton3;
	private LinearLayout searchPanel;
	/**
	 * Set by updateView from the Intent each time it runs and used in every DocketData query.
	 */
	private String DocketID;
	private LinearLayout detailPanel;
	private TextView lastBarcode,lastProductName,lastProductAmount,lastProdID;
	private Spinner docketConditionSpinner; //新搜尋條,編號/條碼
	/**
	 * Either "condition" or "amount"; displayNumber compares it with ==, which matches because
	 * every assignment and check uses the same string literals.
	 */
	private String sFocus = "";
	private ImageButton Number1Button, Number2Button, Number3Button,
			Number4Button, Number5Button, Number6Button, Number7Button,
			Number8Button, Number9Button, Number0Button,
			BackButton, ClearButton;
	  /**
	   * Positive action of the back dialog: leaves this screen for the docket's detail list.
	   */
	  private DialogInterface.OnClickListener positiveButton =new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		startDocketDetailActivity();
	}
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docketcontentlayout);
		findViews();
		setListeners();
		// The keypad starts out writing into the condition field.
		sFocus = "condition";
	}
	
	@Override
	public boolean onSearchRequested() {		
		// Each search key request toggles the search panel before the default handling runs.
		if (searchPanel.getVisibility() == View.VISIBLE) {
			searchPanel.setVisibility(View.GONE);
		} else {
			searchPanel.setVisibility(View.VISIBLE);
		}
		return super.onSearchRequested();
	}
      
	@Override
	public void onBackPressed() {
	    // The confirmation's positive action is positiveButton; null is passed for the other
	    // action.
	    MyAlertDialog.showDialog(DocketContent.this, END_CONFIRM , positiveButton, null);
	}
	
	private void startDocketDetailActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), DetailDocketList.class);
		Bundle bundle = new Bundle();
		bundle.putString(DOCKET_ID, DocketID);
		intent.putExtras(bundle);
		startActivity(intent);
		// finish removes this screen, so going back from the detail list does not return here.
		finish();
	}

	private void findViews() {
		searchButton = (ImageButton) findViewById(R.id.SearchButton);
		searchButton.setImageDrawable(getResources().getDrawable(
				android.R.drawable.ic_menu_search));
		docketcontentbutton3 = (Button) findViewById(R.id.DocketContentButton3);
		// Cast to EditText but held as a TextView; the key and touch listeners compare views
		// against this reference.
		docketcontentcondition = (EditText) findViewById(R.id.DocketContentCondition);
		docketcontentallamount = (TextView) findViewById(R.id.DocketContentAllAmount);
		docketcontentalltype = (TextView) findViewById(R.id.DocketContentAllType); 
		docketcontentamount = (TextView) findViewById(R.id.DocketContentAmount);
		searchPanel = (LinearLayout) findViewById(R.id.SearchPanel);
		
		//新搜尋條,編號/條碼
		docketConditionSpinner = (Spinner) findViewById(R.id.DocketConditionSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, CONDITION_SPINNER);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		docketConditionSpinner.setAdapter(adapter);
		
		//輸入的地方
		enterButton=(Button) findViewById(R.id.EnterButton);
		lastBarcode=(TextView) findViewById(R.id.InputBarCode);
		lastProductName=(TextView) findViewById(R.id.InputProdName);
		lastProductAmount=(TextView) findViewById(R.id.InputAmount);
		lastProdID=(TextView) findViewById(R.id.InputProdID);
		detailPanel = (LinearLayout) findViewById(R.id.DetailPanel);
		// Hidden until the first successful entry fills it.
		detailPanel.setVisibility(View.GONE);

		//輸入的按鈕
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
		// updateView runs here, before setListeners, so DocketID is set and the totals show from
		// the start.
		updateView();
	}

	private void setListeners() {
		searchButton.setOnClickListener(searchProduct);
		docketcontentbutton3.setOnClickListener(mScan);
		enterButton.setOnClickListener(enterButtonLs);
		// Attached with the argument 3; setText calls from the keypad also pass through this
		// watcher.
		docketcontentamount.addTextChangedListener(new DotAfterLimitTextWatcher(3));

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
				
		docketcontentcondition.setOnKeyListener(keyLis);
		docketcontentamount.setOnKeyListener(keyLis);
		// Touching a field routes the keypad to it; returning false lets the field still take the
		// touch and focus.
		docketcontentamount.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sFocus = "amount";
				return false;
			}
		});
		
		docketcontentcondition.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sFocus = "condition";
				return false;
			}
		});
		
	}
	
	public View.OnClickListener mScan = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts the scanner by its intent action; its result returns with request code 1.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			startActivityForResult(intent, 1);
		}

	};
	
	private View.OnClickListener searchProduct=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DocketContent.this, SearchProduct.class);
			Bundle bundle = new Bundle();
			// Opens SearchProduct for a result; the chosen product id returns with request code 0.
			bundle.putBoolean("IS_GET_RESULT", true);
		    intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};
	
	private View.OnClickListener enterButtonLs=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// After each entry, focus and the keypad go back to the condition field for the next
			// product.
			insertDocketDetail();
            docketcontentcondition.requestFocus();
             sFocus = "condition"; //自動置於編號粗體字
		}
	};
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Search result: the product id, keyed as DetailProduct's PRODUCT_ID_RESULT, fills the
		// condition field.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String prodID = data.getExtras()
					.getString("ProdID_Result");			
			// Only resets the spinner to its first label; insertDocketDetail does not read the
			// spinner.
			docketConditionSpinner.setSelection(0);
			docketcontentcondition.setText(prodID);
		}

		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String barcode = data.getStringExtra("SCAN_RESULT");
			docketConditionSpinner.setSelection(0);
			// The scanned text is only upper-cased and put into the condition field, which
			// insertDocketDetail also matches against barcodes.
			String prodId = getProdIdByBarcode(barcode);
			docketcontentcondition.setText(prodId);
		} 
		// Runs for every result, cancels included, so the keypad moves on to the quantity.
		docketcontentamount.requestFocus();//自動置於數量粗體字
		sFocus = "amount";
	}	
	
	private String getProdIdByBarcode(String barcode) {
		return barcode.toUpperCase();
	}
	
	/**
	 * Doubles each single quote so the value stays one quoted SQL literal; e.g. O'Neil becomes
	 * O''Neil, and a null id becomes the text null.
	 */
	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	private void insertDocketDetail() {
		// Both fields must be non-empty and the amount must parse above zero; otherwise a toast is
		// shown and nothing is written.
		if (docketcontentamount.getText().length() > 0
				&& docketcontentcondition.getText().length() > 0) {
			if(Double.parseDouble(docketcontentamount.getText().toString())>0){
			DBAdapter database=new DBAdapter(getApplicationContext());
			database.open();
			String productID ="";
			String productName ="";
				//先用編號取名稱, 找不到再用條碼取
				String getColumnSql = 
					"SELECT comProduct.ProdName,comProduct.ProdID,comProduct.BarCodeID FROM comProduct "+
					               "WHERE UPPER(ProdID) ='"+docketcontentcondition.getText().toString().toUpperCase().replace("'", "''")+"'";
				Cursor nameCursor =database.getExcuteSql(getColumnSql);
				
				String barcode = ""; //barcode從comProduct來
				
				// Only the first matching row is used.
				if (nameCursor.moveToFirst()) { 
					 productName = nameCursor.getString(0); 
					 productID = nameCursor.getString(1);
					 barcode = nameCursor.getString(2);
				}
				else {
					String getColumnSql2 =
						"SELECT comProduct.ProdName,comProduct.ProdID,comProduct.BarCodeID FROM comProduct "+
						               "WHERE UPPER(BarCodeID) ='"+docketcontentcondition.getText().toString().toUpperCase().replace("'", "''")+"'";
					Cursor BarcodeCursor =database.getExcuteSql(getColumnSql2);
					if (BarcodeCursor.moveToFirst()) {
						 productName = BarcodeCursor.getString(0); 
						 productID = BarcodeCursor.getString(1);
						 barcode = BarcodeCursor.getString(2);
					}
					else {
						// Input found under neither column is stored as the barcode, with an empty
						// product id and name, so it is still counted.
						barcode = docketcontentcondition.getText().toString();
					}
					BarcodeCursor.close();
				}
					
							
							//查詢editText輸入資料庫有無 
							//存在兩種一種是productID 一種是barcode
				final String sql = "SELECT Count FROM DocketData WHERE (DocketID = '"+ escapeLiteral(DocketID) + "' AND BarCode = '" + barcode.replace("'", "''") + "'AND ProdID = '" + productID.replace("'", "''") +"')";
				// An existing row must match docket, barcode and product id together, so the same
				// product under a different barcode gets its own row.
				Cursor cursor = database.getExcuteSql(sql);
				// toPlainString keeps the amount out of exponent form, e.g. 1E+3 is stored as
				// 1000.
				final String inputCount = new BigDecimal(docketcontentamount.getText().toString()).toPlainString();
				String rowNO;
				String rowNOSql = "SELECT RowNO FROM DocketData WHERE (DocketID = '"+escapeLiteral(DocketID)+"')";
				Cursor rowNOCosor = database.getExcuteSql(rowNOSql);

				// The next row number is one more than the RowNO of the last row this query
				// returns; e.g. a last RowNO of 4 gives 5, and no rows gives 1.
				if(rowNOCosor.moveToLast()) { // 當前docketid存在資料的時候
					rowNO = (Integer.parseInt(rowNOCosor.getString(0)) + 1) + "";
				}
				else { // 當前docketid 不存在資料
					rowNO = "1";
				}
				rowNOCosor.close();
				// Repeated entry: Count is summed as BigDecimal, e.g. 3 plus 2.5 gives 5.5, and
				// the row is updated in place, keeping its RowNO.
				if(cursor.moveToFirst()){
					
				BigDecimal oldCount = new BigDecimal(cursor.getString(0)); //若有刷重複貨號或條碼
				BigDecimal inputCountBigDecimal = new BigDecimal(docketcontentamount.getText().toString());
				BigDecimal newCount = oldCount.add(inputCountBigDecimal);
				
				database.docketDataUpdateTitle(DocketID, productID, barcode, newCount.toPlainString());
				} else {
				database.docketDataInsertTitle(DocketID,barcode,inputCount,productID,rowNO,productName); 
				//若無重複產品貨號或條碼 ,執行新增
				}

				//顯示輸入的資料為最後輸入的產品/條碼（暫）
				lastBarcode.setText(barcode);
				// The amount is shown after parsing, e.g. typed 007 shows as 7.
				lastProductAmount.setText(new BigDecimal(
						docketcontentamount.getText().toString()).toString());
				lastProductName.setText(productName);
				lastProdID.setText(productID);
			
				detailPanel.setVisibility(View.VISIBLE);
			
				//存進資料庫就更新
				updateView();
				// updateView above opens and closes its own DBAdapter; this connection and its
				// cursors are closed only after it.
				nameCursor.close();
				cursor.close();
				database.close();		

			}else{
				Toast.makeText(getApplicationContext(), "數量請輸入大於0", Toast.LENGTH_LONG).show();
			}
				
		}else {
			Toast.makeText(getApplicationContext(),EMPTY_INPUT_MSG,
					Toast.LENGTH_SHORT).show();
		}

	}
    
	/**
	 * Re-reads DocketID from the Intent, then sets alltype to the docket's row count and allamount
	 * to their summed Count; e.g. rows of 3 and 2.5 give 2 and 5.5. With no rows, alltype keeps
	 * its previous text and allamount shows 0. Both inputs are cleared at the end.
	 */
	private void updateView(){		//更新本頁資訊
		Bundle extras = getIntent().getExtras();
		DocketID=extras.getString(DOCKET_ID);
		DBAdapter database = new DBAdapter(this);
		final String sql = "SELECT Count FROM DocketData WHERE (DocketID = '"+escapeLiteral(DocketID)+"')";
				database.open();
				Cursor cursor = database.getExcuteSql(sql);
				BigDecimal totalCount = new BigDecimal("0");
				if (cursor.moveToFirst()) {
					docketcontentalltype.setText(String.valueOf(cursor.getCount()));
					do{
						BigDecimal tempCount = new BigDecimal(cursor.getString(0));
						totalCount = totalCount.add(tempCount);
				} while (cursor.moveToNext());
				
				}
		docketcontentallamount.setText(totalCount.toPlainString()); 
		cursor.close();
		database.close();
		docketcontentcondition.setText("");
		docketcontentamount.setText("");
		
	}
	
	/**
	 * Returning true consumes the key; only the Enter events handled below are consumed.
	 */
	View.OnKeyListener keyLis = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = true;
			if (v == docketcontentcondition) {
				// Enter down keeps focus on the condition field, and Enter up moves it to the
				// amount, so one Enter press advances one field.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					sFocus = "condition";
					docketcontentcondition.requestFocus();
				} else if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					docketcontentamount.requestFocus();
					sFocus = "amount";
				} else
					flag = false;
			} else if (v == docketcontentamount) {
				// Enter down in the amount field saves the entry as the Enter button does, but
				// leaves focus and sFocus where they are.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					insertDocketDetail();
				} else
					flag = false;
			} else
				flag = false;
			return flag;
		}

	};
	

	private View.OnClickListener NumberTextButtonLs = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps each keypad button id to a digit or to the Back and Clear commands for
			// displayNumber.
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
			}// switch
		}// onClick
	};

	/**
	 * Back drops the last character and does nothing on empty text, Clear empties the field, and
	 * digits are appended; e.g. amount 12 plus 5 gives 125. Any other sFocus value changes
	 * nothing.
	 */
	private void displayNumber(String input) {
		if (sFocus == "amount") {
			String str = docketcontentamount.getText().toString();
			if (input == "Back") {
				if (str.length() > 0) {

					str = str.substring(0, str.length() - 1);
					docketcontentamount.setText(str);
				}
			} else if (input == "Clear") {
				docketcontentamount.setText("");
			} else {
				docketcontentamount.setText(str + input);
			}
		} else if (sFocus == "condition") {
			String str = docketcontentcondition.getText().toString();
			if (input == "Back") {
				if (str.length() > 0) {

					str = str.substring(0, str.length() - 1);
					docketcontentcondition.setText(str);
				}
			} else if (input == "Clear") {
				docketcontentcondition.setText("");
			} else {
				docketcontentcondition.setText(str + input);
			}
		}
	}
}
