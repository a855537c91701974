/*
 * Drives the loan screens of the loan menu under Robolectric and checks their figures against
 * amounts worked by hand. Each screen is reached the way the app reaches it. A grid item is
 * clicked on a freshly built UnitActivity. Then next drains the intents that screen started until
 * one names the wanted class, and builds and sets up that activity from it. The limit tests share
 * the limit helper, which fills the form and presses the query button, so each case differs only
 * in the logged-in member, the co-applicant field or a session id overwritten in prefs.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanD;
import com.zentadex.xmgjj.entity.LoanDetails;
import com.zentadex.xmgjj.entity.LoanObj;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.CalculateActivity;
import com.zentadex.xmgjj.view.InterestTableActivity;
import com.zentadex.xmgjj.view.LoanDetails1Activity;
import com.zentadex.xmgjj.view.LoanLimitActivity;
import com.zentadex.xmgjj.view.LoanRepaymentActivity;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.RepaymentTrialActivity;
import com.zentadex.xmgjj.view.UnitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The loan limit, the repayment trial and the loan calculator with its schedule and rate table. */
public class LoanCalcTest extends AppTestBase {

	private static final String WANG = "350211198512150018";

	/**
	 * Reads the shown text of a TextView by id; a view of another type makes the cast fail.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for a screen of the class to be started and starts it, skipping what was started before. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// A one-element array lets the lambda hand the matching intent out. getNextStartedActivity
		// removes each intent it returns, so intents for other classes are dropped here and a
		// later call never sees them.
		Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName(), () -> {
			for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
				if (screen.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// setup runs the lifecycle through resume, so any loading the screen starts on create is
		// already under way when it is returned.
		return Robolectric.buildActivity(screen, found[0]).setup().get();
	}

	/** Taps an item of the loan menu (UnitActivity) and starts the screen it opens. */
	static <T extends Activity> T fromLoanMenu(int position, Class<T> screen) {
		// A new menu screen is built for every call; in these tests position 0 leads to the limit
		// screen and 1 to the calculator.
		UnitActivity unit = Robolectric.buildActivity(UnitActivity.class).setup().get();
		((GridView) unit.findViewById(R.id.unit_gd)).performItemClick(null, position, position);
		return next(unit, screen);
	}

