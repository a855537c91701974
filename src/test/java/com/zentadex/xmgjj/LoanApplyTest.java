/*
 * Drives the loan screens under Robolectric against the test server behind AppTestBase, checking
 * both what each screen shows and what the server's store records. Screens are chained by taking
 * the intent one activity started, copying it through a Parcel with parcelled, and building the
 * next activity from that copy with next, so extras must survive parcelling as they would on a
 * device. Spinner picks go through pick, which matches an item by its text and then lets the main
 * looper run the listener. Each test logs a member in before touching a screen, and the
 * real-spinner-selection property is set before and cleared after every test.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.entity.Htinfo;
import com.zentadex.xmgjj.entity.RealEstateInformation;
import com.zentadex.xmgjj.loanproview.LoanMortgageActivity;
import com.zentadex.xmgjj.loanregularview.LoanBorrowerAddActivity;
import com.zentadex.xmgjj.loanregularview.LoanBorrowerInfoActivity;
import com.zentadex.xmgjj.loanregularview.LoanRegularHouseActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.TextIdCard;
import com.zentadex.xmgjj.view.AddBorrowerInformationActivity;
import com.zentadex.xmgjj.view.AddHousingInformationActivity;
import com.zentadex.xmgjj.view.AddLoanAcceptanceInformationActivity;
import com.zentadex.xmgjj.view.AddLoanInformationActivity;
import com.zentadex.xmgjj.view.AddLoansqActivity;
import com.zentadex.xmgjj.view.LoanAcceptance;
import com.zentadex.xmgjj.view.LoansqActivity;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.RealEstateInformationListActivity;
import com.zentadex.xmgjj.view.UnitActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Loan application and acceptance, from the loan menu to the loan progress; the three-step application. */
public class LoanApplyTest extends AppTestBase {

	/**
	 * ID numbers of the two members the tests log in as. contract() lists LIN first and CHEN
	 * second, so LIN's owner row is row 0 and CHEN's is row 1. The server refuses CHEN because of
	 * an unsettled loan.
	 */
	private static final String LIN = "350206199008230047";
	private static final String CHEN = "350203198805120031";

	/** As on a device: a list row's spinner bound again does not call the listener of the row it showed before. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		// The property is process-wide, so it is cleared after every test to keep it from reaching
		// test classes that expect Robolectric's own spinner callbacks.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The intent as the started screen receives it on a device: its extras copied through a parcel. */
	private static Intent parcelled(Intent intent) {
		// Writing the intent and reading it back gives the receiving screen extras rebuilt from
		// bytes, not the sender's objects, so a screen that shares state through an extra's
		// instance shows up here as it would on a device.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start before reading; without it createFromParcel would read from the end
		// of what was just written.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/**
	 * getNextStartedActivity consumes the intent, so a second call on the same screen returns the
	 * one started after it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return DrawScreens.open(screen, parcelled(shadowOf(from).getNextStartedActivity()));
	}

	/** Taps an item of the loan menu (UnitActivity) and opens the screen it starts. */
	private static <T extends Activity> T fromLoanMenu(int position, Class<T> screen) {
		// A new UnitActivity is built on each call, so each menu tap starts from a freshly created
		// screen. The grid is clicked with a null view, and the position doubles as the row id.
		UnitActivity unit = Robolectric.buildActivity(UnitActivity.class).setup().get();
		((GridView) unit.findViewById(R.id.unit_gd)).performItemClick(null, position, position);
		return next(unit, screen);
	}

	/** The purchase contract of LIN and CHEN that 5005 answers, as the screens hand it on. */
	private static Htinfo contract() {
		// The address argument is the value that later assertions compare against on the
		// application screen, in the progress list and in the stored loan.
		Htinfo house = new Htinfo("XS2025000123", "2025-03-05", "住宅", "2025-03-01", "1200000.00", "89.50", "",
				"厦门市湖里区金山路66号802室", new ArrayList<>(), null);
		// Qsr is an inner class, so each owner is created through the house instance. The list
		// order fixes the owner rows on the application screen: LIN first, CHEN second.
		house.setQsr(Arrays.asList(house.new Qsr("林晓燕", LIN, "A"), house.new Qsr("陈志明", CHEN, "A")));
		return house;
	}

