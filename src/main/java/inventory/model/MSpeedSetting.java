/*
 * Static getters and setters over one private SharedPreferences file named "inventory", holding
 * the web service URL, user name, account, password and IMEI. Every getter returns "" for a key
 * that was never written. login compares the given pair with the stored account and password, and
 * IsWebServiceSetting reports whether a URL has been saved. MSpeedWS reads its URL and credentials
 * from here.
 */
package inventory.model;

import android.content.Context;
import android.content.SharedPreferences;

public class MSpeedSetting {
	// 取得網址
	public static String getWSURL(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		return settings.getString("wsURL", "");
	}

	// 設定網址
	public static void setWSURL(Context activity, String WSURL) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		// commit() writes to storage synchronously on the calling thread, and its boolean result
		// is ignored; every setter follows the same pattern.
		settings.edit().putString("wsURL", WSURL).commit();
	}

	// 取得使用者名稱
	public static String getUserName(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		return settings.getString("userName", "");
	}

	// 設定使用者名稱
	public static void setUserName(Context activity, String userName) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		settings.edit().putString("userName", userName).commit();
	}

	// 取得帳號
	public static String getAccount(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		return settings.getString("account", "");
	}

	// 設定帳號
	public static void setAccount(Context activity, String account) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		settings.edit().putString("account", account).commit();
	}

	// 設定密碼
	public static void setPassword(Context activity, String psw) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		settings.edit().putString("password", psw).commit();
	}

	// 取得密碼
	public static String getPassword(Context activity) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		return settings.getString("password", "");
	}
	
	//取得IMEI
	public static String getIMEI(Context activity){
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		return settings.getString("imei", "");
	}
	
	public static void setIMEI(Context activity , String imei){
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		settings.edit().putString("imei", imei).commit();
	}
	
	public static Boolean IsWebServiceSetting(Context activity){
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		String wsURL = settings.getString("wsURL", "");
		
		// An unset key also reads as "", so an app that was never configured and one saved with an
		// empty URL both give false.
		if(wsURL.equals(""))
			return false;

		return true;
	}

	public static Boolean login(Context activity, String account,
			String password) {
		SharedPreferences settings = activity.getSharedPreferences("inventory",
				Context.MODE_PRIVATE);
		// With nothing stored, both stored values default to "", so an empty account and an empty
		// password match until credentials are saved.
		Boolean isAccountEquals = account.equals(settings.getString("account",
				""));
		Boolean isPasswordEquals = password.equals(settings.getString(
				"password", ""));

		if (isAccountEquals && isPasswordEquals)
			return true;

		return false;
	}
	
}
