/*
 * Robolectric tests that walk the member identified by CHEN through the house-purchase withdrawal
 * screens and check what the server stored. choose drives the house picker and hands back the
 * Intent of the screen it would start; each test opens that screen with open, fills it, submits,
 * confirms with accept and reads the answer with reply. The stored result is then read back
 * through lastDraw or draws for CHEN. The refusal tests count draws before and after, so a refused
 * input is shown to leave nothing stored. The direct PurchaseActivity is opened with an empty
 * Intent instead of going through the picker.
 */
package com.zentadex.xmgjj;

import static com.zentadex.xmgjj.DrawScreens.accept;
import static com.zentadex.xmgjj.DrawScreens.attach;
import static com.zentadex.xmgjj.DrawScreens.draws;
import static com.zentadex.xmgjj.DrawScreens.fileTypes;
import static com.zentadex.xmgjj.DrawScreens.fromMenu;
import static com.zentadex.xmgjj.DrawScreens.lastDraw;
import static com.zentadex.xmgjj.DrawScreens.open;
import static com.zentadex.xmgjj.DrawScreens.pick;
import static com.zentadex.xmgjj.DrawScreens.reply;
import static com.zentadex.xmgjj.DrawScreens.start;
import static com.zentadex.xmgjj.DrawScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.LevyHouseActivity;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.PurchaseActivity;
import com.zentadex.xmgjj.view.PurchaseGuaranteeActivity;
import com.zentadex.xmgjj.view.PurchaseGuaranteeFirstActivity;
import com.zentadex.xmgjj.view.PurchaseHouseThisCityActivity;
import com.zentadex.xmgjj.view.PurchaseOthersHouseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals for buying a house, from the withdrawal menu's 购买自住住房提取 through the house picker. */
public class PurchaseDrawTest extends AppTestBase {

	/**
	 * Member id passed to start and used as the key for reading back stored draws with lastDraw
	 * and draws.
	 */
	private static final String CHEN = "350203198805120031";

	/** The house picker: chooses the zone and the type (positions in its lists) and returns the screen it opens. */
	private static Intent choose(int zone, int type) {
		// Opened with the Intent that fromMenu(1) builds, so the picker starts as it would from
		// the menu item.
		PurchaseGuaranteeFirstActivity first = open(PurchaseGuaranteeFirstActivity.class, fromMenu(1));
		// Each pair is a title view id and a list position. Zone must come before type, because
		// tapping the type title with no zone chosen only toasts 请先选择房屋所属地区, as
		// screensRefuseIncompleteInput shows.
		for (int[] c : new int[][] {{R.id.zone_title, zone}, {R.id.type_title, type}}) {
			first.findViewById(c[0]).performClick();
			// The tap on a title shows its picker dialog, so the latest dialog is that picker only
			// if it is read right after the click.
			Dialog picker = ShadowDialog.getLatestDialog();
			pick((Spinner) picker.findViewById(R.id.title_spinner), c[1]);
			picker.findViewById(R.id.title_sure_btn).performClick();
		}
		first.findViewById(R.id.drawguarantee_first_next_btn).performClick();
		// The Intent is returned without being started, so each caller opens it with the screen
		// class it expects.
		return shadowOf(first).getNextStartedActivity();
	}

	@Test
	public void thisCityHouseByContractNumber() {
		start(CHEN, "abc12345");
		Intent next = choose(0, 0);
		// Zone 0 and type 0 send the type extra 商品房 to PurchaseHouseThisCityActivity.
		assertEquals("商品房", next.getStringExtra("type"));
		PurchaseHouseThisCityActivity screen = open(PurchaseHouseThisCityActivity.class, next);
		// radio2 selects entry by contract number. The number is typed into the field that radio
		// enables.
		screen.findViewById(R.id.draw_purchase_city_radio2).performClick();
		type(screen, R.id.draw_purchase_city_contract_num, "XM2025-0814");
		screen.findViewById(R.id.draw_purchase_this_next).performClick();
		// corrected after 下一步: the request takes the number as it stands now
		type(screen, R.id.draw_purchase_city_contract_num, "XM2025-0815");
		screen.findViewById(R.id.draw_purchase_this_city_rl400).performClick();
		accept();
		String shown = reply();
		JSONObject draw = lastDraw(CHEN);
		// The success text carries the serial number the server assigned, so it is compared with
		// the stored draw's serialNo rather than a fixed value.
		assertEquals("提交成功 流水号是:" + draw.getString("serialNo"), shown);
		assertEquals("6002", draw.getString("drawType"));
		assertEquals("XM2025-0815", draw.getString("houseNo"));
		// With radio2 chosen, the stored houseNoType is 0.
		assertEquals("0", draw.getString("houseNoType"));
	}

