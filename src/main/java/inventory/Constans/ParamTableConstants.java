/*
 * Creates comParams, a name-value table keyed on ParamName, so each name holds one value;
 * BluetoothPrint reads company details from it.
 */
package inventory.Constans;

public interface ParamTableConstants {

	public static  final  String ParamsDATABASE_TABLE = "comParams"; // 參數表
	
	public static final String ParamsDATABASE_CREATE =
            "create table " +  ParamsDATABASE_TABLE + " ("
                    + "ParamName text primary key , "
                    + "ParamValue text" 
                    +");";
}
