/*
 * Builds the splash, idles the main looper for two seconds so it starts MainActivity, and follows
 * that intent. The tests then check what the splash left behind: the stored dictionary, the
 * version flags, and the fallback when the server cannot be reached.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The splash loads the dictionary and checks the version, then opens the main screen. */
public class LaunchTest extends AppTestBase {

	private MainActivity launch() {
		ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Two seconds of looper time let the splash's delayed hand-over run before the started
		// intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void splashStoresDictionaryAndOpensMainWithThreeTabs() {
		MainActivity main = launch();
		SqlUtil dict = new SqlUtil(RuntimeEnvironment.getApplication());
		// The dictionary is stored asynchronously, so the lookups wait until BANKCODE names exist.
		waitFor("the dictionary", () -> !dict.queryNamesByType("BANKCODE").isEmpty());
		assertEquals("10", dict.queryValue("承诺书展示时间", "KEEPTIME"));
		assertEquals("居民身份证", dict.queryNameByCode("A", "CERTTYPE"));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void higherServerVersionIsFlagged() {
		launch();
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		// The version reply can arrive after the main screen is up, so the flag is polled until it
		// reads 1.
		waitFor("the version reply", () -> prefs.getString("IS_HAVE_NEW_VERSION").equals("1"));
		assertNotNull(prefs.getString("VERSION_URL"));
		assertFalse(prefs.getString("VERSION_NO").isEmpty());
	}

	@Test
	public void launchReachesMainWithTheServerDown() {
		// Port 1 on the loopback address refuses connections, so every request fails; the finally
		// block points the app back at the test server for later tests.
		System.setProperty("gjj.server", "http://127.0.0.1:1");
		try {
			launch();
			// With no reply the new-version flag reads 0, and launch still reaches MainActivity.
			assertEquals("0", new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).getString("IS_HAVE_NEW_VERSION"));
		} finally {
			System.setProperty("gjj.server", "http://127.0.0.1:" + server.port());
		}
	}
}
