/*
 * Gathers the key names for input values: supervisor and employee credentials, a product barcode,
 * a plain account and password pair, and a permission.
 */
package inventory.Constans;

public interface MSpeedInputProperty {

	// 主管
	public static final String MASTER_ACCOUNT  = "BossAccount";
	
	// 主管密碼
	public static final String MASTER_PSW =  "BossPassword";
	
	// 員工帳號
	public static final String STAFF_ACCOUNT =  "EmployeeAccount";
	
	// 員工密碼
	public static final String STAFF_PSW = "EmployeePassword";
	
	// 商品條碼
	public static final String BARCODE =  "BarCode";
	
	// 帳號
	public static final String ACCOUNT = "Account";
	
	// 密碼
	public static final String PASSWORD = "Password";
	
	// 權限
	public static final String PERMISSION = "Permission";
	
}
