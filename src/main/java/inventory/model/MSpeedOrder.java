/*
 * Keeps order lines (ordBillSub) and their header totals (ordBillMain) in the local database
 * through DBAdapter. addOrderDetail looks up the product name, picks the next row number and
 * inserts the line, then calls updateOrder. updateOrder recomputes quantity and amount by summing
 * every line of the bill and writes both totals to the header. Each method opens and closes its
 * own DBAdapter, so updateOrder and its helpers open further connections while the caller's
 * connection is still open.
 */
package inventory.model;

import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;

public class MSpeedOrder {
	private Context mContext = null;

	public MSpeedOrder(Context context) {
		mContext = context;
	}

	// 單據狀態旗標
	public static final String ORDER_FLAG = "2";

	// SQL 字串常值中的單引號轉義
	private static String escapeSql(String value) {
		// Doubles each single quote so a value can sit inside a '...' literal in the hand-built
		// SQL below; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	// 判斷是否能新增單據細節
	public boolean canAddNewOrderDetail(String inputOrderAmount,
			String inputProdID, String inputPrice, String inputQuantity,
			String inputPreInDate) {
		// 數量與商品代號不可為空，價格與數量不可小於零

		if (inputOrderAmount.length() == 0)
			return false;
		// 商品代號為空
		else if (inputProdID.length() == 0)
			return false;
		// 數量小於等於0，或數量、價格不是數字
		try {
			// Written as !(x > 0) so NaN, which fails every comparison, is rejected too. For
			// example, a quantity of "0", "-1" or "NaN" returns false. A price of zero is allowed,
			// and inputPreInDate is not checked.
			if (!(Double.parseDouble(inputQuantity) > 0))
				return false;
			else if (!(Double.parseDouble(inputPrice) >= 0))
				return false;
		} catch (NumberFormatException e) {
			return false;
		}

		return true;

	}

	// 新增單據細節
	public void addOrderDetail(String DocketID, String inputProdID,
			String inputPrice, String inputQuantity, String PreIndate,
			String orderItemRemark) {
		DBAdapter database = new DBAdapter(mContext);
		database.open();
		// 在商品資料表去找商品名稱
		String ProdName = "";
		String ProdID = "";
		// If no product matches, ProdName and ProdID stay empty and the line is still inserted
		// with those empty values.
		String getNameSql = "SELECT comProduct.ProdName,comProduct.SuggestPrice,comProduct.ProdID FROM comProduct WHERE comProduct.ProdID ='"
				+ escapeSql(inputProdID) + "'";
		Cursor nameCursor = database.getExcuteSql(getNameSql);
		if (nameCursor.moveToFirst()) {
			ProdName = nameCursor.getString(0);
			ProdID = nameCursor.getString(2);
		}

		// 找該BillNO的RowNO
		String rowNOSql = "SELECT RowNO FROM ordBillSub WHERE BillNO ='"
				+ escapeSql(DocketID) + "'";
		Cursor rowNOCosor = database.getExcuteSql(rowNOSql);
		String RowNO = "";
		// Takes the RowNO of the last row returned and adds one, so a last value of 3 gives "4". A
		// bill with no lines starts at "1". A non-numeric RowNO throws NumberFormatException.
		if (rowNOCosor.moveToLast())
			RowNO = (Integer.parseInt(rowNOCosor.getString(0)) + 1) + "";
		else
			RowNO = "1";
		rowNOCosor.close();

		// 新增訂單明細
		database.ordBillSubInsertTitle(ORDER_FLAG, DocketID, RowNO, ProdID,
				ProdName, inputPrice, inputQuantity, PreIndate, orderItemRemark);

		// 更新狀態
		updateOrder(DocketID);
		
		nameCursor.close();
		database.close();
	}

	// 取得總數
	public String getOrderTotalQuantity(String DocketID) {
		// Returns "0" when the bill has no header row; otherwise it returns the SumQty text last
		// written by updateOrder.
		String total = "0";
		DBAdapter database = new DBAdapter(mContext);
		database.open();
		String sql = "SELECT SumQty FROM ordBillMain WHERE BillNO ='"
				+ escapeSql(DocketID) + "'";
		Cursor c = database.getExcuteSql(sql);
		if (c.moveToFirst()) {
			total = c.getString(0);
		}
		c.close();
		database.close();
		return total;
	}

	// 取得總金額
	public String getOrderTotalPrice(String DocketID) {
		String total = "0";
		DBAdapter database = new DBAdapter(mContext);
		database.open();
		String sql = "SELECT SumBTaxAmt FROM ordBillMain WHERE BillNO ='"
				+ escapeSql(DocketID) + "'";
		Cursor c = database.getExcuteSql(sql);
		if (c.moveToFirst()) {
			total = c.getString(0);
		}
		c.close();
		database.close();
		return total;
	}

	// 更新主單總數
	public void updateOrder(String DocketID) {
		DBAdapter database = new DBAdapter(mContext);
		database.open();
		// 總數量
		String quantity = getOrderDetailCount(DocketID);

		// 總金額
		String total = getOrderTotal(DocketID);
		// Totals are rebuilt from all lines rather than adjusted by a difference, so calling this
		// again gives the same header values.
		database.ordBillMainUpdate(DocketID,quantity,total);
		
		database.close();
	}

	// 取得該訂貨單整體總數量
	public String getOrderDetailCount(String BillNO) {
		DBAdapter database = new DBAdapter(mContext);
		database.open();

		String sql = "SELECT ordBillSub.sQuantity FROM ordBillSub WHERE (BillNO = '"
				+ escapeSql(BillNO) + "')";
		
		Cursor c = database.getExcuteSql(sql);
		// BigDecimal keeps decimal quantities exact; for example, "1.5" and "2" sum to "3.5". A
		// sQuantity that is not a number throws NumberFormatException.
		BigDecimal quantity = new BigDecimal("0");
		if (c.moveToFirst()) {
			do {
				BigDecimal temp = new BigDecimal(c.getString(0));
				quantity = quantity.add(temp);
			} while (c.moveToNext());
		}
		c.close();
		database.close();
		return quantity.toString();
	}

	// 取得該訂貨單整體總金額
	public String getOrderTotal(String BillNO) {
		DBAdapter database = new DBAdapter(mContext);
		database.open();

		String sql = "SELECT ordBillSub.sQuantity , ordBillSub.sPrice FROM ordBillSub WHERE (BillNO = '"
				+ escapeSql(BillNO) + "')";
		Cursor c = database.getExcuteSql(sql);
		BigDecimal total = new BigDecimal("0");
		if (c.moveToFirst()) {
			do {
				BigDecimal quantity = new BigDecimal(c.getString(0));
				BigDecimal price = new BigDecimal(c.getString(1));
				BigDecimal subTotal = quantity.multiply(price);
				total = total.add(subTotal);
			} while (c.moveToNext());
		}
		c.close();
		database.close();
		// 四捨五入
		return total.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
	}

}
