/*
 * Names the SOAP operations the app calls on the web service, each paired with its SOAP action.
 * Every action is built the same way: the shared namespace, then IMyProcess/, then the operation
 * name. Changing NAMESPACE or a method name therefore also changes the matching action.
 */
package inventory.Constans;

public interface MSpeedWebServiceConstants {

	/**
	 * Every SOAP action below starts with this namespace.
	 */
	public final static String NAMESPACE = "http://tempuri.org/";  //命名空間  
	
	// 檢查是否有網路
	public final static String METHOD_NAME = "IsConnect";           //完整的調用方法名稱 
	/**
	 * The connectivity check's action is the namespace followed by IMyProcess/IsConnect.
	 */
	public final static String SOAP_ACTION = NAMESPACE +"IMyProcess/"+ METHOD_NAME; 
	
	// 檢查是否有在可跟主機再線
	public final static String CHECK_AUTHENTICATION_METHOD_NAME =  "Authentication";
	public final static String CHECK_AUTHENTICATION_SOAP_ACTION =  NAMESPACE +"IMyProcess/"+ CHECK_AUTHENTICATION_METHOD_NAME; 
	
	// 檢查是否有權限
	public final static String CHECK_PERMEISSION_METHOD_NAME =  "CheckPermission";
	/**
	 * Unlike the other action constants, the permission check's action has no SOAP_ in its name,
	 * so search for it by this exact name.
	 */
	public final static String CHECK_PERMEISSION_ACTION =  NAMESPACE +"IMyProcess/"+ CHECK_PERMEISSION_METHOD_NAME; 

	// 取得所有主客戶資料
	public final static String GetcomCustomerMETHOD_NAME = "GetcomCustomerForAndroid";
	/**
	 * From here on the operation names on the service side end in ForAndroid, while the constant
	 * names leave that suffix out.
	 */
	public final static String GetcomCustomerSOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetcomCustomerMETHOD_NAME; 
	
	// 取得所有客地址資料
	public final static String GetcomCustAddressMETHOD_NAME = "GetcomCustAddressForAndroid";
	public final static String GetcomCustAddressSOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetcomCustAddressMETHOD_NAME; 
	
	// 取得所有產品類別
	public final static String GetcomProductClassMETHOD_NAME = "GetcomProductClassForAndroid";
	public final static String GetcomProductClassSOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetcomProductClassMETHOD_NAME; 
	
	// 取得業務員資料
	public final static String GetcomPersonMETHOD_NAME = "GetcomPersonForAndroid";
	public final static String GetcomPersonSOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetcomPersonMETHOD_NAME;
	
	// 取得商品資料
	public final static String GetcomProductMETHOD_NAME = "GetcomProductForAndroid";
	public final static String GetcomProductSOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetcomProductMETHOD_NAME;
	
	// 取得廠商資料
	public final static String GetSupplyMETHOD_NAME = "GetSupplyForAndroid";
	public final static String GetSupplySOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetSupplyMETHOD_NAME;
	
	// 取得供應商地址資料
	public final static String GetSupplyAddressMETHOD_NAME = "GetSupplyAddressForAndroid";
	public final static String GetSupplyAddressSOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetSupplyAddressMETHOD_NAME;
	
	// 取得倉庫資料
	public final static String GetcomWareHouseMETHOD_NAME = "GetcomWareHouseForAndroid";
	public final static String GetcomWareHouseSOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetcomWareHouseMETHOD_NAME;
	
	// 取得公司參數資料
	public final static String GetParamsMETHOD_NAME = "GetParamsForAndroid";
	public final static String GetParamsSOAP_ACTION = NAMESPACE +"IMyProcess/"+ GetParamsMETHOD_NAME;

	// 上傳文件到主機
	public final static String UploadDocketMETHOD_NAME = "UploadDocketForAndroid";
	/**
	 * Upload operations start here; the two order uploads below are separate operations,
	 * UploadOrderForAndroid and UploadOrderCustomerForAndroid.
	 */
	public final static String UploadDocketSOAP_ACTION = NAMESPACE +"IMyProcess/"+ UploadDocketMETHOD_NAME;
		
	//查詢商品庫存數量
	public final static String SearchAmountMETHOD_NAME = "SearchAmountForAndroid";
	public final static String SearchAmountSOAP_ACTION = NAMESPACE +"IMyProcess/"+ SearchAmountMETHOD_NAME;
	
	//上傳新客戶訂單
	public final static String UploadOrderMETHOD_NAME = "UploadOrderForAndroid";
	public final static String UploadOrderSOAP_ACTION = NAMESPACE +"IMyProcess/"+ UploadOrderMETHOD_NAME;
	
	//上傳新訂單
	public final static String UploadOrderBUSINESSDATA_NAME = "UploadOrderCustomerForAndroid";
	/**
	 * These constants end in BUSINESSDATA_NAME and BUSINESSDATA_ACTION rather than METHOD_NAME and
	 * SOAP_ACTION.
	 */
	public final static String UploadOrderBUSINESSDATA_ACTION = NAMESPACE +"IMyProcess/"+ UploadOrderBUSINESSDATA_NAME;
		
}
