/*
 * Creates comWareHouse, which maps a WareHouseID key to an optional WareHouseName.
 */
package inventory.Constans;

public interface WarehouseTableConstants {

	public static  final  String WareHouseDATABASE_TABLE = "comWareHouse"; // 倉庫資料表
	
	public static final String WareHouseDATABASE_CREATE =
            "create table " + WareHouseDATABASE_TABLE + " (WareHouseID text primary key , "
                    + "WareHouseName text );";
	
}