	/** Selects the spinner item with this text. */
	private static void pick(Spinner spinner, String item) {
		// Items are compared with equals against the adapter's objects, so this only matches
		// adapters whose items are the shown Strings. The first match wins, and if nothing matches
		// the test fails with the missing text.
		Adapter items = spinner.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(items.getItem(i))) {
				DrawScreens.pick(spinner, i);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	private static Spinner rowSpinner(ListView rows, int row, int id) {
		// getChildAt counts laid-out rows only, which is why the tests first wait until the list
		// has two children.
		return (Spinner) rows.getChildAt(row).findViewById(id);
	}

	/**
	 * TextIdCard's first child is the EditText that receives the text. The ids are used as they
	 * stand in the screen's layout.
	 */
	private static void typeIdCard(Activity screen, int id, String text) {
		((EditText) ((TextIdCard) screen.findViewById(id)).getChildAt(0)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Always reads LIN's stored loans, whichever member is logged in.
	 */
	private static List<JSONObject> loans() {
		return server.store().applications("loan", server.store().member(LIN));
	}

	/**
	 * Walks the whole path: acceptance list, application screen, an added borrower, submission,
	 * the progress list, and reopening the saved application.
	 */
	@Test
	public void applicationFromTheMenuShowsInTheLoanProgress() {
		DrawScreens.start(LIN, "xm2024gjj");
		// Menu position 2 opens LoanAcceptance, which loads the member's houses before showing any
		// row.
		LoanAcceptance acceptance = fromLoanMenu(2, LoanAcceptance.class);
		ListView contracts = (ListView) acceptance.findViewById(R.id.listview2);
		waitFor("the houses", () -> contracts.getAdapter().getCount() == 1);
		// The row is built with getView and its delete view is tapped; that tap is what starts
		// LoansqActivity with the chosen house.
		contracts.getAdapter().getView(0, null, contracts).findViewById(R.id.delete).performClick();
		LoansqActivity apply = next(acceptance, LoansqActivity.class);
		assertEquals("厦门市湖里区金山路66号802室", text(apply, R.id.draw_big_repair_ed2));

		ListView owners = (ListView) apply.findViewById(R.id.listview);
		// Owner rows appear only after the screen's own loading, and rowSpinner can reach them
		// only once both are laid out.
		waitFor("the owners", () -> owners.getChildCount() == 2);
		// Row 0 (LIN) becomes the main borrower and uses the fund limit; row 1 (CHEN) becomes the
		// spouse and does not, which avoids the refusal for CHEN's open loan.
		pick(rowSpinner(owners, 0, R.id.left_traninAcctsf), "主借款人");
		pick(rowSpinner(owners, 0, R.id.left_traninAccted), "是");
		pick(rowSpinner(owners, 1, R.id.left_traninAcctsf), "主借款人配偶");
		pick(rowSpinner(owners, 1, R.id.left_traninAccted), "否");
		// The limit comes back from a server query and is shown with thousands separators. The
		// term spinner is expected to land on 29年 without being picked.
		waitFor("the limit", () -> "424,476.60".equals(text(apply, R.id.draw_big_repair_loan_ed4)));
		assertEquals("29年", ((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed3)).getSelectedItem());

		apply.findViewById(R.id.draw_big_repair_ed).performClick();
		// The for-result intent is kept so that the added borrower's result can be delivered
		// against it.
		ShadowActivity.IntentForResult borrowers = shadowOf(apply).getNextStartedActivityForResult();
		AddLoansqActivity add = DrawScreens.open(AddLoansqActivity.class, parcelled(borrowers.intent));
		typeIdCard(add, R.id.draw_low_income_traninAcctid, "林国华");
		typeIdCard(add, R.id.draw_low_income_traninAcctName, "350206196205120011");
		pick((Spinner) add.findViewById(R.id.draw_big_repair_loan_ed), "否");
		pick((Spinner) add.findViewById(R.id.draw_big_repair_loan_ed2), "共同借款人");
		pick((Spinner) add.findViewById(R.id.draw_big_repair_loan_ed3), "否");
		add.findViewById(R.id.add).performClick();
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.back).performClick();
		// The result code and intent that AddLoansqActivity set on back are parcelled and handed
		// to the application screen, just as the system would return them.
		shadowOf(apply).receiveResult(borrowers.intent, shadowOf(add).getResultCode(), parcelled(shadowOf(add).getResultIntent()));
		// Adding a co-borrower who does not use the fund limit leaves the limit at 424,476.60.
		waitFor("the limit again", () -> "424,476.60".equals(text(apply, R.id.draw_big_repair_loan_ed4)));

		((EditText) apply.findViewById(R.id.draw_big_repair_loan_ed2)).setText("400000");
		// Computed on the screen right after the text changes, with no server wait: 1,200,000
		// price − 400,000 down payment − 424,476.60 fund limit = 375,523.40 commercial loan.
		assertEquals("375,523.40", text(apply, R.id.draw_big_repair_loan_ed6));
		pick((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed66), "中国建设银行");
		pick((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed41), "等额本息法");
		// The monthly figure needs both the bank and the repayment method, and it arrives from the
		// server, so the test waits for it.
		waitFor("the interest", () -> "1,885.09".equals(text(apply, R.id.draw_big_repair_loan_ed44)));
		apply.findViewById(R.id.draw_big_repair_tv500).performClick();
		// reply() joins the dialog's title and message; on success both read 提交成功.
		assertEquals("提交成功 提交成功", DrawScreens.reply());

		JSONObject loan = loans().get(loans().size() - 1);
		// The store keeps the amounts without separators. The picked bank is stored as code 105,
		// and the three persons are the two owners plus the added borrower.
		assertEquals("424476.60", loan.getString("applyGjjDkAmt"));
		assertEquals("375523.40", loan.getString("busDkAmt"));
		assertEquals("105", loan.getString("busDkBankCode"));
		assertEquals(3, loan.getJSONArray("loanPersonInfo").size());

		LoanMortgageActivity progress = fromLoanMenu(3, LoanMortgageActivity.class);
		ListView list = (ListView) progress.findViewById(R.id.mortgage_list_view);
		waitFor("the loans", () -> list.getAdapter() != null);
		// The newest loan is the last row before any footers: count − footers − 1.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount() - 1, null, list);
		assertEquals("厦门市湖里区金山路66号802室", ((TextView) row.findViewById(R.id.loan_gjj_houseAddr)).getText().toString());

		LoanAcceptance again = fromLoanMenu(2, LoanAcceptance.class);
		// With an application already saved, LoanAcceptance finishes by itself and starts
		// LoansqActivity for that application rather than showing the house list.
		waitFor("the saved application", again::isFinishing);
		LoansqActivity saved = next(again, LoansqActivity.class);
		assertEquals("400,000.00", text(saved, R.id.draw_big_repair_loan_ed2));
		assertEquals("中国建设银行", ((Spinner) saved.findViewById(R.id.draw_big_repair_loan_ed66)).getSelectedItem());
		// The reopened screen runs its term and limit queries under a ProgressDialog. Waiting for
		// it to close keeps those replies from arriving during the next test.
		Dialog busy = ShadowDialog.getLatestDialog();                       // its term and limit queries, before the next test
		assertTrue(busy instanceof ProgressDialog);
		waitFor("the saved application's queries", () -> !busy.isShowing());
	}

	/**
	 * Three refusals before any form is reached: CHEN's unsettled loan, a member with no house,
	 * and a session id the server does not know.
	 */
	@Test
	public void acceptanceRefusesAnOpenLoanNoHouseAndATimeout() {
		DrawScreens.start(CHEN, "abc12345");
		fromLoanMenu(2, LoanAcceptance.class);
		assertEquals("提交失败 原因:您有未结清的公积金贷款，暂不能申请", DrawScreens.reply());

		// Logging in as another member replaces the session, so the second acceptance is checked
		// for that member.
		logIn("350211198512150018", "123456");
		fromLoanMenu(2, LoanAcceptance.class);
		assertEquals("提交失败 您名下暂无房产信息，不能办理贷款", DrawScreens.reply());

		// A session id the server never issued stands for an expired session; the screen finishes
		// and opens LoginActivity.
		prefs().putString("sessionId", "stale");
		LoanAcceptance stale = fromLoanMenu(2, LoanAcceptance.class);
		waitFor("the timeout", stale::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applicationScreenRefusesWhatItsStepsCheck() {
		DrawScreens.start(LIN, "xm2024gjj");
		// Opens the application screen directly with contract() as "info2", skipping the
		// acceptance list.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoansqActivity.class).putExtra("info2", contract());
		LoansqActivity apply = DrawScreens.open(LoansqActivity.class, parcelled(start));
		ListView owners = (ListView) apply.findViewById(R.id.listview);
		waitFor("the owners", () -> owners.getChildCount() == 2);
		// Row 1 is CHEN, whose open loan makes the server refuse the use of the limit for that
		// row.
		pick(rowSpinner(owners, 1, R.id.left_traninAccted), "是");
		waitFor("the refusal", () -> "陈志明有未结清的公积金贷款，不能使用额度".equals(ShadowToast.getTextOfLatestToast()));
		pick(rowSpinner(owners, 1, R.id.left_traninAccted), "否");
		apply.findViewById(R.id.draw_big_repair_tv500).performClick();
		// Submitting without a down payment is refused on the screen itself, so the toast can be
		// checked without waiting.
		assertEquals("请先输入首付款！", ShadowToast.getTextOfLatestToast());

		apply.findViewById(R.id.draw_big_repair_ed).performClick();
		AddLoansqActivity add = DrawScreens.open(AddLoansqActivity.class, parcelled(shadowOf(apply).getNextStartedActivityForResult().intent));
		// This ID number fails the add screen's format check, so nothing is added.
		typeIdCard(add, R.id.draw_low_income_traninAcctName, "350206196205120012");
		add.findViewById(R.id.add).performClick();
		assertEquals("身份证号格式错误！", ShadowToast.getTextOfLatestToast());

		pick(rowSpinner(owners, 0, R.id.left_traninAcctsf), "主借款人");
		pick(rowSpinner(owners, 0, R.id.left_traninAccted), "是");
		waitFor("the limit", () -> "424,476.60".equals(text(apply, R.id.draw_big_repair_loan_ed4)));
		// The session is made stale only after the limit has loaded, so the next query, which the
		// repayment method pick triggers, is the one that times out.
		prefs().putString("sessionId", "stale");
		((EditText) apply.findViewById(R.id.draw_big_repair_loan_ed2)).setText("400000");
		pick((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed41), "等额本金法");
		waitFor("the timeout", apply::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Files an application through the three step screens (borrower, housing, loan) and then
	 * follows it into the acceptance information screens.
	 */
	@Test
	public void threeStepApplicationIsFiledAndShownInTheAcceptanceInformation() {
		DrawScreens.start(LIN, "xm2024gjj");
		// The store's count before filing, so the new loan can be found at index before.
		int before = loans().size();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), RealEstateInformationListActivity.class)
				.putExtra("ABCDONE", new RealEstateInformation(new ArrayList<>(), Arrays.asList(contract())));
		RealEstateInformationListActivity houses = DrawScreens.open(RealEstateInformationListActivity.class, parcelled(start));
		ListView contracts = (ListView) houses.findViewById(R.id.real_estate_information_list_listview);
		contracts.getAdapter().getView(0, null, contracts).findViewById(R.id.item_htinfo_details_tv5).performClick();
		AddBorrowerInformationActivity borrower = next(houses, AddBorrowerInformationActivity.class);
		DrawScreens.type(borrower, R.id.add_borrower_information_ed6, "林晓燕");
		DrawScreens.type(borrower, R.id.add_borrower_information_ed12, LIN);
		borrower.findViewById(R.id.add_borrower_information_btn).performClick();
		// The borrower step moves on only after a server reply; peekNextStartedActivity looks
		// without consuming, so next can still take the intent.
		waitFor("the housing step", () -> shadowOf(borrower).peekNextStartedActivity() != null);

		AddHousingInformationActivity housing = next(borrower, AddHousingInformationActivity.class);
		DrawScreens.type(housing, R.id.add_housing_information_ed10, "XS2025000123");
		DrawScreens.type(housing, R.id.add_housing_information_ed16, "厦门市湖里区金山路66号802室");
		DrawScreens.type(housing, R.id.add_housing_information_ed12, "1200000");
		DrawScreens.type(housing, R.id.add_housing_information_ed14, "1300000");
		housing.findViewById(R.id.add_housing_information_btn).performClick();
		// A down payment of 1,300,000 against a total price of 1,200,000 is refused.
		waitFor("the refusal", () -> "首付款不能大于房屋总价".equals(ShadowToast.getTextOfLatestToast()));
		// A loan step opened from the refused housing step reports that the housing information
		// must be completed first, so the order of the steps is enforced.
		AddLoanInformationActivity early = next(housing, AddLoanInformationActivity.class);
		DrawScreens.type(early, R.id.add_loan_information_ed1, "500000");
		early.findViewById(R.id.add_loan_information_btn).performClick();
		waitFor("the refusal", () -> "请先补充购房信息".equals(ShadowToast.getTextOfLatestToast()));

		// 400,000 is within the price, so the housing step now starts the loan step.
		DrawScreens.type(housing, R.id.add_housing_information_ed14, "400000");
		housing.findViewById(R.id.add_housing_information_btn).performClick();
		waitFor("the loan step", () -> shadowOf(housing).peekNextStartedActivity() != null);
		AddLoanInformationActivity loan = next(housing, AddLoanInformationActivity.class);
		DrawScreens.type(loan, R.id.add_loan_information_ed1, "500000");
		DrawScreens.type(loan, R.id.add_loan_information_ed2, "25");
		DrawScreens.type(loan, R.id.add_loan_information_ed8, "300000");
		DrawScreens.type(loan, R.id.add_loan_information_ed9, "25");
		loan.findViewById(R.id.add_loan_information_btn).performClick();
		// Waits for exactly one new stored loan and reads it at index before.
		waitFor("the filing", () -> loans().size() == before + 1);
		JSONObject filed = loans().get(before);
		assertEquals("厦门市湖里区金山路66号802室", filed.getString("houseAddr"));
		JSONObject person = filed.getJSONArray("loanPersonInfo").getJSONObject(0);
		assertEquals("林晓燕 " + LIN, person.getString("custName") + " " + person.getString("certNo"));

		AddLoanAcceptanceInformationActivity info = Robolectric.buildActivity(AddLoanAcceptanceInformationActivity.class).setup().get();
		waitFor("the application", () -> info.findViewById(R.id.add_loan_acceptance_information_show).getVisibility() == View.VISIBLE);
		// The acceptance information screen shows the filed loan's code, and the 300000 typed in
		// the loan step appears with two decimals.
		assertEquals(filed.getString("loanCode"), text(info, R.id.add_loan_acceptance_information_ed1));
		assertEquals("300000.00", text(info, R.id.add_loan_acceptance_information_ed8));
		info.findViewById(R.id.add_loan_acceptance_information_add).performClick();
		LoanRegularHouseActivity regular = next(info, LoanRegularHouseActivity.class);
		ListView list = (ListView) regular.findViewById(R.id.loan_regular_house_list);
		waitFor("the houses", () -> list.getAdapter() != null);
		// The house list screen shows two entries for this member.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		LoanBorrowerInfoActivity borrowers = next(regular, LoanBorrowerInfoActivity.class);
		borrowers.findViewById(R.id.loan_borrower_add_btn).performClick();
		LoanBorrowerAddActivity add = next(borrowers, LoanBorrowerAddActivity.class);
		// The borrower type spinner on the add screen offers six items.
		assertEquals(6, ((Spinner) add.findViewById(R.id.loan_borrower_add_type)).getCount());
	}
}
