/*
 * Drives the fund-loan, commercial-loan and remote-loan repayment withdrawal screens end to end
 * through the shared DrawScreens helpers. Each test starts a member session with start, opens a
 * screen with open, fills or taps its views, and confirms with accept before reading the reply. It
 * then checks the stored record that lastDraw returns for that member. The other tests cover the
 * spouse marriage check, an incomplete commercial form that stores nothing, and a stale session
 * that is sent back to log-in.
 */
package com.zentadex.xmgjj;

import static com.zentadex.xmgjj.DrawScreens.accept;
import static com.zentadex.xmgjj.DrawScreens.attach;
import static com.zentadex.xmgjj.DrawScreens.draws;
import static com.zentadex.xmgjj.DrawScreens.fromMenu;
import static com.zentadex.xmgjj.DrawScreens.lastDraw;
import static com.zentadex.xmgjj.DrawScreens.open;
import static com.zentadex.xmgjj.DrawScreens.pick;
import static com.zentadex.xmgjj.DrawScreens.reply;
import static com.zentadex.xmgjj.DrawScreens.start;
import static com.zentadex.xmgjj.DrawScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.RepaymentCommercialLoanActivity;
import com.zentadex.xmgjj.view.RepaymentGjjActivity;
import com.zentadex.xmgjj.view.RepaymentRemoteLoanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals to repay a fund loan, a commercial loan and a loan elsewhere. */
public class RepaymentDrawTest extends AppTestBase {

	/**
	 * Two member ID numbers that open the sessions; CHEN is also used as LIN's spouse in the
	 * marriage-check test.
	 */
	private static final String CHEN = "350203198805120031", LIN = "350206199008230047";

