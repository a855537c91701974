/*
 * Tests the about-us tab of the main screen under Robolectric: the version update, with its
 * download and the installer hand-over; the scan round trip; the website link; and the QR image's
 * proportions. Every test launches from the splash, as the app does, and waits until the start-up
 * version check has found a newer version before tapping anything.
 */
package com.zentadex.xmgjj.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.google.zxing.client.android.Intents;
import com.zentadex.xmgjj.AppTestBase;
import com.zentadex.xmgjj.LoadingActivity;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.ScanActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The about-us tab: version update and its download, the QR scan, the website link, the QR image. */
public class AboutUsTest extends AppTestBase {

	private static MainActivity launch() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Two seconds of looper time let the splash's delayed hand-over to the main screen fire.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		waitFor("the version check", () -> "1".equals(prefs().getString("IS_HAVE_NEW_VERSION")));
		// Drains every intent queued during start-up, so each test's next read sees only what its
		// own taps started.
		while (shadowOf(main).getNextStartedActivity() != null) {                          // what the start asked for
		}
		return main;
	}

	/** Taps "立即更新" in the dialog that the version row opens. */
	private static void update(MainActivity main) {
		main.findViewById(R.id.fragment_about_us_ed1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The version row only shows the dialog; this tap inside it starts the download.
		dialog.findViewById(R.id.version_update).performClick();
	}

	@Test
	public void theNewVersionIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
		// Storage is marked mounted so the download has somewhere to write the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = launch();
		update(main);
		// peek leaves the intent queued, so the next line still reads it.
		waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is handed over through the app's file provider rather than as a raw file
		// path.
		assertEquals("com.zentadex.xmgjj.personal.fileprovider", install.getData().getAuthority());
		File apk = new File(Environment.getExternalStorageDirectory(), "厦门公积金.apk");
		// The downloaded file must match the server's package byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/xmgjj-1.1.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void withoutAStorageCardTheDownloadSaysSo() {
		// With no storage card the download stops and an alert says so.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = launch();
		update(main);
		waitFor("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "没有存储卡".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theScanTheWebsiteAndTheQrImage() {
		MainActivity main = launch();
		main.findViewById(R.id.fragment_about_us_ll6).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		// A result is delivered as the scanner would return it; the screen toasts the scanned
		// text.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "XMGJJ-2025-0618"));
		assertEquals("Scanned: XMGJJ-2025-0618", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.fragment_about_us_ll6).performClick();
		// A cancelled scan comes back with no data.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.fragment_about_us_ed5).performClick();
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.appmaker.example", site.getDataString());

		View qr = main.findViewById(R.id.image);
		// The height is width * 4 / 7 in integer arithmetic, so a width of 700 gives 400.
		assertEquals(qr.getLayoutParams().width * 4 / 7, qr.getLayoutParams().height);
	}
}
