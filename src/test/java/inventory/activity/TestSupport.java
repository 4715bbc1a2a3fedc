/*
 * A JUnit rule shared by the activity tests. Its before() writes DATA to a temporary folder and
 * starts WebServiceStandIn on it, and after() stops the server and deletes the folder. The
 * instance methods url(), signIn(), download() and uploaded() depend on that running server, so
 * they work only between before() and after(). The static helpers launch screens with Robolectric,
 * follow the intents the app starts, read views, fake touches, dialog clicks and context menu
 * choices, and run the main looper while the app's worker threads finish. query() reads the app's
 * SQLite database directly, so tests can check what the screens stored.
 */
package inventory.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import MyUtil.Network.MyDBandXMLTransform;

import inventory.model.DBAdapter;
import inventory.model.MSpeedWS;
import inventory.model.MSpeedSetting;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebServiceStandIn;

/**
 * Shared by the tests, as a rule: the web-service stand-in with test data of its own, the app's
 * settings pointed at it, screens launched and followed as the app starts them, and waits for
 * the app's worker threads.
 */
public class TestSupport extends ExternalResource {

	/** The stand-in's data for the tests, in its file format. */
	public static final String DATA = "[accounts]\n"
			+ "Role\tAccount\tPassword\tName\tPermissions\n"
			+ "boss\tboss\tb0ss\t老闆\t\n"
			+ "staff\tstaff\ts1\t測試員\t客戶,廠商,倉別,產品,員工,庫存,單據,訂購\n"
			+ "staff\tnobody\tn1\t無權限\t\n"
			+ "staff\tclerk\tc1\t店員\t客戶,庫存\n"
			+ "[comCustomer]\n"
			+ "ID\tFlag\tFoundsAttribution\tFullName\tShortName\tTaxNo\tTelephone1\tMobileTel\tFaxNo\tLinkMan\n"
			+ "C1\t1\t甲\t甲商行\t甲\t11111111\t02-1111\t0911-111\t\t林\n"
			+ "C2\t1\t乙\t乙百貨\t乙\t22222222\t\t\t\t張\n"
			+ "V1\t2\t丙\t丙食品\t丙\t33333333\t03-3333\t\t\t吳\n"
			+ "[comWareHouse]\n"
			+ "WareHouseID\tWareHouseName\n"
			+ "W1\t北倉\n"
			+ "W2\t南倉\n"
			+ "[comProductClass]\n"
			+ "ClassID\tClassName\n"
			+ "K1\t飲料\n"
			+ "K2\t文具\n"
			+ "[comProduct]\n"
			+ "ProdID\tClassID\tBarCodeID\tUnit\tProdName\tcurrID\tSuggestPrice\n"
			+ "P1\tK1\tBC001\t瓶\t紅茶\tNTD\t20\n"
			+ "P2\tK2\tBC002\t支\t原子筆\tNTD\t10\n"
			+ "P3\tK2\tBC003\t本\t筆記本\tNTD\t45\n"
			+ "[comPerson]\n"
			+ "PersonID\tPersonName\tPhone1\tMobilePhone\n"
			+ "E1\t張三\t02-5555\t0955-555\n"
			+ "E2\t李四\t\t0966-666\n"
			+ "[comParams]\n"
			+ "ParamName\tParamValue\n"
			+ "CompName\t測試公司\n"
			+ "CompTaxID\t12345678\n"
			+ "CompTel\t02-1234\n"
			+ "[stock]\n"
			+ "WareHouseID\tProdID\tQuantity\n"
			+ "W1\tP1\t30\n"
			+ "W2\tP1\t5\n"
			+ "W1\tP2\t12\n";

	/**
	 * This field is null until before() runs, so url() throws a NullPointerException if it is
	 * called earlier.
	 */
	public HttpServer service;
	/**
	 * The uploads folder is where the service writes each upload it receives, and uploaded() reads
	 * the files back from it.
	 */
	public File dir, data, uploads;
	private TemporaryFolder folder = new TemporaryFolder();

	/** Starts the web-service stand-in on a free port of 127.0.0.1 with DATA, in a folder of its own. */
	@Override
	protected void before() throws Throwable {
		folder.create();
		dir = folder.getRoot();
		data = new File(dir, "data.txt");
		Files.write(data.toPath(), DATA.getBytes(StandardCharsets.UTF_8));
		uploads = new File(dir, "uploads");
		// Port 0 lets the system pick a free port, and url() reads the bound port back from the
		// server's address.
		service = WebServiceStandIn.start(0, data, uploads);
	}

