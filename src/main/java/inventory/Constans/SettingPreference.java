package inventory.Constans;

/**
 * INVENTORY_APP names the settings store; the other values are keys stored under it.
 */
public interface SettingPreference {
	
	// 盤賬 app 設定檔 key
	public static final String INVENTORY_APP = "inventory";
	
	// Web service 網址
	public static final String WS_URL = "wsURL";
	
	//使用者 IMEI
	public static final String IMEI = "imei";
	
	//帳號
	public static final String ACCONT =  "account";
	
	//密碼
	public static final String PASSWORD =  "password";
	
	//使用者名稱
	public static final String USER_NAME = "userName";
	
	

}
