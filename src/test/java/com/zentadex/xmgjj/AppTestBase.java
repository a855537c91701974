/*
 * Gives each test class one stub server, started before its first test and stopped after its last,
 * and points the app at it through the gjj.server system property. Subclasses drive real screens
 * through Robolectric and use waitFor to poll for results. Each round idles the main looper so
 * that replies posted from network threads run, then checks the condition, and sleeps 20 ms before
 * the next round. logIn builds the log-in screen, fills the two fields, clicks, and waits for that
 * screen to finish.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.view.LoginActivity;

import gjjserver.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app under Robolectric against a fresh stub server for each test class. The app's network
 * calls run on real threads; their replies come back through the main looper, which waitFor idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Shared by every test in a class, so all of them talk to the same server instance.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port actually used is read back through port() on the next line rather than fixed
		// here.
		server = StubServer.start(0);
		System.setProperty("gjj.server", "http://127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The app's preferences, as its screens read them. */
	protected static SharedPreferencesUtil prefs() {
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
	}

	/** Logs the member in through the log-in screen and waits until the session is stored. */
	protected static void logIn(String certNo, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_ed1)).setText(certNo);
		((EditText) login.findViewById(R.id.login_ed2)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// The log-in screen finishing is the sign that the session was stored, and that reply only
		// runs while waitFor idles the looper.
		waitFor("the log-in", login::isFinishing);
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Replies posted from network threads run only when the main looper is idled here.
			ShadowLooper.shadowMainLooper().idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// One last check after the deadline lets a condition met during the final sleep still
		// pass; otherwise the message names what was awaited.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}
}