	/** Picks the day of the query (backTime) through the screen's date dialog. */
	private static void pickDay(LoanLimitActivity limit, int year, int month, int day) {
		// Clicking the date field opens the picker, and the latest dialog is taken to be that
		// picker, so no other dialog may appear in between.
		limit.findViewById(R.id.loan_limit_ed5).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument counts from zero, so 5 shows as 06 in the field the limit test
		// checks.
		dialog.updateDate(year, month, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the date listener has written the field before the caller goes
		// on.
		ShadowLooper.idleMainLooper();
	}

	private static LoanLimitActivity limit(String coApplicant) {
		LoanLimitActivity limit = fromLoanMenu(0, LoanLimitActivity.class);
		// After the day, the term spinner is set to its twentieth entry (index 19) and the
		// co-applicant field to the given text.
		pickDay(limit, 2025, 5, 30);
		((Spinner) limit.findViewById(R.id.loan_limit_ed4)).setSelection(19);
		((EditText) limit.findViewById(R.id.loan_limit_ed3)).setText(coApplicant);
		// The query button; the answer arrives later, so callers wait on the limit text or on a
		// toast.
		limit.findViewById(R.id.loan_limit_tv15).performClick();
		return limit;
	}

	@Test
	public void loanLimitIsComputedFromTheMembersAccount() {
		logIn(WANG, "123456");
		LoanLimitActivity limit = limit("");
		assertEquals("2025-06-30", text(limit, R.id.loan_limit_ed5));
		// The limit field ends with the unit suffix only once the reply has been written, so this
		// marks the end of the query.
		waitFor("the limit", () -> text(limit, R.id.loan_limit_ed6).endsWith("(元)"));
		// 900 / (12% x 2) = 3750 a month; 3750 x 12 x 20 x 0.35 + 13993.50 = 328993.50, cut to thousands
		assertEquals("328000.00(元)", text(limit, R.id.loan_limit_ed6));
		assertEquals("26(年)", text(limit, R.id.loan_limit_ed7));
	}

	@Test
	public void loanLimitRefusesAFamilyWithALoanAWrongCoApplicantAndAStaleSession() {
		// A member whose family still has a housing fund loan balance gets a refusal toast instead
		// of a limit.
		logIn("350206199008230047", "xm2024gjj");
		limit("");
		waitFor("the refusal", () -> "借款人家庭在我市尚有住房公积金贷款余额,不能申请".equals(ShadowToast.getTextOfLatestToast()));

		logIn(WANG, "123456");
		// The member who succeeded above is refused once the co-applicant field holds an ID number
		// the server does not accept.
		limit("350211198512150026");
		waitFor("the refusal", () -> "共同申请人身份证号有误或未在本中心缴存住房公积金".equals(ShadowToast.getTextOfLatestToast()));

		// Overwriting the stored session id makes the next query's session invalid; the screen
		// then finishes itself and starts LoginActivity.
		prefs().putString("sessionId", "stale");
		LoanLimitActivity stale = limit("");
		waitFor("the timeout", stale::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void repaymentTrialListsTheScheduleOfTheRateForTheTerm() {
		DrawScreens.start(WANG, "123456");
		LoanRepaymentActivity trial = Robolectric.buildActivity(LoanRepaymentActivity.class).setup().get();
		// The rate field fills in on its own for the first term entry, one year, before anything
		// is chosen.
		waitFor("the 1-year rate", () -> "2.60".equals(text(trial, R.id.loan_repayment_ed4)));
		((Spinner) trial.findViewById(R.id.loan_repayment_ed2)).setSelection(9);
		// Spinner selection callbacks are posted, so the looper must run before the rate can
		// change to the ten-year figure at index 9.
		ShadowLooper.idleMainLooper();
		waitFor("the 10-year rate", () -> "3.10".equals(text(trial, R.id.loan_repayment_ed4)));
		// The repayment kind defaults to 等额本金, and the schedule below bears it out with the same
		// 1000.00 of principal every month.
		Spinner repay = (Spinner) trial.findViewById(R.id.loan_repayment_ed3);
		assertEquals("等额本金", repay.getSelectedItem());

		trial.findViewById(R.id.loan_repayment_tv200).performClick();
		// With no amount, the button only raises a toast and starts no schedule.
		waitFor("the refusal", () -> "公积金贷款金额不能为空".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) trial.findViewById(R.id.loan_repayment_ed1)).setText("120000");
		trial.findViewById(R.id.loan_repayment_tv200).performClick();
		RepaymentTrialActivity schedule = next(trial, RepaymentTrialActivity.class);
		ListView list = (ListView) schedule.findViewById(R.id.repayment_trial_listview);
		// Ten years give 120 monthly rows.
		assertEquals(120, list.getAdapter().getCount());
		// Month one: 120000 / 120 = 1000 principal and 120000 x 3.10% / 12 = 310 interest, so 1310
		// is paid and 119000 is left.
		LoanDetails first = (LoanDetails) list.getAdapter().getItem(0);
		assertEquals("1310.00 1000.00 310.00 119000.00", first.getMthPayAmt() + " " + first.getMthPayPincipal() + " "
				+ first.getMthPayInterest() + " " + first.getResPincipal());
		// Last month: interest on the final 1000 is 1000 x 3.10% / 12 ≈ 2.58, so 1002.58 is paid
		// and nothing remains.
		LoanDetails last = (LoanDetails) list.getAdapter().getItem(119);
		assertEquals("120 1002.58 0.00", last.getPayNum() + " " + last.getMthPayAmt() + " " + last.getResPincipal());
	}

	private static String result(CalculateActivity calc, int row) {
		// The result grid holds LoanObj cells, read here by row: 0 the monthly payment, 1 the
		// monthly decrease, 2 the interest and 3 the total. Title and value are joined with no
		// space.
		LoanObj cell = (LoanObj) ((GridView) calc.findViewById(R.id.calculate_gd)).getAdapter().getItem(row);
		return cell.getTitle() + cell.getContent();
	}

	private static LoanDetails1Activity details(CalculateActivity calc) {
		// The details button opens the month-by-month table for whichever repayment kind is
		// checked on the calculator.
		calc.findViewById(R.id.calculate_tv_30).performClick();
		return next(calc, LoanDetails1Activity.class);
	}

	private static LoanD month(LoanDetails1Activity details, int index) {
		return (LoanD) ((ListView) details.findViewById(R.id.loan_details1_lv)).getAdapter().getItem(index);
	}

	/** The sum of one column (principal or interest) of the month-by-month table. */
	private static double column(LoanDetails1Activity details, boolean interest) {
		// Rows hold amounts as strings, so each is parsed before it is added. Callers allow 0.5 of
		// slack because every row is rounded to cents and the sums drift.
		ListView list = (ListView) details.findViewById(R.id.loan_details1_lv);
		double sum = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LoanD row = (LoanD) list.getAdapter().getItem(i);
			sum += Double.parseDouble(interest ? row.getMonthI() : row.getMonthB());
		}
		return sum;
	}

	@Test
	public void calculatorTotalsAgreeWithTheMonthlyTableForBothRepaymentKinds() {
		CalculateActivity calc = fromLoanMenu(1, CalculateActivity.class);
		// The term starts at 5 years (60 months) and the rate at 2.75. The amount is typed in
		// ten-thousands, so 30 means 300000.
		assertEquals("5", text(calc, R.id.calculate_tv_8));
		((EditText) calc.findViewById(R.id.calculate_tv_4)).setText("30");
		assertEquals("2.75", text(calc, R.id.calculate_tv_12));
		// Equal instalments on 300000 over 60 months at 2.75% / 12 a month give 5357.34. 60 x
		// 5357.34 − 300000 comes to about 21440, and the shown totals keep the unrounded cents.
		assertEquals("每月月供（元/月）5357.34", result(calc, 0));
		assertEquals("支付利息（元）21440.59", result(calc, 2));
		assertEquals("还款总额（元）321440.59", result(calc, 3));

		LoanDetails1Activity equal = details(calc);
		assertTrue(((RadioButton) equal.findViewById(R.id.rd_loan_details1_1)).isChecked());
		// The header gives total, interest and principal in ten-thousands (321440.59 → 32.14),
		// then the count of months.
		assertEquals("32.14 2.14 30.00 60", text(equal, R.id.loan_details1_tv1) + " " + text(equal, R.id.loan_details1_tv2)
				+ " " + text(equal, R.id.loan_details1_tv3) + " " + text(equal, R.id.loan_details1_tv4));
		// First-month interest is 300000 x 2.75% / 12 = 687.50, which leaves 5357.34 − 687.50 =
		// 4669.84 of principal.
		assertEquals("4669.84 687.50", month(equal, 0).getMonthB() + " " + month(equal, 0).getMonthI());
		assertEquals("0.00", month(equal, 59).getMonthY());
		assertEquals(300000, column(equal, false), 0.5);
		assertEquals(21440.59, column(equal, true), 0.5);

		// Choosing equal principal recomputes the grid at once, with no further click.
		calc.findViewById(R.id.rd_calculate_2).performClick();
		// 300000 / 60 = 5000 of principal a month, plus 687.50 of interest in month one. Interest
		// falls by 5000 x 2.75% / 12 ≈ 11.46 each month, so over the term it comes to 687.50 x 61
		// / 2 = 20968.75.
		assertEquals("首月月供（元/月）5687.50", result(calc, 0));
		assertEquals("每月递减（元）11.46", result(calc, 1));
		assertEquals("支付利息（元）20968.75", result(calc, 2));
		assertEquals("还款总额（元）320968.75", result(calc, 3));
		LoanDetails1Activity principal = details(calc);
		assertTrue(((RadioButton) principal.findViewById(R.id.rd_loan_details1_2)).isChecked());
		assertEquals("32.10 2.10", text(principal, R.id.loan_details1_tv1) + " " + text(principal, R.id.loan_details1_tv2));
		assertEquals("5000.00 687.50", month(principal, 0).getMonthB() + " " + month(principal, 0).getMonthI());
		// The last month pays interest only on the final 5000, which is one decrement.
		assertEquals("5000.00 11.46", month(principal, 59).getMonthB() + " " + month(principal, 59).getMonthI());
		assertEquals(20968.75, column(principal, true), 0.5);
		// the details screen's own switch back to equal instalments gives the first table again
		principal.findViewById(R.id.rd_loan_details1_1).performClick();
		assertEquals("32.14", text(principal, R.id.loan_details1_tv1));

		calc.findViewById(R.id.calculate_interest).performClick();
		InterestTableActivity rates = next(calc, InterestTableActivity.class);
		assertEquals("4.90 3.25 4.35 2.75", text(rates, R.id.interest_table_tv5) + " " + text(rates, R.id.interest_table_tv6)
				+ " " + text(rates, R.id.interest_table_tv17) + " " + text(rates, R.id.interest_table_tv18));
	}

	@Test
	public void calculatorRefusesALoneDotAndGreysTheDetailsForNoAmount() {
		CalculateActivity calc = fromLoanMenu(1, CalculateActivity.class);
		EditText amount = (EditText) calc.findViewById(R.id.calculate_tv_4);
		// A valid amount is typed first so that the lone dot replaces a real value; the field then
		// shows an error and the results fall back to zero.
		amount.setText("20");
		amount.setText(".");
		assertEquals("请输入正确的贷款额度", String.valueOf(amount.getError()));
		assertEquals("每月月供（元/月）0.00", result(calc, 0));
		// A zero amount disables the details button, so no table can be opened for it.
		amount.setText("0");
		assertFalse(calc.findViewById(R.id.calculate_tv_30).isEnabled());
	}
}
