/*
 * Shows one product record at a time from a list handed over in the starting Intent, beginning at
 * the passed index. Horizontal flings change the shared position and redraw the same TextViews
 * through setDetails. When the caller sets the isGetResult flag, the select button returns the
 * displayed product's id, price and barcode as RESULT_OK and closes the screen. The search button
 * opens ProductDetailSearchInventory for the displayed product id. findViews must run before
 * initialRequestData, because the flag handling and setDetails write into the views it looks up.
 */
package inventory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import inventory.model.MSpeedActvity;
import inventory.model.MySerializableArrayList;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailProduct extends MSpeedActvity {
	/**
	 * Bundle keys under which the select button returns the displayed record; DocketContent reads
	 * the product id back under the same "ProdID_Result" text.
	 */
	public static final String PRODUCT_ID_RESULT = "ProdID_Result";
	public static final String PROD_PRICE_RESULT = "ProdPrice_Result";
	public static final String ProdBarcode_RESULT = "ProdBarcode_Result";
    public static final String IS_GET_RESULT = "isGetResult";	
    
    /**
     * Read from the starting Intent and false when absent; only when true is the select button
     * visible and able to return a result.
     */
    private boolean isGetResult = false;
    
	private ArrayList<HashMap<String, Object>> list;
	private TextView productNumber, productName, productBarcode,
			productClassName, productUnit, productCurrency, productPrice;
	private Button  selectButton   ;
	private Button searchInventoryButton;
	/**
	 * Index into list of the record on screen; set from the extras, then stepped by flings and
	 * read by setDetails.
	 */
	private int position;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_product_row);
		findViews();
		initialRequestData();
		// The detector must exist before touches arrive, since onTouchEvent hands every touch
		// straight to it.
		mGestureDetector = new GestureDetector(new MyGesture());
	}

	/** 前一頁的資料處理 */
	private void initialRequestData() {
		// Expects "position", a MySerializableArrayList under "data" and the result flag in the
		// extras.
		Bundle bundle = this.getIntent().getExtras(); // 取得bundle
		position = bundle.getInt("position"); // position
		MySerializableArrayList listData = (MySerializableArrayList) bundle
				.getSerializable("data"); // 接收ArrayList
		isGetResult = bundle.getBoolean(IS_GET_RESULT); // 是否為搜尋動作

		if (isGetResult) {
			selectButton.setVisibility(View.VISIBLE);
		} else {
			selectButton.setVisibility(View.GONE);
		}

		list = listData.getmList();
		// Runs after the button visibility is set, and fills the views for the starting position.
		setDetails();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	private void findViews() {
		productNumber = (TextView) findViewById(R.id.ProductRowNumber);
		productName = (TextView) findViewById(R.id.ProductRowItemProdName);
		productBarcode = (TextView) findViewById(R.id.ProductRowItemBarCode);
		productClassName = (TextView) findViewById(R.id.ProductRowItemClassName);
		productUnit = (TextView) findViewById(R.id.ProductRowDetialUnit);
		productCurrency = (TextView) findViewById(R.id.ProductRowDetialcurrID);
		productPrice = (TextView) findViewById(R.id.ProductRowDetialSuggestPrice);
		
		selectButton = (Button) findViewById(R.id.SelectButton);
		selectButton.setOnClickListener(selectButtonListener);
		
		searchInventoryButton = (Button) findViewById(R.id.InventorySearchButton);
		searchInventoryButton.setOnClickListener(searchButtonLS);

	}

	private void setDetails() {
		// Each value is cast to String, so every entry in the maps must hold a String or null;
		// productNumber shows the ProdID entry, which both buttons later read back.
		HashMap<String, Object> itemAtPosition = list.get(position);
		String prodID = (String) itemAtPosition.get("ProductRowDetialProdID");
		String prodName = (String) itemAtPosition.get("ProductRowItemProdName");
		String barcode = (String) itemAtPosition.get("ProductRowItemBarCode");
		String className = (String) itemAtPosition
				.get("ProductRowItemClassName");
		String unit = (String) itemAtPosition.get("ProductRowDetialUnit");
		String currID = (String) itemAtPosition.get("ProductRowDetialcurrID");
		String price = (String) itemAtPosition.get("ProductRowDetialSuggestPrice");
		
		productNumber.setText(prodID);
		productName.setText(prodName);
		productBarcode.setText(barcode);
		productClassName.setText(className);
		productUnit.setText(unit);
		productCurrency.setText(currID);
		productPrice.setText(price);

	}

	/** 觸控手勢 */
	private class MyGesture extends GestureDetector.SimpleOnGestureListener {
		private static final String FINAL_RECORD = "已為最後一筆";
		private static final String FIRST_RECORD = "已為第一筆";

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

			// A leftward swipe of more than 30 px with horizontal speed above 100 moves to the
			// next record; e.g. from x 200 to x 150 gives 50, so position goes up by one unless it
			// is already the last index, which only shows a toast.
			if ((e1.getX() - e2.getX()) > 30 && Math.abs(velocityX) > 100) {
				if (position == list.size() - 1) {
					
					Toast.makeText(DetailProduct.this.getApplicationContext(),
							FINAL_RECORD, Toast.LENGTH_LONG).show();
				} else {
					++position;
					setDetails();
				}
			} else if ((e2.getX() - e1.getX()) > 30
					&& Math.abs(velocityX) > 100) {
				if (position == 0) {
					Toast.makeText(DetailProduct.this.getApplicationContext(),
							FIRST_RECORD, Toast.LENGTH_LONG).show();
				} else {
					--position;
					setDetails();
				}
			}
			// The fling is reported as not consumed; the record change has already happened above.
			return false;
		}
	}

	 private View.OnClickListener selectButtonListener=new View.OnClickListener() {
		 	@Override
			public void onClick(View v) {
				// Values come from the TextViews, so they belong to whichever record swiping left
				// on screen; the three strings go back to the caller with RESULT_OK and this
				// screen closes.
				String id = productNumber.getText().toString();
				String price = productPrice.getText().toString();
				String barcode = productBarcode.getText().toString();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(PRODUCT_ID_RESULT, id);
				bundle.putString(PROD_PRICE_RESULT, price);
				bundle.putString(ProdBarcode_RESULT, barcode);
				intent.putExtras(bundle);
				DetailProduct.this.setResult(Activity.RESULT_OK, intent);
				DetailProduct.this.finish();
			}
		}; 
		
		private View.OnClickListener searchButtonLS = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the displayed id under "product_id"; this screen stays underneath the new
				// one.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("product_id", productNumber.getText()
						.toString());
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),
						ProductDetailSearchInventory.class);
				startActivity(intent);
			}
		};

}
