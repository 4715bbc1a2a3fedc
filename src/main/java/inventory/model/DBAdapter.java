/*
 * Keeps the app's local SQLite store. A nested SQLiteOpenHelper creates eleven tables: people,
 * customers and their addresses, products and product classes, dockets and their lines,
 * warehouses, order headers and lines, and named parameters. When DATABASE_VERSION is raised, the
 * helper drops all eleven tables and recreates them empty. open() must run before any data method,
 * since it is the only place db is set, and close() releases the database through the helper.
 * Write methods pack their arguments into ContentValues and call insert, update or delete, with
 * string values in WHERE clauses passed through DatabaseUtils.sqlEscapeString. Any Cursor returned
 * belongs to the caller, who must close it.
 */
package inventory.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库（单号、客户、产品、明细等数据操作）操作类
 * 
 */

public class DBAdapter {

	private static final String DATABASE_NAME = "InventoryDB"; // 数据库名字
	/**
	 * Raising this number makes onUpgrade drop every table and rebuild it empty, so all stored
	 * rows are lost on devices holding a lower version.
	 */
	private static final int DATABASE_VERSION = 33; // 数据库版本

	private static final String CustomerDATABASE_TABLE = "comCustomer";
	/**
	 * The key is (ID, Flag), so one ID may appear once per Flag value. The ID-only delete, get and
	 * update methods below act on every Flag row of that ID.
	 */
	public static final String CustomerDATABASE_CREATE = "create table "
			+ CustomerDATABASE_TABLE
			+ " (ID text , Flag Integer not null, FoundsAttribution text ,FullName text , ShortName text ,TaxNo text ,Telephone1 text ,MobileTel text ,FaxNo text ,LinkMan text,primary key (ID,Flag));";
	private static final String CustomerKEY_ID = "ID";
	private static final String CustomerKEY_FLAG = "Flag";
	private static final String CustomerKEY_FOUNDSATTRIBUTION = "FoundsAttribution";
	private static final String CustomerKEY_FULLNAME = "FullName";
	private static final String CustomerKEY_SHORTNAME = "ShortName";
	private static final String CustomerKEY_TAXNO = "TaxNo";
	private static final String CustomerKEY_TELEPHONE = "Telephone1";
	private static final String CustomerKEY_MOBILETEL = "MobileTel";
	private static final String CustomerKEY_FAXNO = "FaxNo";
	private static final String CustomerKEY_LINKMAN = "LinkMan";
	/**
	 * The key (ID, Flag, AddrID) lets one customer ID hold several address rows under each Flag.
	 */
	public static final String CustAddressDATABASE_CREATE = "create table comCustAddress (ID text , Flag Integer not null, AddrID text not null ,ZipCode text , Address text ,LinkMan text ,Telephone text ,FaxNo text ,primary key(ID,Flag,AddrID) );";
	private static final String CustAddressDATABASE_TABLE = "comCustAddress";
	public static final String CustAddressKEY_ID = "ID";
	public static final String CustAddressKEY_FLAG = "Flag";
	public static final String CustAddressKEY_ADDRID = "AddrID";
	public static final String CustAddressKEY_ZIPCODE = "ZipCode";
	public static final String CustAddressKEY_ADDRESS = "Address";
	public static final String CustAddressKEY_LINKMAN = "LinkMan";
	public static final String CustAddressKEY_TELEPHONE = "Telephone";
	public static final String CustAddressKEY_FAXNO = "FaxNo";

