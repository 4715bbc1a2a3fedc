/*
 * Calls a SOAP 1.1 web service through ksoap2. Each method builds a SoapObject for one operation,
 * wraps it in an envelope with dotNet set, posts it with AndroidHttpTransport and returns the
 * response primitive as text. The URL, account and password come from MSpeedSetting unless they
 * are passed in. Every exception is swallowed: the string methods return "" and testWSConnection
 * returns false, so callers must treat "" as failure. All calls do blocking network I/O.
 */
package inventory.model;

import MyUtil.Network.MyNetworkHandler;

import android.app.Activity;
import android.content.Context;

import inventory.Constans.MSpeedInputProperty;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class MSpeedWS implements MSpeedInputProperty {
	/**
	 * Status texts shared with callers for display; the methods here return only server text or
	 * "", never these constants.
	 */
	public static final String SUCCESS_CONNECTION = "連線成功";
	public static final String FAIL_CONNECTION = "連線失敗";
	public static final String ACCOUNT_PSW_ERROR = "帳號密碼錯誤";
	public static final String FAIL_DOWNLOAD = "下載失敗";
	public static final String SUCESS_DOWNLOAD = "下載成功";
	public static final String FAIL_UPLOAD = "上傳失敗";
	public static final String SUCESS_UPLOAD = "上傳成功";

	// 員工權限
	public static final String NO_AUTHORITY = "無指派權限";
	public static final String STAFF_AUTHORITY = "員工";
	public static final String CUSTOMER_AUTHORITY = "客戶";
	public static final String FACTORY_AUTHORITY = "廠商";
	public static final String PRODUCT_AUTHORITY = "產品";
	public static final String INVENTORY_AUTHORITY = "庫存";
	public static final String DOCKET_AUTHORITY = "單據";
	public static final String ORDER_AUTHORITY = "訂購";
	public static final String WAREHOUSE_AUTHORITY = "倉別";
	public static final String PARAM_AUTHORITY = "參數";
	public static final String MASTER_AUTHORITY = "主管";

	// 從webservices取得資料
	public static String getWebservicesData(String SOAP_METHOD,
			String SOAP_ACTION, String PropertyString, Context activity) {
		String ws_URL = MSpeedSetting.getWSURL(activity);
		String account = MSpeedSetting.getAccount(activity);
		String psw = MSpeedSetting.getPassword(activity);
		try {
			String NAMESPACE = "http://tempuri.org/";

			SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);

			request.addProperty("Account", account);
			request.addProperty("Password", psw);

			// 有傳入條件時才加入條碼參數
			if (PropertyString != null)
				request.addProperty("BarCode", PropertyString);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 write parameters in the namespace-qualified form that .NET
			// services read; every method here sets it.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ws_URL);
			aht.call(SOAP_ACTION, envelope);

			// The cast expects a single primitive result. A fault or a complex reply throws, lands
			// in the catch and yields "".
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			return response.toString();

		} catch (Exception er) {
			return "";
		}
	}

	// 驗證權限
	public static String checkPermisson(String account, String password,
			String permission, Context activity) {
		String ws_URL = MSpeedSetting.getWSURL(activity);

		try {
			String NAMESPACE = "http://tempuri.org/";
			String SOAP_ACTION = "http://tempuri.org/IMyProcess/CheckPermission";
			String SOAP_METHOD = "CheckPermission";

			SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);

			request.addProperty("Account", account);
			request.addProperty("Password", password);
			request.addProperty("Permission", permission);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ws_URL);
			aht.call(SOAP_ACTION, envelope);

			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			return response.toString();

		} catch (Exception er) {
			return "";
		}
	}

	// 確認帳號密碼
	public static String checkAuthentication(String ws_URL,
			String bossAccount, String bossPassword, String account,
			String password) {

		String result = "";
		try {
			String NAMESPACE = "http://tempuri.org/";
			String SOAP_ACTION = "http://tempuri.org/IMyProcess/Authentication";
			String SOAP_METHOD = "Authentication";

			SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);

			request.addProperty("BossAccount", bossAccount);
			request.addProperty("BossPassword", bossPassword);
			request.addProperty("EmployeeAccount", account);
			request.addProperty("EmployeePassword", password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ws_URL);
			aht.call(SOAP_ACTION, envelope);

			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			result = response.toString();
		} catch (Exception er) {
		}

		return result;
	}

	// 測試連線
	public static boolean testWSConnection(String ws_URL, Activity activity) {
		boolean result = false;
		// Returns false without sending any request when MyNetworkHandler.TestNetWork reports no
		// network.
		if (!MyNetworkHandler.TestNetWork(activity))
			return false;

		try {
			String NAMESPACE = "http://tempuri.org/";
			String SOAP_ACTION = "http://tempuri.org/IMyProcess/IsConnect";
			String SOAP_METHOD = "IsConnect";
			SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ws_URL);
			aht.call(SOAP_ACTION, envelope);

			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			// Only the exact text "true" counts as connected; "True" or any other reply gives
			// false.
			if (response.toString().equals("true"))
				result = true;
			else
				result = false;
		} catch (Exception er) {
			result = false;
		}

		return result;
	}

	/*
	 * =============================================================
	 * 上傳到webservice
	 */
	// 上傳庫存資料
	public static String uploadDocket(String ws_URL, String DocketXML,
			String DetailXML, Context activity) {

		String account = MSpeedSetting.getAccount(activity);
		String psw = MSpeedSetting.getPassword(activity);
		try {
			String NAMESPACE = "http://tempuri.org/";
			String SOAP_ACTION = "http://tempuri.org/IMyProcess/UploadDocketForAndroid";
			String SOAP_METHOD = "UploadDocketForAndroid";

			SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);

			request.addProperty("Account", account);
			request.addProperty("Password", psw);

			request.addProperty("Docket", DocketXML);

			request.addProperty("DocketDetail", DetailXML);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ws_URL);
			aht.call(SOAP_ACTION, envelope);

			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			return response.toString();

		} catch (Exception er) {
			return "";
		}
	}

	// 上傳訂單資料
	public static String uploadOrder(String ws_URL, String OrderXML,
			String DetailXML, Context activity) {

		String account = MSpeedSetting.getAccount(activity);
		String psw = MSpeedSetting.getPassword(activity);
		try {
			String NAMESPACE = "http://tempuri.org/";
			String SOAP_ACTION = "http://tempuri.org/IMyProcess/UploadOrderForAndroid";
			String SOAP_METHOD = "UploadOrderForAndroid";

			SoapObject request = new SoapObject(NAMESPACE, SOAP_METHOD);

			request.addProperty("Account", account);
			request.addProperty("Password", psw);

			request.addProperty("Order", OrderXML);

			request.addProperty("OrderData", DetailXML);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			AndroidHttpTransport aht = new AndroidHttpTransport(ws_URL);
			aht.call(SOAP_ACTION, envelope);

			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			return response.toString();

		} catch (Exception er) {
			return "";
		}
	}

}
