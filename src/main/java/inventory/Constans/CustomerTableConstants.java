/*
 * Holds the column names and the create statement for the local customer table comCustomer; ID is
 * the primary key, Flag is a required integer and every other column is optional text.
 */
package inventory.Constans;

public interface CustomerTableConstants {

	public static final String TABLE_NAME = "comCustomer"; // 客戶基本資料表
	public static final String ID = "ID";
	public static final String FLAG = "Flag";
	public static final String FULLNAME = "FullName";
	public static final String SHORTNAME = "ShortName"; // 客戶名稱簡寫
	public static final String FOUNDSATTRIBUTION = "FoundsAttribution"; // 發票抬頭
	public static final String TAX_NO = "TaxNo";
	/**
	 * The stored columns are Telephone1 and MobileTel, whereas CustomerConstants uses Telephone
	 * and Mobile, so values moved between the two sets of keys need renaming.
	 */
	public static final String TELEPHONE = "Telephone1";
	public static final String MOBILETEL = "MobileTel";
	public static final String FAX_NO = "FaxNo";
	public static final String LINK_MAN = "LinkMan";

	public static final String TABLE_CREATE_SQL = "create table " + TABLE_NAME
			+ " (" + ID + " text primary key , " + FLAG + " Integer not null, "
			+ FOUNDSATTRIBUTION + " text ," + FULLNAME + " text , "
			+ SHORTNAME + " text ," + TAX_NO + " text ," + TELEPHONE
			+ " text ," + MOBILETEL + " text ," + FAX_NO + " text ,"
			+ LINK_MAN + " text" + ");";

}
