/*
 * Holds the column names and the create statement for the local product table comProduct.
 */
package inventory.Constans;

public interface ProductTableConstants {

	public static  final  String ProductDATABASE_TABLE = "comProduct"; // 商品資料表
	public static final String ProductKEY_PRODID= "ProdID";
	public static final String ProductKEY_CLASSID= "ClassID";
	public static final String ProductKEY_UNIT= "Unit";
	public static final String ProductKEY_PRODENAME= "ProdName";
	public static final String ProductKEY_BARCODEID= "BarCodeID";
	public static final String ProductKEY_CURRID = "currID";
	public static final String ProductKEY_SUGGESTPRICE = "SuggestPrice";
	
	/**
	 * Only ProdID is a key, so the schema lets two products share a BarCodeID; SuggestPrice is the
	 * only numeric column, stored as float, and every other column is text.
	 */
	public static final String ProductDATABASE_CREATE =
            "create table " + ProductDATABASE_TABLE + " ("
            		+ ProductKEY_PRODID + " text primary key , "
                    + ProductKEY_CLASSID + " text , "
                    + ProductKEY_BARCODEID +" text ,"
                    + ProductKEY_UNIT+" text , "
                    + ProductKEY_PRODENAME + " text ,"
                    + ProductKEY_CURRID + " text ,"
                    + ProductKEY_SUGGESTPRICE + " float );";
}
