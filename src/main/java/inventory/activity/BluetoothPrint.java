/*
 * Prints an order slip to a Zebra printer over Bluetooth or TCP, for the bill number passed in the
 * intent. performTest starts a worker thread that runs sendFile, which opens the connection, gets
 * a printer object and hands it to testSendFile. testSendFile has createDemoFile write the label
 * into the private file TEST.LBL and then sends that file to the printer. createDemoFile reads the
 * company parameters, the bill header and the bill lines from the local database, and
 * getOrderTotal supplies the totals from intent extras.
 */
package inventory.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.zebra.android.devdemo.ConnectionScreen;
import com.zebra.android.devdemo.util.SettingsHelper;
import com.zebra.android.devdemo.util.UIHelper;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import inventory.model.DBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class BluetoothPrint extends ConnectionScreen {

	/**
	 * These are filled by getOrderTotal and stay null until it runs, so createDemoFile calls it
	 * before printing the totals.
	 */
	private String ordallquan;
	private String ordallamount;
	private UIHelper helper = new UIHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relabels the button inherited from ConnectionScreen.
		PrintButton.setText("發送列印");
	}

	@Override
	public void performTest() {
		// Printing runs on a worker thread. A Looper is prepared there because the helper's dialog
		// calls are made from this thread; it is quit before loop() so that the thread ends.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				sendFile();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private void sendFile() 
	{
		Connection connection;
		// A Bluetooth connection is addressed by the MAC field; otherwise a TCP connection is
		// built from the address and port fields.
		if (isBluetoothSelected()) 
		{
			connection = new BluetoothConnection(getMacAddressFieldText());
		} else 
		{
			int port ;
			try {
				// A non-numeric port ends the attempt with an error dialog before any loading
				// dialog or connection exists, so the finally block below is never reached.
				port = Integer.parseInt(getTcpPortNumber());
				connection = new TcpConnection(getTcpAddress(), port);
			} catch (NumberFormatException e) 
			{
				helper.showErrorDialogOnGuiThread("Port number is invalid");
				return;
			}
		}
		try {

			// The loading dialog goes up before open(), so it also covers the time spent
			// connecting.
			helper.showLoadingDialog("Sending file to printer ...");
			connection.open();
			// getInstance talks to the open connection to find the printer's control language,
			// which is why it can throw ZebraPrinterLanguageUnknownException.
			ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
			testSendFile(printer);
			connection.close();
		} catch (ConnectionException e) 
		{
			helper.showErrorDialogOnGuiThread(e.getMessage());
		} catch (ZebraPrinterLanguageUnknownException e) 
		{
			helper.showErrorDialogOnGuiThread(e.getMessage());
		} finally 
		{
			// The loading dialog is dismissed and the connection closed on every path, including errors.
			helper.dismissLoadingDialog();
			try { connection.close(); } catch (ConnectionException e) { }
		}
	}

	private void testSendFile(ZebraPrinter printer) 
	{
		try 
		{
			Intent sintent = getIntent();
			Bundle sbundle = sintent.getExtras();
			String sPrintBillNo = sbundle.getString("DocketID");
			
			// getFileStreamPath resolves the same private file that openFileOutput writes in
			// createDemoFile, so both must use the same name.
			File filepath = getFileStreamPath("TEST.LBL");
			
			createDemoFile(printer, "TEST.LBL", sPrintBillNo);
			printer.sendFileContents(filepath.getAbsolutePath());
			// The connection settings are saved only after the file has been written and sent,
			// because either exception skips these lines.
			SettingsHelper.saveBluetoothAddress(this, getMacAddressFieldText());
			SettingsHelper.saveIp(this, getTcpAddress());
			SettingsHelper.savePort(this, getTcpPortNumber());
		} catch (ConnectionException e) 
		{
			helper.showErrorDialogOnGuiThread("Error sending file to printer");
		} catch (IOException e) 
		{
			helper.showErrorDialogOnGuiThread("Error creating file");
		}
	}


	private void createDemoFile(ZebraPrinter printer, String fileName, String PrintBillNo) throws IOException 
	{
		// MODE_PRIVATE replaces any earlier TEST.LBL, so each print starts from an empty file.
		FileOutputStream os = this.openFileOutput(fileName, Context.MODE_PRIVATE);
		byte[] configLabel = null;
		 //開啟資料庫
		DBAdapter dbAdapter = new DBAdapter(this.getApplicationContext());
		dbAdapter.open();
		String sCompName ="";
		String sCompTaxNo="";
		String sCompTel="";
		String sParams = "SELECT ParamName,ParamValue FROM comParams";
		Cursor cPm  = dbAdapter.getExcuteSql(sParams);
		// Each comParams row is checked against the three names; a name that is absent leaves its
		// value as the empty string.
		if(cPm.moveToFirst()) 
		{
			do 
			{
				if(cPm.getString(0).equals("CompName"))
				{
					sCompName = cPm.getString(1);
				}
				if(cPm.getString(0).equals("CompTaxID"))
				{
					sCompTaxNo = cPm.getString(1);
				}
				if(cPm.getString(0).equals("CompTel"))
				{
					sCompTel = cPm.getString(1);
				}								
				
			}while (cPm.moveToNext());
		}
		cPm.close();
		
		// 單號中的單引號需跳脫後才能放進 SQL 字串
		String sBillNoSql = PrintBillNo == null ? null : PrintBillNo.replace("'", "''");
		// The bill filter sits in the join condition; only the first matching row is read, and
		// with no match the header fields stay empty.
		String sql = "SELECT ordBillMain.BillDate,ordBillMain.CustomerID, comCustomer.FullName "+
		 			"FROM ordBillMain "+
		 			"INNER JOIN comCustomer ON ordBillMain.CustomerID = comCustomer.ID"+
		 			" AND ordBillMain.BillNO ='"+sBillNoSql+"'"; 
		Cursor c = dbAdapter.getExcuteSql(sql);
		String sID="",sName="",sDate="";
		if (c.moveToFirst()) 
		{
			sID = c.getString(1);
			sName =  c.getString(2);
			sDate = c.getString(0);
		}		
		// The loop below reads columns by position: 1 is RowNO, 3 ProdName, 4 sPrice and 5
		// sQuantity.
		sql= "SELECT BillNO,RowNO,ProdID,ProdName,sPrice,sQuantity,PreIndate,ItemRemark "+
				"FROM ordBillSub WHERE (BillNO = '"+sBillNoSql+"')";
		
		c.close();
		c = dbAdapter.getExcuteSql(sql);
		int iCount = c.getCount() ;
		// Label height: 650 for the fixed parts plus 50 per bill line, so 3 lines give 800; each
		// extra wrapped name line adds another 50 below.
		iCount = (iCount*50)+650;
		
		PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();

		if (printerLanguage == PrinterLanguage.ZPL) 
		{
			configLabel = "^XA^FO17,16^GB379,371,8^FS^FT65,255^A0N,135,134^FDTEST^FS^XZ".getBytes();
		} else if (printerLanguage == PrinterLanguage.CPCL) 
		{

			String cpclConfigLabel ="PW 720\r\n"
									+"TONE 50\r\n"
									+"SPEED 2\r\n"
									+"ON-FEED IGNORE\r\n"
									+"NO-PACE\r\n"
									+"JOURNAL\r\n"
									+"ENCODING UTF-8\r\n"
									+"BT OFF\r\n"
									+"SETMAG 2 2\r\n"
									+"CENTER 550\r\n"
									+"T CTUNMK24.CPF 0 1 50 "+sCompName+"\r\n"//公司聯絡資訊
									+"T CTUNMK24.CPF 0 1 100 電子憑單\r\n"
									+"LEFT\r\n"
									+"SETMAG 1 2\r\n"
									+"T CTUNMK24.CPF 0 1 150 統編："+sCompTaxNo+"\r\n"
									+"T CTUNMK24.CPF 0 200 150 電話："+sCompTel+"\r\n"
									+"T CTUNMK24.CPF 0 1 200 客戶編號："+sID+"\r\n" //客戶編號 + 客戶名稱
									+"T CTUNMK24.CPF 0 1 250 客戶名稱："+sName+"\r\n"
									+"T CTUNMK24.CPF 0 1 300 單號："+PrintBillNo+"\r\n" //單號 + 日期
									+"T CTUNMK24.CPF 0 300 300 日期："+sDate+"\r\n"
									+"LINE 0 345 720 345 1\r\n"
									+"T CTUNMK24.CPF 0 1 350 欄\r\n" //產品標題欄
									+"T CTUNMK24.CPF 0 30 350 品名\r\n"
									+"RIGHT 415\r\n"
									+"T CTUNMK24.CPF 0 415 350 單價\r\n"
									+"RIGHT 475\r\n"
									+"T CTUNMK24.CPF 0 475 350 數量\r\n"
									+"RIGHT 575\r\n"
									+"T CTUNMK24.CPF 0 575 350 小計\r\n"
									+"LEFT\r\n";
			// Vertical position of the current bill line; the lines start at 400, just below the
			// column titles at 350.
			int x=400;
			if(c.moveToFirst()) 
			{
				do 
				{
					// x_total follows this row's last printed name line, so the next row starts
					// under it.
					int x_total = x;
					int iCutLen = 0;
					int iAryCount=0;
					// sCut holds the printed lines of one product name, at least one character each.
					// Names under 30 bytes use a single line.
					String sCut[]=new String[c.getString(3).length()+1];
					byte[] vResult = new byte[100];
					String sUsing ="";
								
					//列號
					cpclConfigLabel += "T CTUNMK24.CPF 0 1 "+x+" "+c.getString(1)+"\r\n";
					//產品名稱
					if(c.getString(3).getBytes().length < 30)
					{
						sCut[0] = c.getString(3);
					}else
					{
						//從第一個位開始，直到字串結束
						 while(c.getString(3).getBytes().length - iCutLen >= 30)
						 {
							 // Worked example with a 70-byte ASCII name: pieces of 30, 30 and 10
							 // characters end up in sCut[0..2], iAryCount becomes 2 and the row
							 // takes 3 lines. A name of exactly 30 bytes gives one full piece and
							 // no extra line.
							 if(sUsing == "")
							 {
								 System.arraycopy (c.getString(3).getBytes(), 0, vResult, 0, 30);
								 sUsing = c.getString(3);
							 }else
							 {
								 System.arraycopy (sUsing.getBytes(), 0, vResult, 0, 30);
							 }						 
							 // A character split at byte 30 decodes to U+FFFD and is left for the next piece.
							 String sTempStr = new String(vResult, 0, 30).replace("\uFFFD", "");
							 // The piece length comes from the whole characters of the decoded 30-byte
							 // prefix, so cuts fall at up to 30 bytes, not 30 characters.
							 sCut[iAryCount] = sUsing.substring(0, sTempStr.length());
							 // iCutLen counts the bytes already placed in pieces; the loop stops
							 // once fewer than 30 bytes remain, and those stay in the last sCut
							 // slot.
							 iCutLen = iCutLen + sCut[iAryCount].getBytes().length;
							 // A line is added to the row only when text is left over: the
							 // remainder becomes the next piece, and both the row position and the
							 // label height move down 50.
							 if(sTempStr.length() != sUsing.length())
							 {
								 sUsing = sUsing.substring(sTempStr.length(), sUsing.length());
								 iAryCount = iAryCount + 1;
								 x_total = x_total + 50;
								 iCount = iCount + 50;
								 sCut[iAryCount] = sUsing;
							 }
						 }
					}
					//寫入設定檔
					int iprint;
					for(iprint=0;iprint<=iAryCount;iprint++)
					{
						// Each name line is drawn 50 below the previous one, starting at the row's
						// own position.
						int x_print = x+(iprint*50);
						cpclConfigLabel += "T CTUNMK24.CPF 0 30 "+x_print+" "+sCut[iprint]+"\r\n";
					}
				
					//小計
					String sTotal_price =new BigDecimal(c.getString(4)).multiply(new BigDecimal(c.getString(5))).toPlainString();
					// The subtotal is BigDecimal price times quantity, so both columns must hold
					// decimal text; for example, 12.5 and 3 give 37.5, and toPlainString keeps the
					// result out of exponent form.
					cpclConfigLabel += "RIGHT 415\r\n"
							+"T CTUNMK24.CPF 0 415 "+x+" "+c.getString(4)+"\r\n"
							+"RIGHT 475\r\n"
							+"T CTUNMK24.CPF 0 475 "+x+" "+c.getString(5)+"\r\n"
							+"RIGHT 575\r\n"
							+"T CTUNMK24.CPF 0 575 "+x+" "+sTotal_price+"\r\n"
							+"LEFT\r\n"; //還原左邊對齊
					// The next row starts 50 below this row's last name line; a one-line row moves
					// x from 400 to 450.
					x = x_total;
					x=x+50;
				}while (c.moveToNext());
			}
			// The footer follows the last row: a rule 5 above x, the totals at x, another rule at
			// x+75 and the signature line at x+150.
			cpclConfigLabel += "LINE 0 "+(x-5)+" 720 "+(x-5)+" 1\r\n";
			getOrderTotal();
			cpclConfigLabel +="T CTUNMK24.CPF 0 1 "+x+" 總數量："+ordallquan+"\r\n"
									+"RIGHT 575\r\n"
									+"T CTUNMK24.CPF 0 575 "+x+" 總金額："+ordallamount+"\r\n"
									+"LINE 0 "+(x+75)+" 720 "+(x+75)+" 1\r\n"
									+"LEFT\r\n";
			x=x+150;
			cpclConfigLabel +="SETMAG 2 2\r\n"
								+"T CTUNMK24.CPF 0 1 "+x+" 簽收：＿＿＿＿＿＿\r\n"
								+"PRINT\r\n";						
			//參數
			String cpclConfigLabel_Paper ="! 0 300 300 "+String.valueOf(iCount)+" 1\r\n";
			// The page header needs the final iCount, so it is built last and placed in front of
			// the commands.
			configLabel=(cpclConfigLabel_Paper+cpclConfigLabel).getBytes();
		}
		c.close();
		dbAdapter.close();
		os.write(configLabel);
		os.flush();
		os.close();
	}
	
	//讀取憑單總金額與總數量
	private void getOrderTotal()
	{
		// The totals are taken as given from the ORDERTOTALQUANITY and ORDERTOTALAMOUNT extras,
		// not summed from the bill lines.
		Intent sintent = getIntent();
		Bundle sbundle = sintent.getExtras();
		ordallquan = sbundle.getString("ORDERTOTALQUANITY");
		ordallamount = sbundle.getString("ORDERTOTALAMOUNT");	
	
	}
	
}