	/**
	 * Dockets are keyed by ID together with PDAIdentity, so the same ID coming from two devices
	 * gives two separate rows.
	 */
	public static final String DocketDATABASE_CREATE = "create table Docket (ID text , Class text , ClassID text ,Time datetime , Updator text ,PDAIdentity text ,MEMO text ,Primary key(ID,PDAIdentity));";
	private static final String DocketDATABASE_TABLE = "Docket";
	/**
	 * SQLite fills ID by itself, but RowNO is not null and must be supplied by the caller, as
	 * docketDataInsertTitle does.
	 */
	public static final String DocketDataDATABASE_CREATE = "create table DocketData (DocketID text , BarCode text ,ProdID text, ProdName text ,Count text,ID INTEGER PRIMARY KEY AUTOINCREMENT,RowNO INTEGER not null);";
	private static final String DocketDataDATABASE_TABLE = "DocketData";
	public static final String WareHouseDATABASE_CREATE = "create table comWareHouse (WareHouseID text primary key , WareHouseName text );";
	private static final String WareHouseDATABASE_TABLE = "comWareHouse";
	// 产品信息
	public static final String ProductDATABASE_CREATE = "create table comProduct (ProdID text primary key , ClassID text , BarCodeID text ,Unit text , ProdName text ,currID text ,SuggestPrice Double );";
	private static final String ProductDATABASE_TABLE = "comProduct";
	// 人员信息
	public static final String PersonDATABASE_CREATE = "create table comPerson (PersonID text primary key , PersonName text not null,Phone1 text,MobilePhone text );";
	private static final String PersonDATABASE_TABLE = "comPerson";
	// 产品分类信息
	public static final String ProductClassDATABASE_CREATE = "create table comProductClass (ClassID text primary key , ClassName text );";
	private static final String ProductClassDATABASE_TABLE = "comProductClass";
	/**
	 * Order headers are keyed by (Flag, BillNO). Their lines in ordBillSub share Flag and BillNO
	 * and add RowNO to the key.
	 */
	public static final String ORDER_TABLE_CREATE = "create table ordBillMain(Flag Integer not null , BillNO text not null ,BillDate text not null,BillTime text not null,CustomerID text not null,SalesMan text not null,SumQty text ,SumBTaxAmt text,Primary key(Flag,BillNO))";
	public static final String ORDER_TABLE = "ordBillMain";
	public static final String ORDER_DATA_CREATE = "create table ordBillSub (Flag Integer not null, BillNO text not null,RowNO INTEGER not null,ProdID text ,ProdName text ,sPrice text ,sQuantity text ,ItemRemark text,PreIndate text ,Primary key(Flag,BillNO,RowNO));";
	private static final String ORDER_DATA_TABLE = "ordBillSub";
	/**
	 * Each ParamName holds one value, so replaceRow overwrites a parameter where insertRow would
	 * fail on a repeated name.
	 */
	public static final String ParamsDATABASE_CREATE = "create table comParams (ParamName text primary key , ParamValue text);";
	private static final String ParamsDATABASE_TABLE = "comParams";

	private final Context context;

	private DatabaseHelper DBHelper;
	/**
	 * Stays null until open() assigns it, so every data method depends on open() having been
	 * called first.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		// Building the helper does not touch the file; the database is created or upgraded only
		// when open() asks for it.
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The helper compares DATABASE_VERSION with the version stored in the file to choose
			// between onCreate, onUpgrade or neither.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * 数据库创建
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file has no schema yet; all eleven CREATE statements run against
			// the db the helper passes in.
			db.execSQL(PersonDATABASE_CREATE);
			db.execSQL(CustomerDATABASE_CREATE);
			db.execSQL(CustAddressDATABASE_CREATE);
			db.execSQL(ProductDATABASE_CREATE);
			db.execSQL(ProductClassDATABASE_CREATE);
			db.execSQL(DocketDATABASE_CREATE);
			db.execSQL(DocketDataDATABASE_CREATE);
			db.execSQL(WareHouseDATABASE_CREATE);
			db.execSQL(ORDER_TABLE_CREATE);
			db.execSQL(ORDER_DATA_CREATE);
			db.execSQL(ParamsDATABASE_CREATE);
		}

		/**
		 * 数据库更新
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped whatever oldVersion was, so no rows carry over between
			// versions. IF EXISTS keeps a missing table from stopping the drop.
			db.execSQL("DROP TABLE IF EXISTS " + PersonDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CustomerDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CustAddressDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ProductDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ProductClassDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DocketDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DocketDataDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + WareHouseDATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ORDER_DATA_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ParamsDATABASE_TABLE);
			// Rebuilding through onCreate makes a fresh install and an upgrade end with the same
			// schema.
			onCreate(db);
		}
	}

	// 打开数据库
	public DBAdapter open() throws SQLException {
		// getWritableDatabase creates or upgrades the file on first use. Returning this lets new
		// DBAdapter(ctx).open() be written as one expression.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// 关闭数据库
	public void close() {
		// Closes the database the helper opened, which is the object held in db; open() must be
		// called again before any further use.
		DBHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, for example when Flag is null against
	 * its not null column or the (ID, Flag) pair already exists.
	 */
	public long customerInsertTitle(String ID, Boolean flag,
			String foundsAttribution, String fullName, String shortName,
			String taxNo, String telephone, String mobileTel, String faxNo,
			String linkMan) {
		// 添加数据
		ContentValues initialValues = new ContentValues();
		initialValues.put(CustomerKEY_ID, ID);
		// The Boolean is bound as 1 or 0 into the integer Flag column.
		initialValues.put(CustomerKEY_FLAG, flag);
		initialValues.put(CustomerKEY_FOUNDSATTRIBUTION, foundsAttribution);
		initialValues.put(CustomerKEY_FULLNAME, fullName);
		initialValues.put(CustomerKEY_SHORTNAME, shortName);
		initialValues.put(CustomerKEY_TAXNO, taxNo);
		initialValues.put(CustomerKEY_TELEPHONE, telephone);
		initialValues.put(CustomerKEY_MOBILETEL, mobileTel);
		initialValues.put(CustomerKEY_FAXNO, faxNo);
		initialValues.put(CustomerKEY_LINKMAN, linkMan);

		return db.insert(CustomerDATABASE_TABLE, null, initialValues);
	}

