/*
 * Holds the column names and the create-table statement for the local customer address table
 * comCustAddress. In the schema only ID is the primary key, Flag and AddrID are required, and the
 * other columns are optional text; the phone column here is Telephone, not Telephone1 as in
 * comCustomer.
 */
package inventory.Constans;

public class CustomerAddressTableConstants {
	
	public static  final  String TABLE_NAME = "comCustAddress"; // 客戶地址表
	public static  final  String ADDR_ID =  "AddrID"; // 地址編號
	public static  final  String ADDRESS = "Address"; // 地址
	public static  final  String LINK_MAN = "LinkMan"; // 聯繫人
	public static  final  String TELEPHONE = "Telephone"; // 電話
	public static  final  String FAX_NO = "FaxNo"; // 傳真
	public static  final  String ZIPCODE = "ZipCode";
	public static  final  String ID = "ID";
	public static final String FLAG = "Flag";
	
	public static final String TABLE_CREATE_SQL = "create table " + TABLE_NAME + " ("
			+ ID + " text primary key , "
			+ FLAG + " Integer not null, "
	        + ADDR_ID + " text not null ,"
	        + ZIPCODE + " text , "
	        + ADDRESS + " text ,"
	        + LINK_MAN + " text ,"
	        + TELEPHONE + " text ,"
	        + FAX_NO + " text" 
	        + ");";
	
}
