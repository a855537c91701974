/*
 * Robolectric tests of the rent-payment agreement: signing, finding, changing and stopping it
 * through the RentActivity menu list. The list positions are 0 sign, 1 change, 2 stop and 3 find.
 * Each test gets a freshly started server, so the only agreements are the ones the test signs or
 * seeds with agreement. That helper writes straight into the server store with a chosen
 * signStatus; 1 shows as 正常签约 and 2 as 签约终止. terms fills the form, submit presses the button and
 * returns the server's answer, and agreements reads back what was stored for CHEN.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.RentActivity;
import com.zentadex.xmgjj.view.RentChangeActivity;
import com.zentadex.xmgjj.view.RentContractActivity;
import com.zentadex.xmgjj.view.RentFindActivity;
import com.zentadex.xmgjj.view.RentStopActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rent-payment agreement signed, found, changed and stopped through the rent menu's screens. */
public class RentAgreementTest extends AppTestBase {

	/**
	 * LIN is used as the spouse's id number in the agreement terms.
	 */
	private static final String CHEN = "350203198805120031", LIN = "350206199008230047";

	/**
	 * Each test starts with no agreement on the server. Spinners tell their listener of a selection after layout,
	 * as on a device (the house-type listener reselects within its own call, which Robolectric's default would nest).
	 */
	@Before
	public void setUp() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		stopServer();
		startServer();
		DrawScreens.start(CHEN, "abc12345");
	}

	@After
	public void tearDown() {
		// Cleared so that later test classes get Robolectric's default spinner selection again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Taps an item of the rent menu (as PersonalActivity opens it) and opens the screen it starts. */
	private static <T extends Activity> T fromMenu(Class<T> screen, int position) {
		// setup() takes the menu through create, start and resume before its list is tapped.
		RentActivity menu = Robolectric.buildActivity(RentActivity.class).setup().get();
		((ListView) menu.findViewById(R.id.individual_extraction_lv)).performItemClick(null, position, position);
		return DrawScreens.open(screen, shadowOf(menu).getNextStartedActivity());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the agreement's terms; the mobile field keeps the focus (Robolectric reports it only when told). */
	private static void terms(Activity a, String rent, int marriage, String mateName, String mateIdNo, String mobile) {
		DrawScreens.type(a, R.id.draw_pay_house_money_ed45, rent);
		DrawScreens.pick((Spinner) a.findViewById(R.id.draw_big_repair_loan_ed2), marriage);
		DrawScreens.type(a, R.id.draw_pay_house_money_ed47, mateName);
		DrawScreens.type(a, R.id.draw_pay_house_money_ed48, mateIdNo);
		DrawScreens.type(a, R.id.draw_pay_house_money_ed49, mobile);
		// Without this, Robolectric reports no focused view for the screen.
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.draw_pay_house_money_ed49));
	}

	/** Taps the screen's button (confirming the stop prompt when asked), accepts the commitment; returns the reply. */
	private static String submit(Activity a) {
		// tv500 is the submit button on every rent screen.
		a.findViewById(R.id.draw_pay_house_money_tv500).performClick();
		if (a instanceof RentStopActivity) {
			// Only the stop screen asks for confirmation before sending.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitFor("the commitment", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The commitment dialog is told apart from a progress dialog by its cheng_sure_btn. It
			// appears only after the server answers, hence the polling.
			return d != null && d.isShowing() && d.findViewById(R.id.cheng_sure_btn) != null;
		});
		DrawScreens.accept();
		return DrawScreens.reply();
	}

	private static List<JSONObject> agreements() {
		// Every rent application stored for CHEN's member record, in the store's order.
		return server.store().applications("rent", server.store().member(CHEN));
	}

	/** An agreement already on record: public rental housing at 1800.00 a month, unmarried. */
	private static String agreement(String signStatus) {
		// houseType 2 shows as 公共租赁住房 and marrayStatus 10 as unmarried.
		JSONObject a = JSON.parseObject("{'custAcct':'0101234567','houseType':'2','mthAmt':'1800.00','marrayStatus':'10',"
				+ "'mobile':'13806012345','signDate':'20250601','signStatus':'" + signStatus + "'}");
		return server.store().apply("rent", server.store().member(CHEN), a).getString("serialNo");
	}

	@Test
	public void signingAndFindingTheAgreement() {
		RentContractActivity sign = fromMenu(RentContractActivity.class, 0);
		// Position 1 of the house-type spinner stores houseType 1, shown by the find screen as
		// 商品住房.
		DrawScreens.pick((Spinner) sign.findViewById(R.id.draw_big_repair_loan_ed1), 1);
		terms(sign, "2500", 1, "林晓燕", LIN, "13806012345");
		// The rent field shows the typed 2500 grouped as 2,500, yet the stored mthAmt is the plain
		// 2500.
		assertEquals("2,500", text(sign, R.id.draw_pay_house_money_ed45));
		String reply = submit(sign);
		JSONObject a = agreements().get(0);
		assertEquals("提交成功  签约成功！协议编号：" + a.getString("serialNo"), reply);
		assertEquals("1 2500 20 " + LIN, a.getString("houseType") + " " + a.getString("mthAmt") + " "
				+ a.getString("marrayStatus") + " " + a.getString("mateIdNo"));
		RentFindActivity find = fromMenu(RentFindActivity.class, 3);
		// The find screen loads the agreement asynchronously, so the test waits for the serial
		// field to fill.
		waitFor("the agreement", () -> !text(find, R.id.draw_pay_house_money_ed88).isEmpty());
		assertEquals(a.getString("serialNo"), text(find, R.id.draw_pay_house_money_ed88));
		assertEquals("正常签约", text(find, R.id.draw_pay_house_money_ed89));
		assertEquals("商品住房 2,500.00 已婚 林晓燕", text(find, R.id.draw_big_repair_loan_ed1) + " "
				+ text(find, R.id.draw_pay_house_money_ed45) + " " + text(find, R.id.draw_big_repair_loan_ed2) + " "
				+ text(find, R.id.draw_pay_house_money_ed47));
	}

	@Test
	public void changingTheAgreement() {
		String serial = agreement("1");
		RentChangeActivity change = fromMenu(RentChangeActivity.class, 1);
		waitFor("the agreement", () -> serial.equals(text(change, R.id.draw_pay_house_money_ed88)));
		assertEquals("公共租赁住房 2025年06月01日", text(change, R.id.draw_big_repair_loan_ed1) + " " + text(change, R.id.draw_pay_house_money_ed90));
		// The stored mthAmt 1800.00 is shown as 1,800.00.
		assertEquals("1,800.00", text(change, R.id.draw_pay_house_money_ed45));
		terms(change, "2000", 1, "林晓燕", LIN, "13906012345");
		assertEquals("提交成功 变更成功！", submit(change));
		JSONObject a = agreements().get(0);
		assertEquals("2000 20 林晓燕 13906012345", a.getString("mthAmt") + " " + a.getString("marrayStatus") + " "
				+ a.getString("mateName") + " " + a.getString("mobile"));
	}

	@Test
	public void stoppingTheAgreement() {
		String serial = agreement("1");
		RentStopActivity stop = fromMenu(RentStopActivity.class, 2);
		waitFor("the agreement", () -> serial.equals(text(stop, R.id.draw_pay_house_money_ed88)));
		assertEquals("1,800.00", text(stop, R.id.draw_pay_house_money_ed45));
		assertEquals("提交成功 终止成功！", submit(stop));
		// Stopping sets signStatus to 2 on the same record rather than adding one.
		assertEquals("2", agreements().get(0).getString("signStatus"));
		RentFindActivity find = fromMenu(RentFindActivity.class, 3);
		waitFor("the agreement", () -> "签约终止".equals(text(find, R.id.draw_pay_house_money_ed89)));
	}

	@Test
	public void missingOrStoppedAgreementIsToldAndNotChanged() {
		// create() alone starts the query with its progress dialog.
		RentFindActivity left = Robolectric.buildActivity(RentFindActivity.class).create().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The screen is finished before the answer arrives.
		left.finish();                                   // the answer comes after the member has left: no dialog
		waitFor("the answer", () -> !progress.isShowing());
		// Afterwards the latest dialog is still the progress one, so the late answer opened no
		// dialog.
		assertEquals(progress, ShadowDialog.getLatestDialog());
		fromMenu(RentFindActivity.class, 3);
		assertEquals("提交成功 未查询到账户有效签约信息！", DrawScreens.reply());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A stopped agreement makes both change and stop refuse, and its status stays 2.
		agreement("2");
		fromMenu(RentChangeActivity.class, 1);
		assertEquals("提交成功 您的协议已终止，无法办理该业务！", DrawScreens.reply());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		fromMenu(RentStopActivity.class, 2);
		assertEquals("提交成功 您的协议已终止，无法办理该业务！", DrawScreens.reply());
		assertEquals("2", agreements().get(0).getString("signStatus"));
	}

	@Test
	public void wrongTermsAreRefusedByTheScreen() {
		RentContractActivity sign = fromMenu(RentContractActivity.class, 0);
		DrawScreens.pick((Spinner) sign.findViewById(R.id.draw_big_repair_loan_ed1), 2);
		// Each row holds rent, spouse name, spouse id and the expected toast. Each row fixes the
		// previous row's fault, so the next check is reached. The mobile is always 10 digits,
		// which only the last row gets far enough to be refused for.
		String[][] cases = {{"", "", "", "月租金不可为空，请确认输入！"}, {"1500", "", "", "配偶姓名不可为空，请确认输入！"},
				{"1500", "林晓燕", "35020619900823004", "配偶身份证号格式错误！"}, {"1500", "林晓燕", LIN, "手机号格式错误！"}};
		for (String[] c : cases) {
			terms(sign, c[0], 1, c[1], c[2], "1380601234");
			sign.findViewById(R.id.draw_pay_house_money_tv500).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts stored an agreement.
		assertTrue(agreements().isEmpty());
	}

	@Test
	public void serverRefusesAMissingHouseTypeAnUnrecordedSpouseOrASecondAgreement() {
		RentContractActivity sign = fromMenu(RentContractActivity.class, 0);
		// No house type is picked; the screen lets this through and the server refuses it.
		terms(sign, "1500", 0, "", "", "13806012345");
		assertEquals("提交失败 原因:住房类型不能为空", submit(sign));
		sign = fromMenu(RentContractActivity.class, 0);
		DrawScreens.pick((Spinner) sign.findViewById(R.id.draw_big_repair_loan_ed1), 1);
		// Spouse details that do not match the server's marriage record are refused.
		terms(sign, "1500", 1, "陈建华", "350203195803150014", "13806012345");
		assertEquals("提交失败 原因:配偶信息与婚姻登记信息不符", submit(sign));
		assertTrue(agreements().isEmpty());
		agreement("1");
		sign = fromMenu(RentContractActivity.class, 0);
		DrawScreens.pick((Spinner) sign.findViewById(R.id.draw_big_repair_loan_ed1), 1);
		terms(sign, "1500", 0, "", "", "13806012345");
		// With an agreement already on record a second signing is refused, and the count stays at
		// 1.
		assertEquals("提交失败 原因:您已签订委托支付房租协议,请勿重复签约", submit(sign));
		assertEquals(1, agreements().size());
	}

	@Test
	public void staleSessionSendsBackToLogIn() {
		prefs().putString("sessionId", "stale");
		RentFindActivity find = fromMenu(RentFindActivity.class, 3);
		// With a stale session the find screen finishes itself and starts LoginActivity.
		waitFor("the query", find::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}
}
