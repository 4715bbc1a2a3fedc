/*
 * Creates the DocketData line table; it has no primary key, so identical rows can coexist.
 */
package inventory.Constans;

public interface DocketDetailTableConstants {
	
	public static final String DocketDataDATABASE_CREATE =
            "create table DocketData (DocketID text , BarCode text , ProdName text ,Count Integer );";

	public static final String DocketDataDATABASE_TABLE="DocketData";
	
}
