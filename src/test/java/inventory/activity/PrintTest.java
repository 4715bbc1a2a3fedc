/*
 * Prints an order's receipt from DetailOrderList through the BluetoothPrint screen. setUp adds
 * product P4, with a long mixed-script name, to the data, downloads, and builds a three-line
 * order. It then starts PrinterStandIn on a free port, which writes what it receives to
 * printer.txt. With a saved IP and port, the receipt goes over TCP and its CPCL text lines are
 * checked. With none saved, the screen reports that Bluetooth is not available.
 */
package inventory.activity;

import static inventory.activity.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zebra.android.devdemo.util.SettingsHelper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PrinterStandIn;

/** The order receipt on the Zebra printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
	@Rule
	public TestSupport support = new TestSupport();
	private ServerSocket printer;
	private File out;
	private String billNo;

	/**
	 * An order for C1 with 2 × 20 of P1, 3 × 10.5 of P2 and 1 × 300 of P4, whose 126-byte name
	 * mixes ASCII and Chinese, open on its detail screen.
	 */
	@Before
	public void setUp() throws Exception {
		support.signIn();
		// The P4 row is inserted before the [comPerson] marker, so it joins the preceding product
		// section of the served data.
		Files.write(support.data.toPath(), TestSupport.DATA.replace("[comPerson]",
				"P4\tK2\tBC004\t箱\tA4影印紙八十磅白色五百張裝辦公室用一箱5包，適用雷射與噴墨印表機及一般影印機，台灣製造\tNTD\t300\n[comPerson]")
				.getBytes(StandardCharsets.UTF_8));
		support.download();
		out = new File(support.dir, "printer.txt");
		// Port 0 lets the system choose a free port, which the TCP test reads back with
		// getLocalPort.
		printer = PrinterStandIn.start(0, "CPCL", out);
		NewOrder screen = TestSupport.launch(NewOrder.class, null);
		((TextView) screen.findViewById(R.id.CustomerEditText)).setText("C1");
		screen.findViewById(R.id.NewOrderBtn).performClick();
		Activity content = TestSupport.follow(screen);
		addLine(content, "P1", "20", "2");
		addLine(content, "P2", "10.5", "3");
		addLine(content, "P4", "300", "1");
		// Matches the first order of the day for staff, created just above.
		billNo = new SimpleDateFormat("yyMMdd").format(new Date()) + "staff001";
	}

	@After
	public void tearDown() throws Exception {
		// Closes the listener so its port and thread do not outlive the test.
		printer.close();
	}

	private static void addLine(Activity content, String product, String price, String quantity) {
		((TextView) content.findViewById(R.id.DocketContentCondition)).setText(product);
		((TextView) content.findViewById(R.id.OrderPriceEditText)).setText(price);
		((TextView) content.findViewById(R.id.DocketContentAmount)).setText(quantity);
		content.findViewById(R.id.EnterButton).performClick();
	}

	/** Opens the print screen from the order's detail screen and presses its print button. */
	private void print() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("DocketID", billNo);
		DetailOrderList detail = TestSupport.launch(DetailOrderList.class, extras);
		detail.findViewById(R.id.UploadChiButton).performClick();
		BluetoothPrint screen = (BluetoothPrint) TestSupport.follow(detail);
		ArrayList<View> buttons = new ArrayList<View>();
		// The send button is found by its visible text rather than by an id.
		screen.getWindow().getDecorView().findViewsWithText(buttons, "發送列印", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
	}

	@Test
	public void receiptPrintsOverTcp() throws Exception {
		// as after an earlier print to this printer
		SettingsHelper.saveIp(TestSupport.context(), "127.0.0.1");
		SettingsHelper.savePort(TestSupport.context(), String.valueOf(printer.getLocalPort()));
		print();
		// Waits until the PRINT command has been written, which ends the job, before reading the
		// whole receipt.
		waitFor(() -> out.exists() && read(out).contains("PRINT\r\n"));
		String receipt = read(out);
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// 650 + 50 a row + 50 for each further line of P4's name, which is cut at whole characters
		assertTrue(receipt, receipt.startsWith("! 0 300 300 1000 1\r\n"));
		// Columns sit at x 30 (name), 415 (price), 475 (quantity) and 575 (amount), and rows start
		// at y 400. The total quantity is 2 + 3 + 1 = 6, and the total amount is 40 + 31.5 + 300 =
		// 371.5, printed as 372.
		for (String line : new String[] { "0 1 50 測試公司", "0 1 200 客戶編號：C1", "0 1 250 客戶名稱：甲商行",
				"0 1 300 單號：" + billNo, "0 300 300 日期：" + date, "0 30 400 紅茶", "0 415 400 20", "0 475 400 2",
				"0 575 400 40", "0 30 450 原子筆", "0 415 450 10.5", "0 575 450 31.5",
				"0 30 500 A4影印紙八十磅白色五", "0 30 550 百張裝辦公室用一箱5", "0 30 600 包，適用雷射與噴墨印",
				"0 30 650 表機及一般影印機，台", "0 30 700 灣製造", "0 575 500 300", "0 1 750 總數量：6", "0 575 750 總金額：372" })
			assertTrue(line + "\n" + receipt, receipt.contains("T CTUNMK24.CPF " + line + "\r\n"));
		// and the print thread ends
		TestSupport.waitForThreads(BluetoothPrint.class);
	}

	@Test
	public void bluetoothUnavailableShowsError() throws Exception {
		print();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Bluetooth is not available on this machine".equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// No file means nothing reached the TCP listener.
		assertFalse(out.exists());
	}

	/**
	 * Wraps any read failure as unchecked, so the helper can be used inside waitFor lambdas.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
