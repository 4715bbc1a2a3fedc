package inventory.Constans;

/**
 * Keys for a customer record; Telephone and Mobile differ from the column names used in
 * CustomerTableConstants.
 */
public interface CustomerConstants {
	
	// 客戶 ID
	String ID = "ID";
	
	String Flag = "Flag";
	
	// 客戶名稱
	String FullName = "FullName";
	
	// 客戶名稱簡寫
	String ShortName = "ShortName";
			
	// 發票抬頭
	String FoundsAttribution = "FoundsAttribution";
	
	// 統一編號
	String TaxNo = "TaxNo";
	
	// 電話
	String Telephone = "Telephone";
	
	//手機
	String Mobile = "Mobile";
	
	//  傳真
	String FaxNo = "FaxNo";
	
	// 聯絡人
	String LinkMan = "LinkMan";

}
