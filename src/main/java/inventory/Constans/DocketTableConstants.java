/*
 * Creates the Docket table, keyed on ID plus PDAIdentity, so one ID may recur under different
 * PDAIdentity values.
 */
package inventory.Constans;

public interface DocketTableConstants {
	
	public static final String DocketDATABASE_CREATE =
            "create table Docket (ID text , Class text , ClassID text ,Time datetime , Updator text ,PDAIdentity text ,Primary key(ID,PDAIdentity));";

	public static final String DocketDATABASE_TABLE="Docket";
	
}
