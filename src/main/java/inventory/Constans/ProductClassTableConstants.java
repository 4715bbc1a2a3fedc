/*
 * Creates comProductClass, which maps a ClassID key to an optional ClassName.
 */
package inventory.Constans;

public interface ProductClassTableConstants {

	public static  final  String ProductClassDATABASE_TABLE = "comProductClass"; // 商品類別資料表
	
	public static final String ProductClassDATABASE_CREATE =
            "create table " + ProductClassDATABASE_TABLE + " (ClassID text primary key , "
                    + "ClassName text );";
	
}