	/**
	 * Removes the rows for this ID under every Flag and returns true when at least one row went.
	 */
	public boolean customerDeleteTitle(String ID) {
		// 删除数据
		return db.delete(CustomerDATABASE_TABLE, CustomerKEY_ID + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ID)), null) > 0;
	}

	/**
	 * The column order here fixes the cursor indexes: 0 is ID, 1 is Flag, and so on through 9 for
	 * LinkMan.
	 */
	public Cursor customerGetAllTitles() {
		// 查询所有数据
		return db.query(CustomerDATABASE_TABLE, new String[] { CustomerKEY_ID,
				CustomerKEY_FLAG, CustomerKEY_FOUNDSATTRIBUTION,
				CustomerKEY_FULLNAME, CustomerKEY_SHORTNAME, CustomerKEY_TAXNO,
				CustomerKEY_TELEPHONE, CustomerKEY_MOBILETEL,
				CustomerKEY_FAXNO, CustomerKEY_LINKMAN }, null, null, null,
				null, null);
	}

	/**
	 * A DISTINCT query on ID alone, so an ID with two Flag rows returns both. moveToFirst places
	 * the cursor on the first row so callers can read at once; with no match the cursor is empty
	 * and getCount() is 0.
	 */
	public Cursor customerGetTitle(String ID) throws SQLException {
		Cursor mCursor =
		// 查询单条数据
		db.query(true, CustomerDATABASE_TABLE, new String[] { CustomerKEY_ID,
				CustomerKEY_FLAG, CustomerKEY_FOUNDSATTRIBUTION,
				CustomerKEY_FULLNAME, CustomerKEY_SHORTNAME, CustomerKEY_TAXNO,
				CustomerKEY_TELEPHONE, CustomerKEY_MOBILETEL,
				CustomerKEY_FAXNO, CustomerKEY_LINKMAN }, CustomerKEY_ID + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ID)), null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * ID is only the match key and is not rewritten. Every Flag row for the ID gets the same new
	 * values, Flag included, and the result is true when any row changed.
	 */
	public boolean customerUpdateTitle(String ID, Boolean flag,
			String foundsAttribution, String fullName, String shortName,
			String taxNo, String telephone, String mobileTel, String faxNo,
			String linkMan) {
		// 更新数据
		ContentValues args = new ContentValues();
		args.put(CustomerKEY_FLAG, flag);
		args.put(CustomerKEY_FOUNDSATTRIBUTION, foundsAttribution);
		args.put(CustomerKEY_FULLNAME, fullName);
		args.put(CustomerKEY_SHORTNAME, shortName);
		args.put(CustomerKEY_TAXNO, taxNo);
		args.put(CustomerKEY_TELEPHONE, telephone);
		args.put(CustomerKEY_MOBILETEL, mobileTel);
		args.put(CustomerKEY_FAXNO, faxNo);
		args.put(CustomerKEY_LINKMAN, linkMan);

		return db.update(CustomerDATABASE_TABLE, args, CustomerKEY_ID + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ID)), null) > 0;
	}

	/**
	 * Returns the new row id, or -1 if (ID, Flag, AddrID) already exists or Flag or AddrID is
	 * null.
	 */
	public long custAddressInsertTitle(String ID, Boolean flag, String addrID,
			String zipCode, String address, String linkMan, String telephone,
			String faxNo) {
		// 添加数据
		ContentValues initialValues = new ContentValues();
		initialValues.put(CustAddressKEY_ID, ID);
		initialValues.put(CustAddressKEY_FLAG, flag);
		initialValues.put(CustAddressKEY_ADDRID, addrID);
		initialValues.put(CustAddressKEY_ZIPCODE, zipCode);
		initialValues.put(CustAddressKEY_ADDRESS, address);
		initialValues.put(CustAddressKEY_LINKMAN, linkMan);
		initialValues.put(CustAddressKEY_TELEPHONE, telephone);
		initialValues.put(CustAddressKEY_FAXNO, faxNo);

		return db.insert(CustAddressDATABASE_TABLE, null, initialValues);
	}

	/**
	 * Deletes every address of this customer ID, across all Flag and AddrID values.
	 */
	public boolean custAddressDeleteTitle(String ID) {
		// 删除数据
		return db.delete(CustAddressDATABASE_TABLE, CustAddressKEY_ID + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ID)), null) > 0;
	}

	public Cursor custAddressGetAllTitles() {
		// 查询所有数据
		return db.query(CustAddressDATABASE_TABLE, new String[] {
				CustAddressKEY_ID, CustAddressKEY_FLAG, CustAddressKEY_ADDRID,
				CustAddressKEY_ZIPCODE, CustAddressKEY_ADDRESS,
				CustAddressKEY_LINKMAN, CustAddressKEY_TELEPHONE,
				CustAddressKEY_FAXNO }, null, null, null, null, null);
	}

	/**
	 * All address rows for the ID come back with the cursor on the first one; the cursor is empty
	 * when the ID has none.
	 */
	public Cursor custAddressGetTitle(String ID) throws SQLException {
		Cursor mCursor =
		// 查询单条数据
		db.query(true, CustAddressDATABASE_TABLE, new String[] {
				CustAddressKEY_ID, CustAddressKEY_FLAG, CustAddressKEY_ADDRID,
				CustAddressKEY_ZIPCODE, CustAddressKEY_ADDRESS,
				CustAddressKEY_LINKMAN, CustAddressKEY_TELEPHONE,
				CustAddressKEY_FAXNO }, CustAddressKEY_ID + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ID)),
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Every row matching the ID receives all these values, AddrID included, while the ID itself
	 * stays as it was. Returns true when any row changed.
	 */
	public boolean custAddressUpdateTitle(String ID, Boolean flag,
			String addrID, String zipCode, String address, String linkMan,
			String telephone, String faxNo) {
		// 更新数据
		ContentValues args = new ContentValues();
		args.put(CustAddressKEY_FLAG, flag);
		args.put(CustAddressKEY_ADDRID, addrID);
		args.put(CustAddressKEY_ZIPCODE, zipCode);
		args.put(CustAddressKEY_ADDRESS, address);
		args.put(CustAddressKEY_LINKMAN, linkMan);
		args.put(CustAddressKEY_TELEPHONE, telephone);
		args.put(CustAddressKEY_FAXNO, faxNo);

		return db.update(CustAddressDATABASE_TABLE, args,
				CustAddressKEY_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(ID)), null) > 0;
	}

	// 插入单据记录
	public long docketInsertTitle(String ID, String Class, String ClassID,
			String Time, String Updator, String PDAIdentity, String MEMO) {
		// 添加数据
		ContentValues initialValues = new ContentValues();
		// Column names are spelled out to match the Docket CREATE statement. The returned id is -1
		// when (ID, PDAIdentity) is already present.
		initialValues.put("ID", ID);
		initialValues.put("Class", Class);
		initialValues.put("ClassID", ClassID);
		initialValues.put("Time", Time);
		initialValues.put("Updator", Updator);
		initialValues.put("PDAIdentity", PDAIdentity);
		initialValues.put("MEMO", MEMO);

		return db.insert(DocketDATABASE_TABLE, null, initialValues);
	}

	public long orderInsertTitle(String id, String customerID, String time,
			String Updator, String PDAIdentity) {
		// 添加数据
		ContentValues initialValues = new ContentValues();
		initialValues.put("ID", id);
		initialValues.put("CustomerID", customerID);
		initialValues.put("Time", time);
		initialValues.put("Updator", Updator);
		initialValues.put("PDAIdentity", PDAIdentity);

		return db.insert(ORDER_TABLE, null, initialValues);
	}

	// 插入单据明细
	public long orderDataInsertTitle(String ORDER_ID, Integer Count,
			String BarCode) {
		// These defaults stand when the barcode matches no product: the name falls back to the
		// barcode text, the price stays "0" and ProdID stays empty.
		String ProdName = "";
		String productPrice = "0";
		String productID = "";
		// Looks the product up by barcode. Only the first result is read, so a barcode shared by
		// several products resolves to whichever row SQLite returns first.
		String sql = "SELECT comProduct.ProdName,comProduct.SuggestPrice,comProduct.ProdID FROM comProduct WHERE comProduct.BarCodeID ="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(BarCode));

		Cursor c = this.getExcuteSql(sql);
		if (c.moveToFirst()) {
			ProdName = c.getString(0);
			// The price is kept as its text, as sPrice is, so "12.5" stays 12.5.
			productPrice = c.getString(1);
			productID = c.getString(2);
		} else {
			ProdName = BarCode;
		}
		c.close();
		// 明細列號接在該單最後一列之後
		Cursor r = db.rawQuery("SELECT IFNULL(MAX(RowNO), 0) + 1 FROM ordBillSub WHERE BillNO = ?",
				new String[] { ORDER_ID });
		// An aggregate query yields exactly one row even when nothing matches, so moveToFirst
		// always lands on it. For a bill with RowNO 1 and 2 the value is 3; for a new bill, IFNULL
		// turns the NULL maximum into 0, giving 1.
		r.moveToFirst();
		ContentValues initialValues = new ContentValues();
		// Flag comes from MSpeedOrder.ORDER_FLAG, while the RowNO lookup above filters by BillNO
		// only, whatever the Flag.
		initialValues.put("Flag", MSpeedOrder.ORDER_FLAG);
		initialValues.put("BillNO", ORDER_ID);
		initialValues.put("RowNO", r.getInt(0));
		// The row number is copied into the values before r is closed, because a closed cursor can
		// no longer be read.
		r.close();
		initialValues.put("ProdName", ProdName);
		// The Integer count goes into the text sQuantity column.
		initialValues.put("sQuantity", Count);
		initialValues.put("ProdID", productID);
		initialValues.put("sPrice", productPrice);
		// Returns the new row id or -1. Scanning the same barcode twice adds a second line with a
		// new RowNO instead of raising the first line's quantity.
		return db.insert(ORDER_DATA_TABLE, null, initialValues);
	}

	/**
	 * Overwrites sQuantity rather than adding to it, on every line of the bill with this ProdID
	 * whatever its Flag. Returns how many lines changed; 0 means no such line exists.
	 */
	public long orderDataUpdateTitle(String ORDER_ID, String ProdID,
			Integer Count) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("sQuantity", Count);
		return db.update(ORDER_DATA_TABLE, initialValues, "BillNO = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ORDER_ID)) + " AND ProdID = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ProdID)), null);
	}

	/**
	 * The caller picks RowNO and passes it as text for the integer column; nothing here checks it
	 * against existing rows. Returns the autoincremented ID, or -1 on failure.
	 */
	public long docketDataInsertTitle(String DocketID, String BarCode,
			String Count, String productID, String RowNO, String productName) {
		// 添加数据
		ContentValues initialValues = new ContentValues();
		initialValues.put("DocketID", DocketID);
		initialValues.put("BarCode", BarCode);
		initialValues.put("ProdName", productName);
		initialValues.put("Count", Count);
		initialValues.put("ProdID", productID);
		initialValues.put("RowNO", RowNO);

		return db.insert(DocketDataDATABASE_TABLE, null, initialValues);
	}

	/**
	 * Only Count changes, on the rows matching all three of DocketID, BarCode and ProdID. The new
	 * Count replaces the old one, and the return value is the number of rows touched.
	 */
	public long docketDataUpdateTitle(String DocketID, String ProdID,
			String BarCode, String Count) {
		// 修改数据
		ContentValues initialValues = new ContentValues();
		initialValues.put("Count", Count);
		return db.update(DocketDataDATABASE_TABLE, initialValues,
				"DocketID = " + DatabaseUtils.sqlEscapeString(String.valueOf(DocketID))
						+ " AND BarCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(BarCode))
						+ " AND ProdID = " + DatabaseUtils.sqlEscapeString(String.valueOf(ProdID)), null);
	}

	/**
	 * Flag arrives as a string for the integer Flag column. Returns -1 when a required column is
	 * null or (Flag, BillNO) already exists.
	 */
	public long ordBillMainInsert(String Flag, String BillNO, String BillDate,
			String BillTime, String CustomerID, String SalesMan,
			String SumQty, String SumBTaxAmt) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Flag", Flag);
		initialValues.put("BillNO", BillNO);
		initialValues.put("BillDate", BillDate);
		initialValues.put("BillTime", BillTime);
		initialValues.put("CustomerID", CustomerID);
		initialValues.put("SalesMan", SalesMan);
		initialValues.put("SumQty", SumQty);
		initialValues.put("SumBTaxAmt", SumBTaxAmt);
		return db.insert("ordBillMain", null, initialValues);
	}

	/**
	 * Replaces the header totals for this bill under every Flag it has; the parameter named
	 * DocketID is matched against BillNO. Returns the number of headers updated.
	 */
	public long ordBillMainUpdate(String DocketID, String quantity, String total) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("SumQty", quantity);
		initialValues.put("SumBTaxAmt", total);
		return db.update("ordBillMain", initialValues, "BillNO = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(DocketID)), null);
	}

	/**
	 * OrderItemRemark is stored in the ItemRemark column. RowNO is supplied by the caller here,
	 * whereas orderDataInsertTitle computes it.
	 */
	public long ordBillSubInsertTitle(String Flag, String BillNO,
			String RowNO, String ProdID, String ProdName, String sPrice,
			String sQuantity, String PreIndate, String OrderItemRemark) {
		// 添加数据
		ContentValues initialValues = new ContentValues();
		initialValues.put("Flag", Flag);
		initialValues.put("BillNO", BillNO);
		initialValues.put("RowNO", RowNO);
		initialValues.put("ProdID", ProdID);
		initialValues.put("ProdName", ProdName);
		initialValues.put("sPrice", sPrice);
		initialValues.put("sQuantity", sQuantity);
		initialValues.put("PreIndate", PreIndate);
		initialValues.put("ItemRemark", OrderItemRemark);

		return db.insert("ordBillSub", null, initialValues);
	}

	/**
	 * Empties the order lines first, then the headers; both tables and their schema remain.
	 */
	public void clearOrderData() {
		String deleteSQL = "DELETE FROM " + ORDER_DATA_TABLE;
		db.execSQL(deleteSQL);
		deleteSQL = "DELETE FROM " + ORDER_TABLE;
		db.execSQL(deleteSQL);
	}

	/**
	 * Empties Docket and then DocketData. The AUTOINCREMENT counter survives a DELETE, so new
	 * DocketData IDs continue past the old highest value.
	 */
	public void clearDocketData() {
		String deleteSQL = "DELETE FROM " + DocketDATABASE_TABLE;
		db.execSQL(deleteSQL);
		deleteSQL = "DELETE FROM " + DocketDataDATABASE_TABLE;
		db.execSQL(deleteSQL);
	}

	/**
	 * Runs the query with no bind arguments. The caller owns the returned cursor and must close
	 * it, as orderDataInsertTitle does.
	 */
	public Cursor getExcuteSql(String sql) {
		// 执行查询语句
		return db.rawQuery(sql, null);
	}

	/**
	 * tableName is placed into the statement exactly as given, so it must be a real table name.
	 */
	public void deleteTableData(String tableName) {
		String deleteSQL = "DELETE FROM " + tableName;
		db.execSQL(deleteSQL);
	}

	// 执行sql语句
	public void ExcuteSql(String sql) {
		// execSQL returns nothing and is meant for statements other than SELECT; queries go
		// through getExcuteSql.
		db.execSQL(sql);
	}

	// 插入一行数据，返回新行id，失败返回-1
	public long insertRow(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	// 插入一行数据，主键相同的旧行被取代
	public long replaceRow(String table, ContentValues values) {
		// On a key clash, SQLite deletes the old row and inserts this one, so columns missing from
		// values become null or default instead of keeping their old data. Returns the new row id,
		// or -1 on failure.
		return db.insertWithOnConflict(table, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

}