	@Test
	public void otherCityHouseWithMaterials() throws Exception {
		start(CHEN, "abc12345");
		// Zone 1 with type 0 opens the other-city screen rather than the this-city one.
		PurchaseOthersHouseActivity screen = open(PurchaseOthersHouseActivity.class, choose(1, 0));
		pick((Spinner) screen.findViewById(R.id.draw_pauchase_others_ed203), 1);
		// attach returns the uniqueNo of the uploaded material, and the submission must carry that
		// same value.
		String uniqueNo = attach(screen, R.id.draw_pauchase_others_ed304);
		screen.findViewById(R.id.draw_pauchase_others_rl400).performClick();
		accept();
		assertTrue(reply().startsWith("提交成功 流水号是:"));
		JSONObject draw = lastDraw(CHEN);
		assertEquals("6025", draw.getString("drawType"));
		assertEquals(uniqueNo, draw.getString("uniqueNo"));
		assertEquals("1", draw.getString("houseBuildPlace"));
		assertEquals("0", draw.getString("isHouseWarrant"));
		// Changing the relation after the upload must add file type 19 to the material field's
		// required types.
		pick((Spinner) screen.findViewById(R.id.draw_pauchase_others_ed201), 1);                // 配偶 after the upload
		assertTrue(fileTypes(screen, R.id.draw_pauchase_others_ed304).contains("19"));
	}

	@Test
	public void guaranteedHousingWithMaterials() throws Exception {
		start(CHEN, "abc12345");
		// Type 4 in zone 0 opens the guarantee screen, which shows its purpose already filled in.
		PurchaseGuaranteeActivity screen = open(PurchaseGuaranteeActivity.class, choose(0, 4));
		assertEquals("购买自住住房", ((TextView) screen.findViewById(R.id.draw_purchase_guarantee_ed106)).getText().toString());
		attach(screen, R.id.draw_purchase_guarantee_ed305);
		screen.findViewById(R.id.draw_purchase_guarantee_rl400).performClick();
		accept();
		assertTrue(reply().startsWith("提交成功"));
		JSONObject draw = lastDraw(CHEN);
		assertEquals("6023", draw.getString("drawType"));
		assertEquals("0", draw.getString("relation"));
		assertEquals("102", draw.getString("traninBankCode"));
		pick((Spinner) screen.findViewById(R.id.draw_purchase_guarantee_ed201), 1);             // 配偶 after the upload
		assertTrue(fileTypes(screen, R.id.draw_purchase_guarantee_ed305).contains("19"));
	}

	@Test
	public void leviedHouseForTheSpouse() throws Exception {
		start(CHEN, "abc12345");
		// Zone 1, type 2 opens the levied-house screen; position 1 of ed201 gives relation 1 in
		// the stored draw.
		LevyHouseActivity screen = open(LevyHouseActivity.class, choose(1, 2));
		pick((Spinner) screen.findViewById(R.id.draw_levy_house_ed201), 1);
		attach(screen, R.id.draw_levy_house_ed305);
		screen.findViewById(R.id.draw_levy_house_rl400).performClick();
		accept();
		assertTrue(reply().startsWith("提交成功"));
		JSONObject draw = lastDraw(CHEN);
		assertEquals("6024", draw.getString("drawType"));
		assertEquals("1", draw.getString("relation"));
		pick((Spinner) screen.findViewById(R.id.draw_levy_house_ed201), 0);                    // 自己 after the upload
		// Going back to position 0 drops file type 19 from the required materials again.
		assertFalse(fileTypes(screen, R.id.draw_levy_house_ed305).contains("19"));
	}

