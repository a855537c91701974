/*
 * Covers the withdrawals that close the account: leaving the city, moving from the city, losing
 * work, moving residence out and retiring, plus the refusals. Each test runs start (the splash
 * loads the dictionary, then the member logs in) and opens a screen with the intent shape the menu
 * builds. It then fills in or attaches what the screen needs and runs submit through the closing
 * tip, the pledge countdown and the reply dialog. The result is read back from the stub's draw
 * applications for the member, latest last, and matched against the reply's serial number, draw
 * type and reason.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.TextErrorTip;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.UpLoadUtils;
import com.zentadex.xmgjj.view.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The withdrawals that close the account, each from its screen to the stored "draw" application. */
public class ClosingDrawTest extends AppTestBase {

	/**
	 * Three members with different data on the stub: CHEN can make every closing withdrawal, LIN
	 * has a hukou in the city and is not retired, and WANG has no link card.
	 */
	private static final String CHEN = "350203198805120031", LIN = "350206199008230047", WANG = "350211198512150018";

	/** The splash loads the dictionary (the screens show the reason's name from it); then the member logs in. */
	private static void start(String certNo, String password) {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		SqlUtil dict = new SqlUtil(RuntimeEnvironment.getApplication());
		// Polls the local database until the splash's load has written ZQYY rows; logging in
		// before that would leave the reason names blank.
		waitFor("the dictionary", () -> !dict.queryNamesByType("ZQYY").isEmpty());
		logIn(certNo, password);
	}

