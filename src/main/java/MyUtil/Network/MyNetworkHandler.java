/*
 * Reports whether the device has a connected network, answering false instead of failing when the
 * connectivity service is missing.
 */
package MyUtil.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * 網路狀態檢查
 */
public class MyNetworkHandler {

	/**
	 * True when the device has a connected network. Needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean TestNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();// 目前使用中的網路
		// A network that exists but is still connecting counts as not connected.
		return info != null && info.isConnected();
	}
}
