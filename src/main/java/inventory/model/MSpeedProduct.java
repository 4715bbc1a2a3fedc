/*
 * Looks up products in the local comProduct table by barcode or by product ID and maps the first
 * matching row into a Product, taking ClassName from comProductClass. isExistProduct only reports
 * whether a row with that ID exists. Each call opens and closes its own DBAdapter.
 */
package inventory.model;

import android.content.Context;
import android.database.Cursor;

public class MSpeedProduct {
	private Context mContext = null;
	
	public MSpeedProduct(Context context){
		mContext = context;
	}

	// SQL 字串常值中的單引號轉義
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	//透過商品條碼取得商品資訊
	public Product getProductByBarcode(String barcode){
		DBAdapter database = new DBAdapter(mContext);
		database.open();
		
		Product product = null;
		
		// The LEFT OUTER JOIN keeps products whose ClassID has no class row, and their ClassName
		// then comes back null. The getString indexes below follow this SELECT list order, so
		// adding or reordering columns means updating every index in both lookups.
		String sql = "SELECT comProductClass.ClassName, comProduct.ProdID, comProduct.BarCodeID, comProduct.ClassID, comProduct.Unit, comProduct.ProdName, comProduct.currID, comProduct.SuggestPrice FROM comProduct LEFT OUTER JOIN comProductClass ON comProduct.ClassID=comProductClass.ClassID WHERE comProduct.BarCodeID ='"
				+ escapeSql(barcode) + "'";
		Cursor c = database.getExcuteSql(sql);
		// Only the first matching row is used, and the method returns null when nothing matches.
		// ClassID at index 3 is selected but not copied into the Product.
		if (c.moveToFirst()) {
			product = new Product();
			product.setBarCodeID(c.getString(2));
			product.setClassName(c.getString(0));
			product.setCurrID(c.getString(6));
			product.setProdID(c.getString(1));
			product.setProdName(c.getString(5));
			product.setSuggestPrice(c.getString(7));
			product.setUnit(c.getString(4));
			
		}
		c.close();
		database.close();
		
		return product;
	}
	
	//透過商品編號取得商品資訊
	public Product getProductByProdID(String prodID){
		DBAdapter database = new DBAdapter(mContext);
		database.open();
		
		Product product = null;
		
		String sql = "SELECT comProductClass.ClassName, comProduct.ProdID, comProduct.BarCodeID, comProduct.ClassID, comProduct.Unit, comProduct.ProdName, comProduct.currID, comProduct.SuggestPrice FROM comProduct LEFT OUTER JOIN comProductClass ON comProduct.ClassID=comProductClass.ClassID WHERE comProduct.ProdID ='"
				+ escapeSql(prodID) + "'";
		Cursor c = database.getExcuteSql(sql);
		if (c.moveToFirst()) {
			product = new Product();
			product.setBarCodeID(c.getString(2));
			product.setClassName(c.getString(0));
			product.setCurrID(c.getString(6));
			product.setProdID(c.getString(1));
			product.setProdName(c.getString(5));
			product.setSuggestPrice(c.getString(7));
			product.setUnit(c.getString(4));
			
		}
		c.close();
		database.close();
		
		return product;
	}

	/**
	 * Returns true as soon as at least one comProduct row has this ProdID.
	 */
	public boolean isExistProduct(String prodID) {
		DBAdapter database = new DBAdapter(mContext);
		database.open();
		
		boolean isExist = false;
		
		String sql = "SELECT comProduct.ProdID  FROM comProduct WHERE comProduct.ProdID ='"
				+ escapeSql(prodID) + "'";
		Cursor c = database.getExcuteSql(sql);
		if (c.moveToFirst()) {
				isExist = true;
		}
		c.close();
		database.close();
		
		return isExist;
	}
	
}
