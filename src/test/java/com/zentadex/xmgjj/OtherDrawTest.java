/*
 * Files each withdrawal that is not a house purchase through its own screen as the member CHEN and
 * checks the application the server's store keeps. menu() walks from the splash screen through
 * MainActivity and PersonalActivity to the withdrawal list, and pick opens the screen at a list
 * position. fill, choose and date enter the form; attach runs RyRyActivity's upload flow and
 * returns the batch's uniqueNo. submit taps the screen's button, lets accept take the pledge and
 * wait for the answer, and hands that answer to stored, which checks the codes, uniqueNo and card
 * against the latest stored draw. Real spinner selection stays on for the whole class.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jph.takephoto.model.TImage;
import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.TextErrorTip;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.view.BuildHousesActivity;
import com.zentadex.xmgjj.view.DeathActivity;
import com.zentadex.xmgjj.view.DrawLowIncomeAct;
import com.zentadex.xmgjj.view.ExitLiveActivity;
import com.zentadex.xmgjj.view.IndividualExtractionActivity;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.LoseWorkforceActivity;
import com.zentadex.xmgjj.view.MajorDiseasesActivity;
import com.zentadex.xmgjj.view.NaturalDisasterActivity;
import com.zentadex.xmgjj.view.OverhaulHousingActivity;
import com.zentadex.xmgjj.view.PersonalActivity;
import com.zentadex.xmgjj.view.RenovatedHousingActivity;
import com.zentadex.xmgjj.view.SubsistenceAllowancesActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals on death, for a house built or repaired, and the hardship cases, from 提取受理 to the stored "draw". */
public class OtherDrawTest extends AppTestBase {

	/**
	 * CARD is the card number the forms carry; every successful draw is expected to store it as
	 * traninAcct, and the exit-live screen shows it masked.
	 */
	private static final String CHEN = "350203198805120031", CARD = "6222021902001234567";

