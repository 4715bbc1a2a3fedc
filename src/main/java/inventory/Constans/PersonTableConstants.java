/*
 * Creates the comPerson table: PersonID is the key, and both PersonName and UsrDef1 are required
 * text.
 */
package inventory.Constans;

public interface PersonTableConstants {
	
	public static  final  String TABLE_NAME = "comPerson"; // 業務人員資料表
	public static  final  String PERSON_ID = "PersonID"; // 人員編號
	public static  final  String PERSON_NAME = "PersonName"; // 人員名稱
	public static  final  String USRDEF1 = "UsrDef1";
	
	public static final String TABLE_CREATE_SQL = "create table " + TABLE_NAME + " ("
			+ PERSON_ID + " text primary key , "
			+ PERSON_NAME + " text not null, "
	        + USRDEF1 + " text not null " 
	        + ");";
}
