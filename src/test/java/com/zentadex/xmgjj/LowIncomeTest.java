/*
 * Drives the low-income interest subsidy screens under Robolectric against the test server, and
 * checks toasts, dialog texts and the application the server store ends up holding. The helpers
 * reach screens the way the app does: through the loan menu, by building the staff entry screen
 * directly, or by building the next activity from the intent the current one started. The family
 * screen's result is parcelled and fed back with receiveResult, so the caller gets a rebuilt
 * Intent as it would between real activities. NAME_ASCENDING keeps test a before test b, because
 * the application b saves would change the "nothing found" replies that a expects.
 */
package com.zentadex.xmgjj;

import static com.zentadex.xmgjj.LoanCalcTest.next;
import static com.zentadex.xmgjj.LoanCalcTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.neishen.LoanIncomeFamily;
import com.zentadex.xmgjj.neishen.LoanIncomeUpdate;
import com.zentadex.xmgjj.neishen.LoanIncomeWh;
import com.zentadex.xmgjj.neishen.LowIncomeAdd;
import com.zentadex.xmgjj.neishen.LowIncomeUpdateSigle;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.TextIdCard;
import com.zentadex.xmgjj.view.AddFamilyActivity;
import com.zentadex.xmgjj.view.LoanActiivty;
import com.zentadex.xmgjj.view.LowIncomeApply;
import com.zentadex.xmgjj.view.LowIncomeFind;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The low-income interest subsidy. The staff enter an application with the spouse (1060, 2612, 1061, 1062),
 * the member finds it in the subsidy menu and completes it with materials (7025, 7028), the staff find it among
 * the saved ones (1058, 1059), keep a new income and submit it (1062, 1063), the member looks it up (7025). The
 * refusals run first, while nothing is stored.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LowIncomeTest extends AppTestBase {

	/**
	 * CHEN is the logged-in member and borrower throughout, LIN is typed as the spouse, and WANG
	 * is a number for which the server finds no housing-fund loan.
	 */
	private static final String CHEN = "350203198805120031", LIN = "350206199008230047", WANG = "350211198512150018";

	/** The loan menu's "低收入贴息", then its item (0 apply, 1 look up). */
	private static <T extends Activity> T fromSubsidyMenu(int position, Class<T> screen) {
		// Item 4 of the loan menu leads to LoanActiivty, whose list holds the subsidy's own items;
		// next builds whatever activity that list then starts.
		LoanActiivty menu = LoanCalcTest.fromLoanMenu(4, LoanActiivty.class);
		((ListView) menu.findViewById(R.id.individual_extraction_lv)).performItemClick(null, position, position);
		return next(menu, screen);
	}

	/** The staff's entry screen with a borrower's ID number typed. */
	private static LowIncomeAdd entryFor(String certNo) {
		// The staff screen is built directly rather than reached through a menu, so it opens with
		// no extras.
		LowIncomeAdd add = Robolectric.buildActivity(LowIncomeAdd.class).setup().get();
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.draw_low_income_custAcct));
		// Typing the number is what starts the borrower lookup: callers then wait for a dialog or
		// for the borrower's fields and never press a button first.
		DrawScreens.type(add, R.id.draw_low_income_custAcct, certNo);
		return add;
	}

	/** Opens the family screen from a screen, picks 配偶 and types the ID number. */
	private static <T extends Activity> T family(Activity from, Class<T> screen, String idNo) {
		// This button starts the family screen for a result, so the intent can be taken from the
		// for-result queue below.
		from.findViewById(R.id.draw_low_income_traninBank).performClick();
		// Building from the started intent gives the family screen the caller's extras and keeps
		// the request that handBack answers later.
		T family = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
		// Position 2 of this spinner is the one whose stored code test b later reads back as
		// personRelation "1".
		DrawScreens.pick((Spinner) family.findViewById(R.id.draw_big_repair_loan_ed), 2);
		((TextIdCard) family.findViewById(R.id.draw_low_income_traninAcctid)).setText(idNo);
		// Moving focus from the ID field to the income field is followed in test b by a wait for
		// the spouse's account to appear, so the lookup runs without any button press.
		shadowOf(family).setCurrentFocus(family.findViewById(R.id.draw_low_income));
		return family;
	}

	/** Leaves the family screen and hands its list back, parcelled as between two screens. */
	private static void handBack(Activity to, Activity family) {
		// The back button sets the screen's result and finishes it; the shadow keeps the code and
		// intent for reading below.
		family.findViewById(R.id.back).performClick();
		// The result Intent is written to a Parcel and read back, so the caller receives an Intent
		// rebuilt from bytes and not the family screen's own object.
		Parcel parcel = Parcel.obtain();
		shadowOf(family).getResultIntent().writeToParcel(parcel, 0);
		// The read position must be rewound to the start, or createFromParcel would read past the
		// written data.
		parcel.setDataPosition(0);
		// receiveResult matches the result to the caller's pending request by this original
		// intent.
		Intent request = family.getIntent();
		shadowOf(to).receiveResult(request, shadowOf(family).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
	}

	/** The result dialog's title and message; its first (or other) button is pressed. */
	private static String answer(int button) {
		// The text is read before the press, because the press acts on the dialog that shows it.
		String reply = DrawScreens.reply();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper lets whatever the button posted run before the caller's next
		// step.
		ShadowLooper.idleMainLooper();
		return reply;
	}

	@Test
	public void aRefusalsOfTheFormsTheFamilyMemberTheServerAndAStaleSession() {
		// Logs in as CHEN with the password that the other CHEN tests also use.
		DrawScreens.start(CHEN, "abc12345");
		LowIncomeApply apply = fromSubsidyMenu(0, LowIncomeApply.class);
		// The loan number appearing in this field shows that the loan lookup has answered.
		waitFor("the loan", () -> "35020100001234".equals(text(apply, R.id.draw_low_income_houseType)));
		// With no annual income typed, the screen refuses locally before any request.
		apply.findViewById(R.id.draw_low_income_btn).performClick();
		assertEquals("请输入申请人年收入！", ShadowToast.getTextOfLatestToast());
		// Opening the materials before any family member exists is refused the same way.
		apply.findViewById(R.id.draw_low_income_chooseImage).performClick();
		assertEquals("请先添加家庭成员信息！", ShadowToast.getTextOfLatestToast());
		// This number differs from LIN's only in its last character.
		AddFamilyActivity member = family(apply, AddFamilyActivity.class, "350206199008230048");
		member.findViewById(R.id.add).performClick();
		// The format toast appears at once; the server's refusal arrives later, so the next line
		// waits for it instead of asserting.
		assertEquals("身份证号格式错误！", ShadowToast.getTextOfLatestToast());
		waitFor("the refusal", () -> "该家庭成员未在本中心缴存住房公积金".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the relation spinner is back at its prompt entry.
		assertEquals("请选择", ((Spinner) member.findViewById(R.id.draw_big_repair_loan_ed)).getSelectedItem());

		// The staff screens are opened only once the login has stored is_link as "1".
		waitFor("the link card", () -> "1".equals(prefs().getString("is_link")));
		// For WANG the lookup finds no loan, and the dialog reports the refusal.
		entryFor(WANG);
		assertEquals("提交失败 原因:未查询到借款人的住房公积金贷款信息", answer(AlertDialog.BUTTON_POSITIVE));
		// Pressing this button on a screen with nothing saved is refused locally with a toast.
		entryFor(CHEN).findViewById(R.id.draw_low_income_tv500).performClick();
		assertEquals("请先保存材料！", ShadowToast.getTextOfLatestToast());
		// With nothing saved yet, the staff query's list screen answers with an empty-page dialog
		// as soon as it is set up.
		LoanIncomeWh query = Robolectric.buildActivity(LoanIncomeWh.class).setup().get();
		query.findViewById(R.id.draw_low_income_tv500).performClick();
		Robolectric.buildActivity(LoanIncomeUpdate.class, shadowOf(query).getNextStartedActivity()).setup();
		assertEquals("提交成功 没有更多数据", answer(AlertDialog.BUTTON_POSITIVE));

		// A second login switches the member to WANG, who has no loan, so applying is refused and
		// the lookup finds no saved application.
		DrawScreens.start(WANG, "123456");
		fromSubsidyMenu(0, LowIncomeApply.class);
		assertEquals("提交失败 原因:未查询到借款人的住房公积金贷款信息", answer(AlertDialog.BUTTON_POSITIVE));
		fromSubsidyMenu(1, LowIncomeFind.class);
		assertEquals("提交成功 未查询到低收入贴息临时保存的申请信息", answer(AlertDialog.BUTTON_POSITIVE));
		// A session id the server does not accept makes the next request time out: the apply
		// screen finishes itself and toasts.
		prefs().putString("sessionId", "stale");
		waitFor("the timeout", fromSubsidyMenu(0, LowIncomeApply.class)::isFinishing);
		assertEquals("操作超时,请重新登录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bAnApplicationIsEnteredCompletedFoundUpdatedAndSubmitted() throws Exception {
		DrawScreens.start(CHEN, "abc12345");
		// The staff entry below is opened only after the link card has been recorded.
		waitFor("the link card", () -> "1".equals(prefs().getString("is_link")));
		LowIncomeAdd add = entryFor(CHEN);
		// The relation field filling with the borrower's bank name marks the lookup's answer.
		waitFor("the borrower", () -> "中国建设银行".equals(text(add, R.id.draw_low_income_relation)));
		ListView docs = (ListView) add.findViewById(R.id.cailiao);
		// The adapter is set only when the materials arrive, so its presence and its five rows are
		// both waited for.
		waitFor("the materials list", () -> docs.getAdapter() != null && docs.getAdapter().getCount() == 5);
		((CheckBox) docs.getAdapter().getView(4, null, docs).findViewById(R.id.checkbox)).setChecked(true);
		// Ticking the fifth row and typing this remark end up in the store as selectDoc
		// [{"docCode":"05"}] and remark.
		DrawScreens.type(add, R.id.draw_low_income_other, "低保证明");
		// The ids go by the layout, not by the contents: cqIdNo takes the annual income, while
		// cqName and houseGuarNo take the two phone numbers.
		DrawScreens.type(add, R.id.draw_low_income_cqIdNo, "24000");
		DrawScreens.type(add, R.id.draw_low_income_cqName, "0592-5551234");
		DrawScreens.type(add, R.id.draw_low_income_houseGuarNo, "13806012345");
		// Position 1 of each spinner; the member's screen later shows the second spinner's pick as
		// its district.
		DrawScreens.pick((Spinner) add.findViewById(R.id.draw_low_income_czIdNo), 1);
		DrawScreens.pick((Spinner) add.findViewById(R.id.draw_low_income_czName), 1);
		DrawScreens.type(add, R.id.draw_low_income_traninAcct, "滨海街道");
		DrawScreens.type(add, R.id.draw_low_income_traninAcctName, "曾厝垵社区");
		// The spouse goes through the same family helper, typed with LIN's number.
		LoanIncomeFamily spouse = family(add, LoanIncomeFamily.class, LIN);
		waitFor("the spouse", () -> "0107654321".equals(text(spouse, R.id.draw_low_income_traninAcct)));
		DrawScreens.type(spouse, R.id.draw_low_income_phone_f, "0592-5551234");
		// The spouse's income, stored later as memberIncome 18000.
		DrawScreens.type(spouse, R.id.draw_low_income, "18000");
		spouse.findViewById(R.id.add).performClick();
		// The spouse list only reaches the entry screen through this handed-back result.
		handBack(add, spouse);
		add.findViewById(R.id.draw_low_income_btn).performClick();
		// The confirm dialog comes first; the save toast follows only after its positive button.
		assertEquals("将对填写的数据进行提交！ 是否提交？", answer(AlertDialog.BUTTON_POSITIVE));
		waitFor("the save", () -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));

		LowIncomeApply apply = fromSubsidyMenu(0, LowIncomeApply.class);
		// The saved income of 24000 comes back formatted with grouping and two decimals.
		waitFor("the saved application", () -> "24,000.00".equals(text(apply, R.id.draw_low_income_cqIdNo)));
		// The bal field reads "2" and the district spinner shows the pick made on the staff
		// screen.
		assertEquals("2 思明区", text(apply, R.id.draw_low_income_bal) + " "
				+ ((Spinner) apply.findViewById(R.id.draw_low_income_czName)).getSelectedItem());
		DrawScreens.attach(apply, R.id.draw_low_income_chooseImage);
		apply.findViewById(R.id.draw_low_income_btn).performClick();
		// The negative button declines immediate review, so the application stays saved for the
		// staff to submit.
		assertEquals("提交成功 数据已保存是否马上提交审核?", answer(AlertDialog.BUTTON_NEGATIVE));

		LoanIncomeWh query = Robolectric.buildActivity(LoanIncomeWh.class).setup().get();
		query.findViewById(R.id.draw_low_income_tv500).performClick();
		LoanIncomeUpdate list = next(query, LoanIncomeUpdate.class);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// One saved application gives two rows; clicking the second asks for the next page, and
		// the toast shows that it is empty.
		waitFor("the saved applications", () -> rows.getAdapter().getCount() == 2);
		rows.getAdapter().getView(1, null, rows).performClick();
		waitFor("the next page", () -> "没有更多数据!".equals(ShadowToast.getTextOfLatestToast()));
		// Clicking the first row opens that application's single-edit screen.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		LowIncomeUpdateSigle single = next(list, LowIncomeUpdateSigle.class);
		waitFor("the application", () -> "24,000.00".equals(text(single, R.id.draw_low_income_cqIdNo)));
		ListView singleDocs = (ListView) single.findViewById(R.id.cailiao);
		waitFor("its materials", () -> singleDocs.getAdapter() != null);
		// The fifth material, ticked at entry, is still ticked on reload.
		assertTrue(((CheckBox) singleDocs.getAdapter().getView(4, null, singleDocs).findViewById(R.id.checkbox)).isChecked());
		// The new income of 30000 is what the store must hold after submission.
		DrawScreens.type(single, R.id.draw_low_income_cqIdNo, "30000");
		single.findViewById(R.id.draw_low_income_btn).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// The save is done once the progress dialog is no longer showing.
		waitFor("the save", () -> !ShadowDialog.getLatestDialog().isShowing());
		single.findViewById(R.id.draw_low_income_tv500).performClick();
		// Only this second button sends the saved application for its first review.
		assertEquals("提交成功 初审提交成功！", answer(AlertDialog.BUTTON_POSITIVE));

		List<JSONObject> stored = server.store().applications("lowIncome", server.store().member(CHEN));
		// Exactly one application exists, so the update replaced the entry instead of adding a
		// second one.
		assertEquals(1, stored.size());
		JSONObject a = stored.get(0);
		// txStatus "02" together with the updated income, the remark and the single ticked
		// document.
		assertEquals("02 30000 低保证明 [{\"docCode\":\"05\"}]", a.getString("txStatus") + " " + a.getString("familyYearIncome")
				+ " " + a.getString("remark") + " " + a.getJSONArray("selectDoc"));
		JSONObject member = a.getJSONArray("familyMember").getJSONObject(0);
		// The spouse's relation is stored as code "1", although it was spinner position 2.
		assertEquals("林晓燕 1 18000", member.getString("memberName") + " " + member.getString("personRelation") + " "
				+ member.getString("memberIncome"));

		LowIncomeFind find = fromSubsidyMenu(1, LowIncomeFind.class);
		// The member's lookup shows the status text in the field named chooseImage.
		waitFor("the application", () -> "待审核".equals(text(find, R.id.draw_low_income_chooseImage)));
		assertEquals("30,000.00", text(find, R.id.draw_low_income_cqIdNo));
		find.findViewById(R.id.draw_low_income_traninBank).performClick();
		AddFamilyActivity shown = next(find, AddFamilyActivity.class);
		// The family screen opened from the lookup hides its entry section and lists only the one
		// stored member.
		assertEquals(View.GONE, shown.findViewById(R.id.rl).getVisibility());
		assertEquals(1, ((ListView) shown.findViewById(R.id.list)).getAdapter().getCount());
		fromSubsidyMenu(0, LowIncomeApply.class);
		// Applying again while the application is under review is refused with a pointer to the
		// lookup.
		assertEquals("提交成功 贴息申请正在审批中，请进行低收入贴息查询，确认当前审批状态！", answer(AlertDialog.BUTTON_POSITIVE));
	}
}