	/** Spinners tell their screen of a pick after the layout, as on a device (Robolectric's would tell at once). */
	@BeforeClass
	public static void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		// Cleared once after the class so the process-wide property does not reach other test
		// classes.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Launches the app, logs 陈志明 in and opens 提取 → 提取受理. */
	private static IndividualExtractionActivity menu() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Advances the clock two seconds so the splash screen starts MainActivity, whose intent is
		// then built here.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		SqlUtil dict = new SqlUtil(RuntimeEnvironment.getApplication());
		// Waits until the dictionary rows of type ZQYY are present, since the withdrawal screens
		// fill their spinners from the dictionary.
		waitFor("the dictionary", () -> !dict.queryNamesByType("ZQYY").isEmpty());
		logIn(CHEN, "abc12345");
		main.findViewById(R.id.main_draw_linear).performClick();
		PersonalActivity personal = start(main, PersonalActivity.class);
		GridView grid = (GridView) personal.findViewById(R.id.personal_gd);
		// A real row view from getView is passed, so a listener that reads the clicked view gets
		// one.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return start(personal, IndividualExtractionActivity.class);
	}

	/** Taps the withdrawal at this place of the list and starts the screen it opens, with the intent it built. */
	private static <T extends Activity> T pick(IndividualExtractionActivity menu, int item, Class<T> screen) {
		ListView list = (ListView) menu.findViewById(R.id.individual_extraction_lv);
		// As in menu(), the clicked row is built with getView so that the item listener receives a
		// view.
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
		T a = start(menu, screen);
		// Lets work posted while the screen was created, such as the first spinner selections, run
		// before the test types anything.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static <T extends Activity> T start(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails at once if the tap started a different screen than the test expects.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into the fields: pairs of view id and text. */
	private static void fill(Activity a, Object... idText) {
		// Arguments alternate an Integer id and a String text; an odd count fails with
		// ArrayIndexOutOfBoundsException on the last id.
		for (int i = 0; i < idText.length; i += 2) {
			View v = a.findViewById((Integer) idText[i]);
			// TextErrorTip is set through its own setText instead of being cast to TextView.
			if (v instanceof TextErrorTip) {
				((TextErrorTip) v).setText((String) idText[i + 1]);
			} else {
				((TextView) v).setText((String) idText[i + 1]);
			}
		}
	}

	private static void choose(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		// Advances the clock one second, not just the pending tasks, so that callbacks the
		// selection posts with a short delay also run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Picks the approval date in the screen's date dialog. */
	private static void date(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date_picker_my)).updateDate(year, month - 1, day);
		d.findViewById(R.id.date_picker_sure_btn).performClick();
	}

	/**
	 * Attaches the materials as the app does: the screen opens RyRyActivity with its list; for each required row the
	 * pick button opens SelectingActivity, which uploads a photo under the batch's uniqueNo (NetworkClient.upload)
	 * and hands it back; then 确定 returns the batch to the screen. Returns the batch's uniqueNo.
	 */
	@SuppressWarnings("unchecked")
	private static String attach(Activity screen, int materialsId) throws Exception {
		// Earlier started intents are dropped so the intent read below is the one this click
		// started.
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(materialsId).performClick();
		Intent toMaterials = shadowOf(screen).getNextStartedActivityForResult().intent;
		RyRyActivity materials = Robolectric.buildActivity(RyRyActivity.class, toMaterials).setup().get();
		// The same list the screen handed to RyRyActivity; rows whose getIsmore is non-null are
		// skipped, and every other row receives an upload.
		ArrayList<Limage> rows = (ArrayList<Limage>) toMaterials.getSerializableExtra("data");
		RecyclerView list = (RecyclerView) materials.findViewById(R.id.recylcerview);
		File photo = File.createTempFile("proof", ".jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getIsmore() == null) {
				// The row's view holder is created and bound by hand (view type 0), so the pick
				// button exists without the RecyclerView laying out its rows.
				RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
				list.getAdapter().bindViewHolder(row, i);
				row.itemView.findViewById(R.id.btnPickBySelect).performClick();
				Intent select = shadowOf(materials).getNextStartedActivityForResult().intent;
				// Uploads straight through NetworkClient under the uniqueNo and fileType that the
				// selecting screen's intent carries, so the server files the photo in that batch.
				String reply = new NetworkClient().upload(Collections.singletonList(photo),
						select.getStringExtra("uniqueNo"), select.getStringExtra("fileType"));
				// The reply must contain "000" in quotes; if it does not, the reply itself becomes
				// the failure message.
				assertTrue(reply, reply.contains("\"000\""));
				ArrayList<TImage> images = new ArrayList<>(Collections.singletonList(new TImage(photo.getPath())));
				// Returns result code 2 with the photo and the row index, the result RyRyActivity
				// accepts for that row.
				shadowOf(materials).receiveResult(select, 2, new Intent().putExtra("data", images).putExtra("position", i));
			}
		}
		materials.findViewById(R.id.btn_sure).performClick();
		// 确定 sets RyRyActivity's result, which is passed back to the screen against the intent
		// that opened it; the batch's uniqueNo is read from that result.
		Intent result = shadowOf(materials).getResultIntent();
		shadowOf(screen).receiveResult(toMaterials, shadowOf(materials).getResultCode(), result);
		return result.getStringExtra("uniqueNo");
	}

	/** Waits for the pledge and out its countdown, accepts it and waits until the screen has the server's answer. */
	private static void accept(BooleanSupplier answered) {
		waitFor("the pledge", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cheng_sure_btn) != null);
		AlertDialog pledge = ShadowAlertDialog.getLatestAlertDialog();
		// Advances the clock 11 seconds so the pledge's countdown is over and its accept button
		// responds.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		pledge.findViewById(R.id.cheng_sure_btn).performClick();
		// The caller decides what counts as done: an answer dialog, a finished screen for a
		// timeout, or a new stored draw with no dialog showing.
		waitFor("the reply", answered);
	}

	/** Accepts the pledge; returns the dialog with the server's answer. */
	private static AlertDialog accept() {
		// String.valueOf turns a missing title into "null", so the check stays false instead of
		// throwing; a title starting 提交 covers both success and failure.
		accept(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("提交"));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<JSONObject> draws() {
		return server.store().applications("draw", server.store().member(CHEN));
	}

	/** Checks the success answer; returns the stored application. */
	private static JSONObject stored(AlertDialog reply, String drawType, String drawReason, String uniqueNo) {
		assertEquals("提交成功", shadowOf(reply).getTitle().toString());
		// The newest stored draw is the last one, so each test compares against the application it
		// just filed.
		JSONObject draw = draws().get(draws().size() - 1);
		assertEquals(drawType, draw.getString("drawType"));
		assertEquals(drawReason, draw.getString("drawReason"));
		assertEquals(uniqueNo, draw.getString("uniqueNo"));
		assertEquals(CARD, draw.getString("traninAcct"));
		return draw;
	}

	private static JSONObject submit(Activity a, int submitId, String drawType, String drawReason, String uniqueNo) {
		a.findViewById(submitId).performClick();
		return stored(accept(), drawType, drawReason, uniqueNo);
	}

	@Test
	public void death() throws Exception {
		DeathActivity death = pick(menu(), 7, DeathActivity.class);
		// The death screen fills its first field with the logged-in member's ID number.
		assertEquals(CHEN, text(death, R.id.draw_death_ed101));
		fill(death, R.id.draw_death_ed202, CARD, R.id.draw_death_ed203, "陈志明", R.id.draw_death_ed204, CHEN,
				R.id.draw_death_ed205, "13806012345");
		death.findViewById(R.id.death_next_btn).performClick();
		// 下一步 checks the card with the server and reveals the approval section only when it
		// passes.
		waitFor("the card check", () -> death.findViewById(R.id.death_linear_shenpi).getVisibility() == View.VISIBLE);
		String uniqueNo = attach(death, R.id.draw_death_ed302);
		death.findViewById(R.id.draw_death_rl400).performClick();
		// The submit button first asks for confirmation; its positive button brings up the pledge.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog reply = accept();
		JSONObject draw = stored(reply, "6021", "43", uniqueNo);
		// The success message carries the serial number the server stored with the draw, and the
		// stored bank is the one shown for CARD.
		assertEquals("流水号是:" + draw.getString("serialNo"), shadowOf(reply).getMessage().toString());
		assertEquals("中国工商银行", draw.getString("traninBank"));
	}

	@Test
	public void buildingAHouse() throws Exception {
		BuildHousesActivity build = pick(menu(), 8, BuildHousesActivity.class);
		assertEquals("建造自住住房", text(build, R.id.draw_build_house_ed6));
		fill(build, R.id.draw_build_house_loan_ed31, "闽(2024)厦门市不动产权第0099999号", R.id.draw_build_house_loan_ed36, "300000");
		date(build, R.id.draw_build_house_loan_ed37, 2024, 3, 15);
		String uniqueNo = attach(build, R.id.draw_build_house_loan_ed44);
		JSONObject draw = submit(build, R.id.draw_build_house_rl500, "6017", "12", uniqueNo);
		assertEquals("300000", draw.getString("buildTotalPrice"));
		assertEquals("20240315", draw.getString("apprPassTime"));
		assertEquals(CHEN, draw.getString("cqIdNo"));
		// Switching the relation to 配偶 after filing changes the materials list the screen offers,
		// which now includes file type 19.
		choose(build, R.id.draw_build_house_loan_ed1, 1);                                       // 配偶 after the upload
		assertTrue(DrawScreens.fileTypes(build, R.id.draw_build_house_loan_ed44).contains("19"));
	}

	/** 翻建 and 大修 share the screen and the request; the build type shows which one, and is sent as its code. */
	private static void rebuild(int item, Class<? extends RenovatedHousingActivity> screen, String buildType, String code)
			throws Exception {
		// Items 9 and 10 open RenovatedHousingActivity or its subclass OverhaulHousingActivity;
		// both submit with type 6018 and reason 14.
		RenovatedHousingActivity house = pick(menu(), item, screen);
		assertEquals("翻建、大修自住住房", text(house, R.id.draw_rebuild_house_ed6));
		// The build type spinner is preselected by the screen the menu opened, not picked by the
		// test.
		assertEquals(buildType, ((Spinner) house.findViewById(R.id.draw_rebuild_house_loan_ed33)).getSelectedItem());
		fill(house, R.id.draw_rebuild_house_loan_ed32, "厦规建2024-0123", R.id.draw_rebuild_house_loan_ed36, "85000");
		date(house, R.id.draw_rebuild_house_loan_ed37, 2024, 5, 20);
		choose(house, R.id.draw_rebuild_house_loan_ed6, 1);                                     // 需要排危: 是
		String uniqueNo = attach(house, R.id.draw_rebuild_house_loan_ed44);
		JSONObject draw = submit(house, R.id.draw_rebuild_house_rl500, "6018", "14", uniqueNo);
		assertEquals("厦规建2024-0123", draw.getString("planLicenceNo"));
		// Position 1 of 需要排危 is stored as isUnsafeBuild 1, and houseType is stored as 0.
		assertEquals("1 0", draw.getString("isUnsafeBuild") + " " + draw.getString("houseType"));
		choose(house, R.id.draw_rebuild_house_loan_ed1, 1);                                     // 配偶 after the upload
		assertTrue(DrawScreens.fileTypes(house, R.id.draw_rebuild_house_loan_ed44).contains("19"));
		// The build type code is checked last, after the spouse materials check; 翻建 is sent as 2
		// and 大修 as 3.
		assertEquals(code, draw.getString("buildType"));
	}

	@Test
	public void renovatingAHouse() throws Exception {
		rebuild(9, RenovatedHousingActivity.class, "翻建", "2");
	}

	@Test
	public void overhaulingAHouse() throws Exception {
		rebuild(10, OverhaulHousingActivity.class, "大修", "3");
	}

	@Test
	public void majorDisease() throws Exception {
		MajorDiseasesActivity disease = pick(menu(), 11, MajorDiseasesActivity.class);
		assertEquals("重大疾病", text(disease, R.id.draw_money_add_elevator_ed6));
		// The first batch is uploaded before the relation changes; its uniqueNo is not used.
		attach(disease, R.id.draw_money_add_elevator_loan_ed44);
		// the relation changed after the upload: the next upload is a new batch with the spouse's proof
		choose(disease, R.id.draw_money_add_elevator_ed8, 1);
		String uniqueNo = attach(disease, R.id.draw_money_add_elevator_loan_ed44);
		// The server holds a file of type 19 in the second batch, and the draw filed with that
		// batch stores relation 1.
		assertTrue(server.store().uploads(uniqueNo).stream().anyMatch(f -> "19".equals(f.getString("fileType"))));
		assertEquals("1", submit(disease, R.id.draw_money_add_elevator_rl500, "6020", "18", uniqueNo).getString("relation"));
	}

	@Test
	public void settlingAbroad() throws Exception {
		ExitLiveActivity exit = pick(menu(), 15, ExitLiveActivity.class);
		assertEquals("出境定居", text(exit, R.id.draw_exit_live_ed6));
		// The card is shown with only its first and last four digits.
		assertEquals("6222***********4567", text(exit, R.id.draw_exit_live_loan_ed41));
		String uniqueNo = attach(exit, R.id.draw_exit_live_loan_ed44);
		// The stored amount 131826.53 is the one the server computed; the form sends no amount.
		assertEquals("131826.53", submit(exit, R.id.draw_exit_live_rl500, "6022", "33", uniqueNo).getString("drawAmt"));
	}

	@Test
	public void lossOfWorkAbility() throws Exception {
		LoseWorkforceActivity lose = pick(menu(), 16, LoseWorkforceActivity.class);
		assertEquals("完全丧失劳动能力", text(lose, R.id.draw_lose_ability_ed6));
		String uniqueNo = attach(lose, R.id.draw_lose_ability_loan_ed44);
		// closing confirmed, then taken back on the form: the account is not sent for closing
		choose(lose, R.id.draw_lose_ability_ed7, 1);
		// Picking position 1 raises a confirmation dialog, and confirming it is what makes the
		// later change back to 0 meaningful.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		choose(lose, R.id.draw_lose_ability_ed7, 0);
		assertEquals("0", submit(lose, R.id.draw_lose_ability_sure, "6006", "42", uniqueNo).getString("closeFlag"));
	}

	@Test
	public void subsistenceAllowance() {
		// Filed without materials: the screen's submit goes straight to the pledge.
		SubsistenceAllowancesActivity allowance = pick(menu(), 17, SubsistenceAllowancesActivity.class);
		assertEquals("享受城镇最低生活保障", text(allowance, R.id.draw_add_elevator_ed6));
		// closing confirmed, then taken back on the form: the account is not sent for closing
		choose(allowance, R.id.draw_add_elevator_ed7, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		choose(allowance, R.id.draw_add_elevator_ed7, 0);
		allowance.findViewById(R.id.draw_add_elevator_rl400).performClick();
		AlertDialog reply = accept();
		assertEquals("提交成功", shadowOf(reply).getTitle().toString());
		assertEquals("6005", draws().get(draws().size() - 1).getString("drawType"));
		assertEquals("0", draws().get(draws().size() - 1).getString("relation"));
		// With no other ID entered, the allowance holder's ID and name are the logged-in member's.
		assertEquals(CHEN, draws().get(draws().size() - 1).getString("dbIdNo"));
		assertEquals("陈志明", draws().get(draws().size() - 1).getString("dbName"));
		assertEquals("0", draws().get(draws().size() - 1).getString("closeFlag"));
		// a reply that comes after the member has left the screen shows no dialog
		SubsistenceAllowancesActivity left = Robolectric.buildActivity(SubsistenceAllowancesActivity.class, allowance.getIntent()).setup().get();
		left.findViewById(R.id.draw_add_elevator_rl400).performClick();
		// Finishing before the reply arrives: the draw is still stored, but no answer dialog
		// appears.
		left.finish();
		int filed = draws().size();
		// Waits for one more stored draw, and requires that the latest dialog is no longer showing
		// at that point.
		accept(() -> draws().size() > filed && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lowIncomePropertyFees() throws Exception {
		DrawLowIncomeAct low = pick(menu(), 18, DrawLowIncomeAct.class);
		// Relation and house type at position 1; the owner name field then shows the masked name.
		choose(low, R.id.draw_low_income_relation, 1);
		choose(low, R.id.draw_low_income_houseType, 1);
		assertEquals("陈*明", text(low, R.id.draw_low_income_cqName));
		fill(low, R.id.draw_low_income_houseContractNo, "厦国房证第202200318号");                    // a house of 5005's list
		String uniqueNo = attach(low, R.id.draw_low_income_chooseImage);
		JSONObject draw = submit(low, R.id.draw_low_income_rl500, "6004", "38", uniqueNo);
		assertEquals(CHEN, draw.getString("cqIdNo"));
		// House type position 1 is sent as houseType 0.
		assertEquals("0", draw.getString("houseType"));
	}

	@Test
	public void naturalDisaster() throws Exception {
		NaturalDisasterActivity disaster = pick(menu(), 19, NaturalDisasterActivity.class);
		assertEquals("遭受自然灾害", text(disaster, R.id.draw_nature_disaster_ed6));
		choose(disaster, R.id.draw_nature_disaster_relation, 1);
		String uniqueNo = attach(disaster, R.id.draw_nature_disaster_loan_draw_cai_liao);
		// Relation position 1 on this screen is stored as relation 0.
		assertEquals("0", submit(disaster, R.id.draw_nature_disaster_sure_relatives, "6007", "36", uniqueNo).getString("relation"));
		choose(disaster, R.id.draw_nature_disaster_relation, 1);                                // 配偶 after the upload
		assertTrue(DrawScreens.fileTypes(disaster, R.id.draw_nature_disaster_loan_draw_cai_liao).contains("19"));
	}

	@Test
	public void missingFieldsAreRefusedByTheScreens() {
		// The draw count before any attempt; every refusal below is made by a screen, so the count
		// must not change.
		int before = draws().size();
		IndividualExtractionActivity menu = menu();
		BuildHousesActivity build = pick(menu, 8, BuildHousesActivity.class);
		build.findViewById(R.id.draw_build_house_rl500).performClick();
		assertEquals("控制房屋权证号、规划许可号 两个必须输入一个!", ShadowToast.getTextOfLatestToast());
		fill(build, R.id.draw_build_house_loan_ed31, "闽(2024)厦门市不动产权第0099999号");
		build.findViewById(R.id.draw_build_house_rl500).performClick();
		assertEquals("工程金额不能为空!", ShadowToast.getTextOfLatestToast());
		fill(build, R.id.draw_build_house_loan_ed36, "300000");
		date(build, R.id.draw_build_house_loan_ed37, 2024, 3, 15);
		build.findViewById(R.id.draw_build_house_rl500).performClick();
		// Build fields are checked in order: certificate or plan number, then amount, then
		// materials.
		assertEquals("请选择提交材料", ShadowToast.getTextOfLatestToast());

		DeathActivity death = pick(menu, 7, DeathActivity.class);
		fill(death, R.id.draw_death_ed202, CARD, R.id.draw_death_ed203, "陈志明", R.id.draw_death_ed204, "350203198805120032");
		death.findViewById(R.id.death_next_btn).performClick();
		// An ID number that does not match the member shows the card error at once, and the
		// approval section stays hidden.
		assertEquals(View.VISIBLE, death.findViewById(R.id.draw_death_show_person_card_error).getVisibility());
		assertEquals(View.GONE, death.findViewById(R.id.death_linear_shenpi).getVisibility());

		SubsistenceAllowancesActivity allowance = pick(menu, 17, SubsistenceAllowancesActivity.class);
		// Choosing another holder without entering that holder's ID number is refused.
		choose(allowance, R.id.draw_add_elevator_loan_ed1, 1);
		allowance.findViewById(R.id.draw_add_elevator_rl400).performClick();
		assertEquals("请输入低保职工身份证号", ShadowToast.getTextOfLatestToast());
		pick(menu, 18, DrawLowIncomeAct.class).findViewById(R.id.draw_low_income_rl500).performClick();
		assertEquals("请先选择与产权人或承租人关系!", ShadowToast.getTextOfLatestToast());
		pick(menu, 19, NaturalDisasterActivity.class).findViewById(R.id.draw_nature_disaster_loan_draw_cai_liao).performClick();
		assertEquals("请选择与遭遇自然灾害或突发事件当事人关系!", ShadowToast.getTextOfLatestToast());
		// Clears the toasts so the exit-live check cannot pass on the identical 请选择提交材料 toast left
		// by the build screen.
		ShadowToast.reset();
		pick(menu, 15, ExitLiveActivity.class).findViewById(R.id.draw_exit_live_rl500).performClick();
		assertEquals("请选择提交材料", ShadowToast.getTextOfLatestToast());
		assertEquals(before, draws().size());
	}

	@Test
	public void theServersChecksAreShown() throws Exception {
		IndividualExtractionActivity menu = menu();
		DeathActivity death = pick(menu, 7, DeathActivity.class);
		fill(death, R.id.draw_death_ed202, "6222021902009999999", R.id.draw_death_ed203, "陈志明", R.id.draw_death_ed204, CHEN,
				R.id.draw_death_ed205, "13806012345");
		death.findViewById(R.id.death_next_btn).performClick();
		waitFor("the card check", () -> "提示".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("转入账号有误,请输入本公积金联名卡绑定的账号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		DrawLowIncomeAct owned = pick(menu, 18, DrawLowIncomeAct.class);
		choose(owned, R.id.draw_low_income_relation, 2);
		choose(owned, R.id.draw_low_income_houseType, 1);
		fill(owned, R.id.draw_low_income_houseContractNo, "XM2023HT0456789", R.id.draw_low_income_cqIdNo, "350211198512150018",
				R.id.draw_low_income_cqName, "王建国");
		attach(owned, R.id.draw_low_income_chooseImage);
		owned.findViewById(R.id.draw_low_income_rl500).performClick();
		waitFor("5005", () -> "无对应房产信息!".equals(ShadowToast.getTextOfLatestToast()));
		// After the house lookup fails, the screen empties the contract number field.
		assertEquals("", text(owned, R.id.draw_low_income_houseContractNo));

		DrawLowIncomeAct rented = pick(menu, 18, DrawLowIncomeAct.class);
		choose(rented, R.id.draw_low_income_relation, 2);
		choose(rented, R.id.draw_low_income_houseType, 2);
		fill(rented, R.id.draw_low_income_houseGuarNo, "XMBZ2024-0088", R.id.draw_low_income_czIdNo, "350211198512150018",
				R.id.draw_low_income_czName, "王建国");
		String uniqueNo = attach(rented, R.id.draw_low_income_chooseImage);
		rented.findViewById(R.id.draw_low_income_rl500).performClick();
		waitFor("5006", () -> "提取人与产权人非配偶关系！".equals(ShadowToast.getTextOfLatestToast()));
		// With the renter's ID changed to LIN, the same materials batch is submitted and the
		// stored czIdNo is LIN's.
		fill(rented, R.id.draw_low_income_czIdNo, "350206199008230047", R.id.draw_low_income_czName, "林晓燕");
		assertEquals("350206199008230047", submit(rented, R.id.draw_low_income_rl500, "6004", "38", uniqueNo).getString("czIdNo"));

		int before = draws().size();
		BuildHousesActivity build = pick(menu, 8, BuildHousesActivity.class);
		choose(build, R.id.draw_build_house_loan_ed1, 1);
		fill(build, R.id.draw_build_house_loan_ed2, "350211198512150018", R.id.draw_build_house_loan_ed3, "王建国",
				R.id.draw_build_house_loan_ed32, "厦规建2024-0456", R.id.draw_build_house_loan_ed36, "120000");
		date(build, R.id.draw_build_house_loan_ed37, 2024, 6, 1);
		attach(build, R.id.draw_build_house_loan_ed44);
		build.findViewById(R.id.draw_build_house_rl500).performClick();
		AlertDialog reply = accept();
		// The build check is refused only after the pledge, in the answer dialog, and no draw is
		// stored.
		assertEquals("提交失败", shadowOf(reply).getTitle().toString());
		assertEquals("原因:提取人与产权人非配偶关系", shadowOf(reply).getMessage().toString());
		assertEquals(before, draws().size());
	}

	@Test
	public void aTimedOutSessionGoesBackToLogIn() throws Exception {
		ExitLiveActivity exit = pick(menu(), 15, ExitLiveActivity.class);
		attach(exit, R.id.draw_exit_live_loan_ed44);
		// An id the server does not know; the submission times out only after the pledge has been
		// accepted.
		prefs().putString("sessionId", "timed-out");
		exit.findViewById(R.id.draw_exit_live_rl500).performClick();
		// Done when the screen finishes; it shows the timeout toast and opens LoginActivity.
		accept(exit::isFinishing);
		assertEquals("操作超时,请重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
	}
}