	@Override
	protected void after() {
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		service.stop(0);
		folder.delete();
	}

	public String url() {
		return "http://127.0.0.1:" + service.getAddress().getPort()
				+ "/MSpeedServices/MyProcessService.svc/basic";
	}

	/** The settings InitialSetting leaves after authorizing account staff, pointed at the stand-in. */
	public void signIn() {
		Context context = context();
		MSpeedSetting.setWSURL(context, url());
		// The pair staff/s1 matches the DATA row that holds every permission. Tests that need
		// fewer rights overwrite the account and password afterwards.
		MSpeedSetting.setAccount(context, "staff");
		MSpeedSetting.setPassword(context, "s1");
		MSpeedSetting.setUserName(context, "測試員");
		MSpeedSetting.setIMEI(context, "DEVICE01");
	}

	/** The files the stand-in wrote for uploads. */
	public List<String> uploaded() throws Exception {
		List<String> files = new ArrayList<String>();
		// listFiles gives null when the folder was never created, that is, when nothing was
		// uploaded, and the result is then an empty list. The order of the files is not defined,
		// so callers must pick a file by its content.
		File[] list = uploads.listFiles();
		if (list != null)
			for (File f : list)
				files.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		return files;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T launch(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(context(), screen);
		if (extras != null)
			intent.putExtras(extras);
		// setup() takes the activity through create, start and resume, so its views and any
		// finish() call made at startup are in place when it returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Launches the screen that from started last, as the system would. */
	public static Activity follow(Activity from) throws Exception {
		// The intent is removed from the activity's queue of started intents, so each started
		// screen can be followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		// The screen class is loaded from the intent's component name and built with that same
		// intent, so its extras reach it.
		return Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A horizontal swipe from fromX to toX in 20 ms, as the touch screen reports it. */
	public static void fling(Activity screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The three events are 10 ms apart at a fixed y of 300, with the move halfway. For
		// example, fromX 400 and toX 100 give events at x 400, 250 and 100.
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** Runs the main looper until the condition holds, for the app's worker threads. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		// Each round first runs the tasks posted to the main thread, such as a worker's UI
		// updates, then checks the condition. The waits add up to about 10 s of sleep over 500
		// rounds before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until no thread runs code of the screen's inner classes, as its worker threads end. */
	public static void waitForThreads(Class<?> screen) throws Exception {
		// Only frames of nested classes match, because the prefix is the class name plus "$". A
		// thread that runs code only of the screen class itself is not noticed.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$"))));
	}

	/** Clicks a button (AlertDialog.BUTTON_POSITIVE or _NEGATIVE) of the dialog showing last. */
	public static void clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(which).performClick();
		// The looper is idled so that the work posted by the button's handler runs before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses item id of the long-press menu of a list row. */
	public static void longPressMenu(Activity screen, ListView list, int position, int id) {
		// No view is given, and the row id is set equal to the position. The screen can read only
		// the position and id from this info.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				null, position, position);
		// getMenuInfo is overridden so that the screen's handler finds the row's position the way
		// it would after a real long press.
		MenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		screen.onContextItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the master tables from the stand-in, as Setting's downloads do. */
	public void download() {
		// Each pair names a web method and the local table its XML is written into. Both the
		// customer method and the supplier method fill comCustomer. The calls run one after
		// another on the test thread.
		String[][] downloads = { { "GetcomCustomerForAndroid", "comCustomer" },
				{ "GetSupplyForAndroid", "comCustomer" },
				{ "GetcomWareHouseForAndroid", "comWareHouse" },
				{ "GetcomProductForAndroid", "comProduct" },
				{ "GetcomProductClassForAndroid", "comProductClass" },
				{ "GetcomPersonForAndroid", "comPerson" },
				{ "GetParamsForAndroid", "comParams" } };
		for (String[] d : downloads)
			MyDBandXMLTransform.ConvertXMLToDataBase(MSpeedWS.getWebservicesData(d[0],
					"http://tempuri.org/IMyProcess/" + d[0], null, context()), d[1], context());
	}

	/** The first column of each row of a query on the app's database. */
	public static List<String> query(String sql, String... args) {
		// The database is opened and closed through DBAdapter first, so the app's own code creates
		// the file. A read-only open cannot create it.
		new DBAdapter(context()).open().close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				context().getDatabasePath("InventoryDB").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// The args fill the ? placeholders in order. Only column 0 of each row is kept, read as a
		// string.
		Cursor c = db.rawQuery(sql, args);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext())
			values.add(c.getString(0));
		c.close();
		db.close();
		return values;
	}
}