	/** Opens the screen with the intent the withdrawal menu builds. */
	private static <T extends Activity> T open(Class<T> screen, String fileTempUnicode) {
		// The extra is put even when null, so those screens read a null FILE_TEMP_UNICODE.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("FILE_TEMP_UNICODE", fileTempUnicode);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the submit view, confirms the closing tip, waits out the pledge's countdown, accepts; returns the reply dialog. */
	private static AlertDialog submit(Activity a, int submitId) {
		a.findViewById(submitId).performClick();
		// The first dialog is the closing tip; its positive button leads to the pledge dialog,
		// which is shown after the looper idles.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog pledge = ShadowAlertDialog.getLatestAlertDialog();
		// Idles eleven seconds of looper time so the pledge's countdown has run out before its
		// confirm button is tapped.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		pledge.findViewById(R.id.cheng_sure_btn).performClick();
		// Both outcomes have a title starting with 提交 (提交成功 or 提交失败), so this waits for either
		// one.
		waitFor("the reply", () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("提交"));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<JSONObject> draws(String certNo) {
		return server.store().applications("draw", server.store().member(certNo));
	}

	private static JSONObject lastDraw(String certNo) {
		// Precondition: the member has at least one stored draw; with none, get(-1) throws
		// IndexOutOfBoundsException.
		return draws(certNo).get(draws(certNo).size() - 1);
	}

	private static void assertStored(AlertDialog reply, String certNo, String drawType, String drawReason) {
		assertEquals("提交成功", shadowOf(reply).getTitle().toString());
		JSONObject draw = lastDraw(certNo);
		// The message must carry the serial number the stub stored, which ties the dialog to this
		// very application.
		assertEquals("流水号是:" + draw.getString("serialNo"), shadowOf(reply).getMessage().toString());
		assertEquals(drawType, draw.getString("drawType"));
		assertEquals(drawReason, draw.getString("drawReason"));
	}

	/** Attaches the screen's materials: a file goes up through the app's upload path, then the materials page answers as on its confirm. */
	private static String attachMaterials(Activity a, int materialId, String fileType) throws Exception {
		// Clears earlier started intents so the next read is the materials page opened by this
		// tap.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(materialId).performClick();
		Intent materials = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RyRyActivity.class.getName(), materials.getComponent().getClassName());
		// An id of the same kind the app generates, turned into text for both the upload and the
		// result intent.
		String uniqueNo = "" + UpLoadUtils.generateUniqueId();
		File photo = File.createTempFile("proof", ".jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		// The file goes to the stub through the app's own client, and a reply containing "000" is
		// taken as success.
		assertTrue(new NetworkClient().upload(Collections.singletonList(photo), uniqueNo, fileType).contains("\"000\""));
		// Result code 1 with the uniqueNo is what the materials page returns on confirm; the
		// screen then shows its materials as uploaded.
		shadowOf(a).receiveResult(materials, 1, new Intent().putExtra("uniqueNo", uniqueNo));
		return uniqueNo;
	}

	@Test
	public void leavingTheCity() {
		start(CHEN, "abc12345");
		LeaveXmActivity leave = open(LeaveXmActivity.class, null);
		// ed6 stays empty until the identity check's reply arrives.
		waitFor("the identity check", () -> !text(leave, R.id.leave_xm_ed6).isEmpty());
		assertEquals("离开本市", text(leave, R.id.leave_xm_ed6));
		assertEquals("0101234567", text(leave, R.id.leave_xm_ed1));
		assertStored(submit(leave, R.id.leave_xm_tv400), CHEN, "6001", "34");
	}

	@Test
	public void movingFromTheCity() throws Exception {
		start(CHEN, "abc12345");
		FromXmActivity from = open(FromXmActivity.class, null);
		assertEquals("调离本市", text(from, R.id.from_xm_ed106));
		((TextErrorTip) from.findViewById(R.id.from_xm_ed301)).setText("6222021902001234567");
		((TextErrorTip) from.findViewById(R.id.from_xm_ed302)).setText("陈志明");
		((TextErrorTip) from.findViewById(R.id.from_xm_ed303)).setText("中国工商银行");
		// The same uniqueNo must come back on the stored draw, which links the upload to the
		// application.
		String uniqueNo = attachMaterials(from, R.id.from_xm_cailiao_ed304, "29");
		assertEquals("已成功上传材料", text(from, R.id.from_xm_cailiao_ed304));
		assertStored(submit(from, R.id.from_xm_rl400), CHEN, "6009", "32");
		assertEquals(uniqueNo, lastDraw(CHEN).getString("uniqueNo"));
	}

	@Test
	public void losingWork() {
		start(CHEN, "abc12345");
		OutWorkActivity out = open(OutWorkActivity.class, null);
		assertEquals("失业", text(out, R.id.out_work_ed106));
		// 6222021902001234567 has 19 digits and is shown as its first four, eleven stars and its
		// last four.
		assertEquals("6222***********4567", text(out, R.id.out_work_ed301));
		assertStored(submit(out, R.id.out_work_rl400), CHEN, "6011", "17");
	}

	@Test
	public void movingResidenceOut() throws Exception {
		start(CHEN, "abc12345");
		// Opened with a fresh id as FILE_TEMP_UNICODE, unlike the screens that get null.
		ResidenceOutActivity residence = open(ResidenceOutActivity.class, "" + UpLoadUtils.generateUniqueId());
		assertEquals("户口迁出本市", text(residence, R.id.draw_residence_out_ed106));
		String uniqueNo = attachMaterials(residence, R.id.draw_residence_out_cailiao_ed304, "31");
		assertStored(submit(residence, R.id.draw_residence_out_rl400), CHEN, "6010", "35");
		assertEquals(uniqueNo, lastDraw(CHEN).getString("uniqueNo"));
	}

	@Test
	public void retiring() {
		start(CHEN, "abc12345");
		RetireActivity retire = open(RetireActivity.class, null);
		assertEquals("离休、退休", text(retire, R.id.retire_ed6));
		AlertDialog reply = submit(retire, R.id.retire_rl400);
		// CHEN is retired, so the screen must not have shown the not-retired toast on entry.
		assertFalse(ShadowToast.showedToast("系统检测到您并非退休状态"));
		assertStored(reply, CHEN, "6008", "41");
	}

	@Test
	public void hukouInTheCityOrNotRetiredIsTurnedAway() {
		start(LIN, "xm2024gjj");
		LeaveXmActivity leave = open(LeaveXmActivity.class, null);
		// LIN's hukou is in the city, so the identity check closes the screen with a toast.
		waitFor("the identity check", leave::isFinishing);
		assertEquals("您的户口在本市,不能进行此操作", ShadowToast.getTextOfLatestToast());
		RetireActivity retire = open(RetireActivity.class, null);
		waitFor("the retirement check", () -> ShadowToast.showedToast("系统检测到您并非退休状态"));
		// The retirement screen only warns; it still submits, and the server answers with the
		// failure.
		AlertDialog reply = submit(retire, R.id.retire_rl400);
		assertEquals("提交失败", shadowOf(reply).getTitle().toString());
		assertEquals("您并非离退休状态,不能办理离退休提取", shadowOf(reply).getMessage().toString());
		// Neither refusal stored an application.
		assertTrue(draws(LIN).isEmpty());
	}

	@Test
	public void emptyFieldOrMissingMaterialsIsRefusedByTheScreen() {
		start(CHEN, "abc12345");
		int stored = draws(CHEN).size();
		FromXmActivity from = open(FromXmActivity.class, null);
		((TextErrorTip) from.findViewById(R.id.from_xm_ed301)).setText("6222021902001234567");
		// Clears started intents so the null check below proves that the materials tap started
		// nothing.
		shadowOf(from).clearNextStartedActivities();
		// With only the account field filled in, the materials tap is refused before the materials
		// page opens.
		from.findViewById(R.id.from_xm_cailiao_ed304).performClick();
		assertEquals("请检查输入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(from).getNextStartedActivity());
		// Without materials the screen refuses by itself, as the unchanged draw count at the end
		// confirms.
		from.findViewById(R.id.from_xm_rl400).performClick();
		assertEquals("请选择提交材料", ShadowToast.getTextOfLatestToast());
		// Resets toasts so the next assertion cannot match the toast left by the previous screen.
		ShadowToast.reset();
		ResidenceOutActivity residence = open(ResidenceOutActivity.class, "" + UpLoadUtils.generateUniqueId());
		residence.findViewById(R.id.draw_residence_out_rl400).performClick();
		assertEquals("请选择提交材料", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, draws(CHEN).size());
	}

	@Test
	public void withoutLinkCardTheScreenOrTheServerRefuses() throws Exception {
		start(WANG, "123456");
		OutWorkActivity out = open(OutWorkActivity.class, null);
		// This screen refuses at once when no link card is bound.
		out.findViewById(R.id.out_work_rl400).performClick();
		assertEquals("请先绑定联名卡", ShadowToast.getTextOfLatestToast());
		ResidenceOutActivity residence = open(ResidenceOutActivity.class, "" + UpLoadUtils.generateUniqueId());
		attachMaterials(residence, R.id.draw_residence_out_cailiao_ed304, "31");
		AlertDialog reply = submit(residence, R.id.draw_residence_out_rl400);
		// This screen lets the request go, and the server refuses it for an empty transfer
		// account.
		assertEquals("原因:转入账号不能为空", shadowOf(reply).getMessage().toString());
		assertTrue(draws(WANG).isEmpty());
	}

	@Test
	public void cardQueriedOnEntryIsShownWhicheverReplyComesFirst() {
		start(CHEN, "abc12345");
		// With is_link at 0 the screen queries the card itself on entry; it is set again before
		// the second screen so both start from the same stored flag.
		prefs().putString("is_link", "0");
		LeaveXmActivity leave = open(LeaveXmActivity.class, null);
		// The card reply and the identity reply may come in either order; the field must end with
		// the card's last digits either way.
		waitFor("the identity check and the card", () -> text(leave, R.id.leave_xm_loan_ed31).endsWith("4567"));
		prefs().putString("is_link", "0");
		ResidenceOutActivity residence = open(ResidenceOutActivity.class, null);
		waitFor("the card query", () -> text(residence, R.id.draw_residence_out_ed301).endsWith("4567"));
	}

	@Test
	public void staleSessionSendsBackToLogIn() {
		start(CHEN, "abc12345");
		// A session id the stub does not know; the screen must send the member back to log-in.
		prefs().putString("sessionId", "stale");
		// Drops intents started during start so they cannot be confused with the log-in intent
		// checked below.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		LeaveXmActivity leave = open(LeaveXmActivity.class, null);
		waitFor("the identity check", leave::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(leave).getNextStartedActivity().getComponent().getClassName());
		// The stored session id is emptied when the screen sends the member back.
		assertEquals("", prefs().getString("sessionId"));
	}
}
