/*
 * Serves the bundled service data from an HTTP server on a free local port, runs the app's launch
 * path once inside Robolectric, and prints the resulting screen's visible text views. The @Test is
 * run by main through JUnitCore, so the Robolectric runner supplies the Android sandbox. The logo
 * screen is built by hand from the intent the home activity recorded. Its timeout is then run and
 * its result fed back before the next screen is read.
 */
package inventory.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.WebServiceStandIn;

/**
 * The start, with Robolectric as the app's host: starts the web-service stand-in on this machine,
 * launches the manifest's launcher activity, lets the logo screen time out and prints the screen
 * that then shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) throws Exception {
		// Port 0 lets the system choose a free port, and uploads go to a fresh temporary
		// directory.
		HttpServer server = WebServiceStandIn.start(0, new File("stubs/standin/service-data.txt"),
				Files.createTempDirectory("uploads").toFile());
		System.out.println("Web-service stand-in: http://127.0.0.1:" + server.getAddress().getPort()
				+ "/MSpeedServices/MyProcessService.svc/basic (type 127.0.0.1:"
				+ server.getAddress().getPort() + " in 主機IP)");
		// Running the class through JUnitCore lets RobolectricTestRunner load the app's manifest
		// and resources for start().
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> f.getException().printStackTrace());
		server.stop(0);
		// The exit code is 0 only when start() passed, and the server is stopped first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest, so whichever activity is declared as the
		// launcher gets started.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		// the logo screen, until it times out
		ShadowActivity.IntentForResult logo = shadowOf(home).getNextStartedActivityForResult();
		Activity logoScreen = Robolectric.buildActivity(
				Class.forName(logo.intent.getComponent().getClassName()).asSubclass(Activity.class),
				logo.intent).setup().get();
		// Three seconds of main-looper time run the logo screen's delayed work, which sets its
		// result code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Only the result code is passed back, with no data intent.
		shadowOf(home).receiveResult(logo.intent, shadowOf(logoScreen).getResultCode(), null);

		Intent next = shadowOf(home).getNextStartedActivity();
		// If the home activity started nothing after the logo, the home activity itself is the
		// screen printed.
		Activity screen = next == null ? home
				: Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Invisible or gone views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Views without a resource ID print an empty name.
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			// An EditText also prints its hint in parentheses, so empty fields still show what
			// they ask for.
			System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": "
					+ text.getText() + (view instanceof EditText && text.getHint() != null ? " (" + text.getHint() + ")" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
