package com.zentadex.xmgjj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.view.IndividualExtractionActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the withdrawal screens share: the menu, spinners, attached materials, the commitment and the reply. */
final class DrawScreens {

	private DrawScreens() {
	}

	/** Starts the app from its launcher until the dictionary is loaded, then logs the member in. */
	static void start(String certNo, String password) {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		SqlUtil dict = new SqlUtil(RuntimeEnvironment.getApplication());
		AppTestBase.waitFor("the dictionary", () -> !dict.queryNamesByType("RELATIVE").isEmpty());
		AppTestBase.logIn(certNo, password);
	}

	/** Taps an item of the withdrawal menu (as PersonalActivity opens it) and returns the intent it starts. */
	static Intent fromMenu(int position) {
		IndividualExtractionActivity menu = Robolectric.buildActivity(IndividualExtractionActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.individual_extraction_lv);
		list.performItemClick(null, position, position);
		return shadowOf(menu).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Selects a spinner item and lets its listener run. */
	static void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Attaches materials the way the app does: taps the status view, uploads a file through the app's client to the
	 * stub's /upload under a uniqueNo, and returns RyRyActivity's result (1, uniqueNo, the list) to the screen.
	 */
	static String attach(Activity screen, int statusView) throws Exception {
		screen.findViewById(statusView).performClick();
		ShadowActivity.IntentForResult ryry = shadowOf(screen).getNextStartedActivityForResult();
		String uniqueNo = "T" + System.nanoTime();
		File photo = File.createTempFile("material", ".jpg");
		Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		new NetworkClient().upload(Collections.singletonList(photo), uniqueNo, "12");
		Intent data = new Intent().putExtra("uniqueNo", uniqueNo)
				.putExtra("cailiao", ryry.intent.getSerializableExtra("data"));
		shadowOf(screen).receiveResult(ryry.intent, 1, data);
		return uniqueNo;
	}

	/** Taps the status view; returns the file types of the materials list the screen hands to RyRyActivity. */
	@SuppressWarnings("unchecked")
	static List<String> fileTypes(Activity screen, int statusView) {
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(statusView).performClick();
		List<String> types = new ArrayList<>();
		for (Limage m : (List<Limage>) shadowOf(screen).getNextStartedActivityForResult().intent.getSerializableExtra("data")) {
			types.add(m.getFileType());
		}
		return types;
	}

	/** The member's stored withdrawal applications, oldest first, and the latest. */
	static List<JSONObject> draws(String certNo) {
		return AppTestBase.server.store().applications("draw", AppTestBase.server.store().member(certNo));
	}

	static JSONObject lastDraw(String certNo) {
		return draws(certNo).get(draws(certNo).size() - 1);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits out the commitment's countdown and accepts it. */
	static void accept() {
		Dialog commitment = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		commitment.findViewById(R.id.cheng_sure_btn).performClick();
	}

	/** Waits for the result dialog and returns its title and message. */
	static String reply() {
		AppTestBase.waitFor("the reply", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getTitle().length() > 0;
		});
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return d.getTitle() + " " + d.getMessage();
	}
}