	@Test
	public void directPurchaseScreenSubmitsAndShowsTheAnswer() {
		start(CHEN, "abc12345");
		// Opened directly with an empty Intent, without the picker.
		PurchaseActivity screen = open(PurchaseActivity.class, new Intent());
		pick((Spinner) screen.findViewById(R.id.purchase_loan_ed1), 1);
		type(screen, R.id.purchase_loan_ed2, "350206199008230047");
		type(screen, R.id.purchase_loan_ed3, "厦国土房证第1024号");
		screen.findViewById(R.id.purchase_tv400).performClick();
		// The answer arrives asynchronously as a toast, so the test polls for it before reading
		// the stored draw.
		waitFor("the toast", () -> "交易成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject draw = lastDraw(CHEN);
		assertEquals("6002", draw.getString("drawType"));
		assertEquals("1", draw.getString("relation"));
	}

	@Test
	public void screensRefuseIncompleteInput() throws Exception {
		start(CHEN, "abc12345");
		// Stored draw count taken first; every refusal below must leave it unchanged.
		int stored = draws(CHEN).size();
		PurchaseGuaranteeFirstActivity first = open(PurchaseGuaranteeFirstActivity.class, fromMenu(1));
		first.findViewById(R.id.type_title).performClick();
		assertEquals("请先选择房屋所属地区", ShadowToast.getTextOfLatestToast());
		// With neither zone nor type chosen, the next button refuses with its own message.
		first.findViewById(R.id.drawguarantee_first_next_btn).performClick();
		assertEquals("请先选择地区或房屋类型", ShadowToast.getTextOfLatestToast());

		PurchaseHouseThisCityActivity city = open(PurchaseHouseThisCityActivity.class, choose(0, 1));
		// Next is refused until one of the number radios is chosen and a number entered.
		city.findViewById(R.id.draw_purchase_this_next).performClick();
		assertEquals("请选择并输入对应的号码", ShadowToast.getTextOfLatestToast());
		pick((Spinner) city.findViewById(R.id.draw_purchase_this_city_ed201), 1);
		type(city, R.id.draw_purchase_this_city_ed202, "350206199008230048");
		city.findViewById(R.id.draw_purchase_city_radio3).performClick();
		city.findViewById(R.id.draw_purchase_this_next).performClick();
		// A spouse id the screen rejects brings up the is_idcard marker as well as the toast.
		assertEquals("请检查输入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, city.findViewById(R.id.draw_purchase_this_city_is_idcard).getVisibility());
		type(city, R.id.draw_purchase_this_city_ed202, "350206199008230047");
		city.findViewById(R.id.draw_purchase_this_next).performClick();
		// The corrected id clears that check, but the screen still refuses with a different toast
		// and keeps the shenpi section hidden.
		assertEquals("请检查输入!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, city.findViewById(R.id.draw_purchase_this_shenpi).getVisibility());

		PurchaseGuaranteeActivity guarantee = open(PurchaseGuaranteeActivity.class, choose(0, 2));
		guarantee.findViewById(R.id.draw_purchase_guarantee_rl400).performClick();
		// Submitting with no material attached is refused before anything is sent.
		assertEquals("请选择提交材料", ShadowToast.getTextOfLatestToast());
		attach(guarantee, R.id.draw_purchase_guarantee_ed305);
		pick((Spinner) guarantee.findViewById(R.id.draw_purchase_guarantee_ed201), 1);
		guarantee.findViewById(R.id.draw_purchase_guarantee_rl400).performClick();
		// Changing the relation after attaching makes the screen refuse until the relation is
		// restored or the material sent again.
		assertEquals("与材料相关的条件已经被修改，请复原或重新提交材料！", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, draws(CHEN).size());
	}

	@Test
	public void memberWithoutLinkCardIsAskedToBindOne() {
		// A second member whose submission is stopped with a request to bind a link card.
		start("350211198512150018", "123456");
		PurchaseHouseThisCityActivity city = open(PurchaseHouseThisCityActivity.class, choose(0, 0));
		city.findViewById(R.id.draw_purchase_city_radio2).performClick();
		type(city, R.id.draw_purchase_city_contract_num, "XM2025-0815");
		city.findViewById(R.id.draw_purchase_this_next).performClick();
		city.findViewById(R.id.draw_purchase_this_city_rl400).performClick();
		assertEquals("请先绑定联名卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverRefusalsAndTimeoutAreShown() {
		start(CHEN, "abc12345");
		int stored = draws(CHEN).size();
		PurchaseActivity screen = open(PurchaseActivity.class, new Intent());
		// An empty submission reaches the server, which answers with its own refusal.
		screen.findViewById(R.id.purchase_tv400).performClick();
		waitFor("the refusal", () -> "房屋证件号码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		pick((Spinner) screen.findViewById(R.id.purchase_loan_ed1), 1);
		// The other member's id is entered where the spouse id goes, which the server refuses.
		type(screen, R.id.purchase_loan_ed2, "350211198512150018");
		type(screen, R.id.purchase_loan_ed3, "厦国土房证第1024号");
		screen.findViewById(R.id.purchase_tv400).performClick();
		waitFor("the refusal", () -> "该证件号码不是职工配偶".equals(ShadowToast.getTextOfLatestToast()));

		LevyHouseActivity levy = open(LevyHouseActivity.class, choose(0, 7));
		levy.findViewById(R.id.draw_levy_house_ed305).performClick();
		Intent ryry = shadowOf(levy).getNextStartedActivity();
		// Feeds back result code 1 with a uniqueNo for which nothing was uploaded, so the server
		// refuses the submission.
		shadowOf(levy).receiveResult(ryry, 1, new Intent().putExtra("uniqueNo", "NOTHING-UPLOADED"));
		levy.findViewById(R.id.draw_levy_house_rl400).performClick();
		accept();
		assertEquals("提交失败 原因:未收到证明材料,请先上传", reply());

		// Replacing the stored sessionId makes the next request on the still-open screen time out.
		// That sends the member to LoginActivity.
		prefs().putString("sessionId", "stale");
		screen.findViewById(R.id.purchase_tv400).performClick();
		waitFor("the time-out", () -> ShadowToast.showedToast("操作超时,请重新登录!"));
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(stored, draws(CHEN).size());
	}
}