	/**
	 * Reads a view's current text as a String; the cast fails if the id is not a TextView.
	 */
	private static String text(RepaymentGjjActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void fundLoanRepaymentPaidToTheLinkCard() {
		start(CHEN, "abc12345");
		RepaymentGjjActivity screen = open(RepaymentGjjActivity.class, fromMenu(2));
		// The loan fields fill in asynchronously, so the test waits for the bank name before
		// tapping on.
		waitFor("the loans", () -> "中国建设银行".equals(text(screen, R.id.draw_repayment_gjj_bank_name)));
		screen.findViewById(R.id.draw_repayment_shenpi_next).performClick();
		screen.findViewById(R.id.draw_repayment_gjj_rl400).performClick();
		accept();
		assertTrue(reply().startsWith("提交成功 流水号是:"));
		JSONObject draw = lastDraw(CHEN);
		assertEquals("6012", draw.getString("drawType"));
		assertEquals("35020100001234", draw.getString("loanAcctNo"));
		assertEquals("0", draw.getString("drawUse"));
		assertEquals("6222021902001234567", draw.getString("traninAcct"));
		// The record keeps the balance without thousands separators, so the commas are stripped
		// from the screen text first, e.g. "12,345.67" compares as "12345.67".
		assertEquals(text(screen, R.id.draw_repayment_gjj_ed205).replace(",", ""), draw.getString("loanBal"));
	}

	@Test
	public void spouseLoansNeedTheMarriageCheck() {
		start(LIN, "xm2024gjj");
		RepaymentGjjActivity screen = open(RepaymentGjjActivity.class, fromMenu(2));
		// The loan spinner's adapter is set only once the member's own loans arrive.
		waitFor("her own loans", () -> ((Spinner) screen.findViewById(R.id.draw_repayment_gjj_ed204)).getAdapter() != null);
		// The loan details stay hidden until a spouse has passed the check.
		assertEquals(View.GONE, screen.findViewById(R.id.draw_repayment_loan_info).getVisibility());
		// Item 1 of the relation spinner is what ends up as relation "1" in the record.
		pick((Spinner) screen.findViewById(R.id.draw_repayment_gjj_ed201), 1);
		EditText idNo = (EditText) screen.findViewById(R.id.draw_repayment_gjj_ed202);
		EditText name = (EditText) screen.findViewById(R.id.draw_repayment_gjj_ed203);
		// This ID differs from CHEN only in its last digit, and the screen refuses it with a toast
		// and shows the card-error view.
		idNo.setText("350203198805120032");
		name.setText("陈志明");
		screen.findViewById(R.id.draw_repayment_gjj_next).performClick();
		assertEquals("请检查输入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.draw_repayment_show_card_error).getVisibility());
		// A correct ID with a wrong name gets past the local check but fails the marriage check,
		// whose answer comes back asynchronously.
		idNo.setText(CHEN);
		name.setText("陈志强");
		screen.findViewById(R.id.draw_repayment_gjj_next).performClick();
		waitFor("the marriage check", () -> "配偶校验失败,请检查输入!".equals(ShadowToast.getTextOfLatestToast()));
		name.setText("陈志明");
		screen.findViewById(R.id.draw_repayment_gjj_next).performClick();
		waitFor("the spouse's loans", () -> screen.findViewById(R.id.draw_repayment_loan_info).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.draw_repayment_shenpi_next).performClick();
		screen.findViewById(R.id.draw_repayment_gjj_rl400).performClick();
		accept();
		assertTrue(reply().startsWith("提交成功"));
		JSONObject draw = lastDraw(LIN);
		assertEquals("1", draw.getString("relation"));
		// The record holds the spouse's ID, while the loan account is the spouse's loan.
		assertEquals(CHEN, draw.getString("cqIdNo"));
		assertEquals("35020100001234", draw.getString("loanAcctNo"));
	}

	@Test
	public void commercialLoanRepaymentWithMaterials() throws Exception {
		start(CHEN, "abc12345");
		Intent menu = fromMenu(3);
		RepaymentCommercialLoanActivity screen = open(RepaymentCommercialLoanActivity.class, menu);
		type(screen, R.id.draw_repay_commerical_ed203, "6227001935000123456");
		type(screen, R.id.draw_repay_commerical_ed204, "陈志明");
		screen.findViewById(R.id.draw_repay_commerical_shenp_next).performClick();
		// attach returns the unique number of the uploaded material, which the submitted record
		// must carry.
		String uniqueNo = attach(screen, R.id.draw_repay_commerical_ed306);
		screen.findViewById(R.id.draw_repay_commerical_rl400).performClick();
		accept();
		assertTrue(reply().startsWith("提交成功"));
		JSONObject draw = lastDraw(CHEN);
		assertEquals("6013", draw.getString("drawType"));
		assertEquals("22", draw.getString("drawReason"));
		assertEquals("6227001935000123456", draw.getString("loanAcctNo"));
		assertEquals("中国工商银行", draw.getString("traninBank"));
		assertEquals(uniqueNo, draw.getString("uniqueNo"));
	}

	@Test
	public void commercialLoanFormRefusesIncompleteInput() {
		start(CHEN, "abc12345");
		// The record count taken before any tapping proves at the end that no refused step stored
		// a draw.
		int stored = draws(CHEN).size();
		RepaymentCommercialLoanActivity screen = open(RepaymentCommercialLoanActivity.class, fromMenu(3));
		// With nothing entered, each control refuses with its own toast; the order of taps decides
		// which toast is latest.
		screen.findViewById(R.id.draw_repay_commerical_shenp_next).performClick();
		assertEquals("请检查输入!", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.draw_repay_commerical_ed306).performClick();
		assertEquals("请检查输入", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.draw_repay_commerical_rl400).performClick();
		assertEquals("请选择提交材料", ShadowToast.getTextOfLatestToast());
		// Filling both spinners moves the refusal on to the missing lending bank.
		pick((Spinner) screen.findViewById(R.id.draw_repay_commerical_ed202), 1);
		pick((Spinner) screen.findViewById(R.id.draw_repay_commerical_ed301), 1);
		screen.findViewById(R.id.draw_repay_commerical_rl400).performClick();
		assertEquals("请输入贷款银行", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, draws(CHEN).size());
	}

	@Test
	public void remoteLoanScreenSubmitsAndCloses() {
		start(CHEN, "abc12345");
		// Opened with an empty Intent rather than fromMenu; the status field is filled in without
		// any input.
		RepaymentRemoteLoanActivity screen = open(RepaymentRemoteLoanActivity.class, new Intent());
		assertEquals("正常", ((TextView) screen.findViewById(R.id.repayment_remote_loan_ed104)).getText().toString());
		pick((Spinner) screen.findViewById(R.id.repayment_remote_loan_ed301), 1);               // 提前偿还贷款本金
		screen.findViewById(R.id.repayment_remote_loan_tv400).performClick();
		// The screen finishes itself once the answer arrives, so the test waits on isFinishing.
		waitFor("the answer", screen::isFinishing);
		assertEquals("交易成功", ShadowToast.getTextOfLatestToast());
		JSONObject draw = lastDraw(CHEN);
		assertEquals("6012", draw.getString("drawType"));
		assertEquals("中国工商银行", draw.getString("traninBank"));
		// drawUse is "1" here, unlike "0" in the fund-loan case.
		assertEquals("1", draw.getString("drawUse"));
	}

	@Test
	public void staleSessionSendsTheMemberBackToLogIn() {
		start(CHEN, "abc12345");
		// Overwriting the session after start leaves the screen holding an id the server rejects.
		prefs().putString("sessionId", "stale");
		RepaymentGjjActivity screen = open(RepaymentGjjActivity.class, fromMenu(2));
		waitFor("the time-out", screen::isFinishing);
		assertEquals("操作超时,请重新登录!", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the screen must finish and start LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
