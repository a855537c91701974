/*
 * Exercises the information-query menu against the local test server. openBank runs the splash
 * once per test, waits for the dictionary, logs a member in and opens the menu screen; menu and
 * start then follow each started intent into the next screen. Results are read back from text
 * fields and list rows, and waits poll until the asynchronous replies fill them. Several tests log
 * in two members in turn on the same main screen to show that each sees only their own account.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentadex.xmgjj.adapter.LoanInfoQueryAdapter;
import com.zentadex.xmgjj.entity.LoanAccount;
import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.infoquery.LoanDetailInfoActivity;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.XListView;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.view.AccountDetailActivity;
import com.zentadex.xmgjj.view.AccountDetailChangeActivity;
import com.zentadex.xmgjj.view.AccountInformationActivity;
import com.zentadex.xmgjj.view.BankActivity;
import com.zentadex.xmgjj.view.LoanAccountActivity;
import com.zentadex.xmgjj.view.LoanAccountDetailActivity;
import com.zentadex.xmgjj.view.LoanDetailChangeActivity;
import com.zentadex.xmgjj.view.LoanInformationActivity;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.OverdueCaseInformationActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The information-query menu: fund account, account details by period, loans. */
public class FundQueryTest extends AppTestBase {

	/**
	 * Kept across openBank calls within one test, so the splash and the dictionary load happen
	 * once; JUnit builds a new instance for every test, so each test starts with it null.
	 */
	private MainActivity main;

	/** Launches the app (the splash loads the dictionary), logs the member in and opens 信息查询. */
	private BankActivity openBank(String certNo, String password) {
		if (main == null) {
			Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			// Runs up to two seconds of main-looper time so the splash has started MainActivity
			// before its intent is read.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
			SqlUtil dict = new SqlUtil(RuntimeEnvironment.getApplication());
			// Waits until the dictionary holds ACCTSTATUS entries, so screens opened afterwards
			// can look them up.
			waitFor("the dictionary", () -> !dict.queryNamesByType("ACCTSTATUS").isEmpty());
		}
		// Runs on every call, so a second call with other credentials switches the member before
		// the menu opens.
		logIn(certNo, password);
		main.findViewById(R.id.main_msg_query_linear).performClick();
		// Tapping the query tile starts BankActivity, and the new screen is built from the intent
		// taken off the main screen's queue.
		return Robolectric.buildActivity(BankActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps a menu item and starts the screen it opens, with the intent it built. */
	private static <T extends Activity> T menu(BankActivity bank, int position, Class<T> screen) {
		GridView grid = (GridView) bank.findViewById(R.id.bank_gd);
		// Passes a freshly built row view and uses the position as the id too, which is what the
		// grid's item-click listener receives.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return start(bank, screen);
	}

	private static <T extends Activity> T start(Activity from, Class<T> screen) {
		// Takes the oldest intent not yet consumed; the class check fails the test if the tap
		// opened another screen, and a null intent throws here if nothing was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks a date through the screen's date dialog. */
	private static void pick(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		// The month is given 1-based and passed to DatePicker 0-based: June is given as 6 and set
		// as 5. The dialog read is the latest one shown, so the tap above must have opened it.
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date_picker_my)).updateDate(year, month - 1, day);
		d.findViewById(R.id.date_picker_sure_btn).performClick();
	}

	private static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		// XListView wraps its adapter to add header and footer rows; unwrapping counts only data
		// rows, so 20 loaded repayments count as 20 and not 20 plus the footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@Test
	public void accountInformationShowsEachMembersAccount() {
		// Menu position 0 opens the account information screen; its fields fill when the reply
		// waited on as 5001 arrives, which is why the wait checks the first field.
		AccountInformationActivity info = menu(openBank("350203198805120031", "abc12345"), 0, AccountInformationActivity.class);
		waitFor("5001", () -> !text(info, R.id.account_information__ed1).isEmpty());
		assertEquals("0101234567", text(info, R.id.account_information__ed1));
		// The screen masks the name and the ID number, formats amounts with thousands separators
		// and a 元 suffix, and writes the date as 年月日.
		assertEquals("陈*明", text(info, R.id.account_information__ed2));
		assertEquals("3502**********0031", text(info, R.id.account_information__ed3));
		assertEquals("2012年07月01日", text(info, R.id.account_information__ed4));
		assertEquals("正常", text(info, R.id.account_information__ed5));
		assertEquals("131,826.53元", text(info, R.id.account_information__ed6));
		assertEquals("厦门海湾软件有限公司", text(info, R.id.account_information__ed8));
		assertEquals("中国工商银行厦门分行", text(info, R.id.account_information__ed10));
		assertEquals("107,327.27元", text(info, R.id.account_information__ed11));

		// A second member on the same main screen must see a different account number and balance,
		// not the first member's reply.
		AccountInformationActivity other = menu(openBank("350206199008230047", "xm2024gjj"), 0, AccountInformationActivity.class);
		waitFor("5001", () -> !text(other, R.id.account_information__ed1).isEmpty());
		assertEquals("0107654321", text(other, R.id.account_information__ed1));
		assertEquals("42,447.66元", text(other, R.id.account_information__ed6));
	}

	@Test
	public void accountDetailsOfAPeriod() {
		AccountDetailChangeActivity change = menu(openBank("350203198805120031", "abc12345"), 1, AccountDetailChangeActivity.class);
		// A half-year period for which the server holds seven lines for this member.
		pick(change, R.id.account_detail_startDate, 2025, 1, 1);
		pick(change, R.id.account_detail_endDate, 2025, 6, 30);
		change.findViewById(R.id.account_detail_change_sure).performClick();
		AccountDetailActivity details = start(change, AccountDetailActivity.class);
		ListView list = (ListView) details.findViewById(R.id.account_detail_listview);
		waitFor("5002", () -> list.getAdapter().getCount() > 0);
		assertEquals(7, list.getAdapter().getCount());
		// The first row carries the account, the booking date, the signed amount, the kind of
		// entry and the balance after it.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("0101234567", text(first, R.id.item_account_details_ed1));
		assertEquals("2025年01月10日", text(first, R.id.item_account_details_ed2));
		assertEquals("+2,400.00元", text(first, R.id.item_account_details_ed3));
		assertEquals("汇缴", text(first, R.id.item_account_details_ed4));
		assertEquals("117,913.82元", text(first, R.id.item_account_details_ed5));

		// 林晓燕, the same period: her own account's lines
		change = menu(openBank("350206199008230047", "xm2024gjj"), 1, AccountDetailChangeActivity.class);
		pick(change, R.id.account_detail_startDate, 2025, 1, 1);
		pick(change, R.id.account_detail_endDate, 2025, 6, 30);
		change.findViewById(R.id.account_detail_change_sure).performClick();
		ListView hers = (ListView) start(change, AccountDetailActivity.class).findViewById(R.id.account_detail_listview);
		waitFor("5002", () -> hers.getAdapter().getCount() > 0);
		// Position 6 is the last of the second member's seven lines; its balance equals her
		// balance on the information screen, 42,447.66元.
		View last = hers.getAdapter().getView(6, null, hers);
		assertEquals("0107654321", text(last, R.id.item_account_details_ed1));
		assertEquals("结息", text(last, R.id.item_account_details_ed4));
		assertEquals("42,447.66元", text(last, R.id.item_account_details_ed5));
	}

	@Test
	public void accountDetailRules() {
		AccountDetailChangeActivity change = menu(openBank("350203198805120031", "abc12345"), 1, AccountDetailChangeActivity.class);
		// the default period (the last year) holds no lines: the empty answer
		change.findViewById(R.id.account_detail_change_sure).performClick();
		AccountDetailActivity empty = start(change, AccountDetailActivity.class);
		waitFor("5002", () -> empty.findViewById(R.id.account_detail_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.account_detail_listview).getVisibility());

		// a start after the end is refused before anything is sent
		while (shadowOf(change).getNextStartedActivity() != null) {
		}
		// The empty loop above drained every intent started so far, so the null check below proves
		// that the refused period started nothing.
		pick(change, R.id.account_detail_startDate, 2025, 6, 30);
		pick(change, R.id.account_detail_endDate, 2025, 1, 1);
		change.findViewById(R.id.account_detail_change_sure).performClick();
		assertEquals("起始日期不能大于截止日期,请重新选择", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(change).getNextStartedActivity());

		// another member's account is refused by the server
		prefs().putString("custAcct", "0107654321");
		// The stored account now points at another member's account, so the request asks for it;
		// the details screen opens and then finishes with the server's refusal as a toast.
		pick(change, R.id.account_detail_startDate, 2025, 1, 1);
		pick(change, R.id.account_detail_endDate, 2025, 6, 30);
		change.findViewById(R.id.account_detail_change_sure).performClick();
		AccountDetailActivity refused = start(change, AccountDetailActivity.class);
		waitFor("the refusal", refused::isFinishing);
		assertEquals("查无此账户信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loanAccountShowsTheSettlementDateOnlyForASettledLoan() {
		// BankActivity and UnitActivity hand the account over under "ABCDONE"
		LoanAccount account = new LoanAccount();
		// Amounts are given as plain decimal strings and the screen formats them: 600000.00 is
		// shown as 600,000.00元.
		account.setLoanAcct("35020100001234");
		account.setIdNo("350203198805120031");
		account.setCustName("陈志明");
		account.setLoanPrincipal("600000.00");
		account.setLoanBal("502613.47");
		account.setPaidPrincipal("97386.53");
		account.setPaidInterest("63698.05");
		account.setDelayPrincipal("0.00");
		account.setDelayInterest("0.00");
		account.setNeedAmt("3357.70");
		account.setAcctStatusName("正常");
		account.setEndDate("20250315");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LoanAccountActivity.class).putExtra("ABCDONE", account);
		LoanAccountActivity shown = Robolectric.buildActivity(LoanAccountActivity.class, open).setup().get();
		assertEquals("3502**********0031", text(shown, R.id.loan_account_ed8));
		assertEquals("陈*明", text(shown, R.id.loan_account_ed9));
		assertEquals("600,000.00元", text(shown, R.id.loan_account_ed10));
		// The settlement row (ll17) stays hidden while the status name is not the settled one.
		assertEquals(View.GONE, shown.findViewById(R.id.loan_account_ll17).getVisibility());

		account.setAcctStatusName("结清");
		// The same intent with the extra replaced; with the settled status the row appears and
		// shows the end date formatted as 年月日.
		LoanAccountActivity settled = Robolectric.buildActivity(LoanAccountActivity.class, open.putExtra("ABCDONE", account)).setup().get();
		assertEquals(View.VISIBLE, settled.findViewById(R.id.loan_account_ll17).getVisibility());
		assertEquals("2025年03月15日", text(settled, R.id.loan_account_ed17));
	}

	@Test
	public void staleSessionSendsEachQueryBackToLogIn() {
		BankActivity bank = openBank("350203198805120031", "abc12345");
		// A session the server does not know. Each query screen finishes, and the information and
		// loan screens open LoginActivity. The first refusal also clears the stored session to an
		// empty string, so it is set stale again before each later query.
		prefs().putString("sessionId", "stale");
		Activity info = menu(bank, 0, AccountInformationActivity.class);
		waitFor("5001", info::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getString("sessionId"));

		prefs().putString("sessionId", "stale");
		AccountDetailChangeActivity change = menu(bank, 1, AccountDetailChangeActivity.class);
		// The details screen reports the timeout as a toast instead, so only its finishing is
		// waited for.
		change.findViewById(R.id.account_detail_change_sure).performClick();
		Activity details = start(change, AccountDetailActivity.class);
		waitFor("5002", details::isFinishing);
		assertEquals("操作超时,请重新登录!", ShadowToast.getTextOfLatestToast());

		prefs().putString("sessionId", "stale");
		Activity loans = menu(bank, 2, LoanInformationActivity.class);
		waitFor("7008", loans::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(loans).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loansTheirDetailsRepaymentsAndOverdueTerms() {
		LoanInformationActivity loans = menu(openBank("350203198805120031", "abc12345"), 2, LoanInformationActivity.class);
		XListView list = (XListView) loans.findViewById(R.id.loan_information_listview);
		// The list gets an adapter only when the reply waited on as 7008 arrives, so a non-null
		// adapter marks the load as done.
		waitFor("7008", () -> list.getAdapter() != null);
		assertEquals(1, rows(list).getCount());
		View row = rows(list).getView(0, null, list);
		assertEquals("主借款人:", text(row, R.id.loan_info_id_class));
		assertEquals("厦门市思明区湖滨南路388号1203室", text(row, R.id.loan_info_houseAddr));

		// The row's buttons open the detail, the repayments and the overdue terms; each screen is
		// started from the loan list activity, not from the row.
		row.findViewById(R.id.loan_info_look_detail_btn).performClick();
		LoanDetailInfoActivity detail = start(loans, LoanDetailInfoActivity.class);
		assertEquals("35020100001234", text(detail, R.id.loan_detail_loanAcct));
		assertEquals("600,000.00", text(detail, R.id.loan_detail_loanPrincipal));
		assertEquals("20年", text(detail, R.id.loan_detail_loanLimit));
		// The rate is shown per mille and the term in years; for this member the main-borrower
		// block is hidden and the borrower block is shown, with the mate's name masked.
		assertEquals("2.583‰", text(detail, R.id.loan_detail_rate));
		assertEquals("公积金贷款", text(detail, R.id.loan_detail_busiPubFlag));
		assertEquals(View.GONE, detail.findViewById(R.id.loan_detail_mainBorrower_linear1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.loan_detail_borrower_linear2).getVisibility());
		assertEquals("林*燕", text(detail, R.id.loan_detail_mainBorrowerMate_name));

		// repayments of the last three years: a page of 20, then the rest through the list's footer
		row.findViewById(R.id.loan_info_pay_dai_detail_btn).performClick();
		LoanDetailChangeActivity change = start(loans, LoanDetailChangeActivity.class);
		Calendar from = Calendar.getInstance();
		// Three years back from today; the month is made 1-based because pick converts it back.
		from.add(Calendar.YEAR, -3);
		pick(change, R.id.account_detail_change_img2, from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1,
				from.get(Calendar.DAY_OF_MONTH));
		change.findViewById(R.id.account_detail_change_sure).performClick();
		LoanAccountDetailActivity repaid = start(change, LoanAccountDetailActivity.class);
		XListView pays = (XListView) repaid.findViewById(R.id.loan_account_detail_listview);
		waitFor("7006", () -> pays.getAdapter() != null);
		// The first page holds 20 repayments.
		assertEquals(20, rows(pays).getCount());
		View pay = rows(pays).getView(0, null, pays);
		assertTrue(text(pay, R.id.loan_pay_detail_bankSumy).endsWith("期正常还款"));
		assertEquals("+3,357.70", text(pay, R.id.loan_pay_detail_amount));
		// The adapter's last position is the XListView footer; tapping it requests the next page,
		// after which the data rows exceed 20 and reach at least 36.
		pays.getAdapter().getView(pays.getAdapter().getCount() - 1, null, pays).performClick();
		waitFor("7006 page 2", () -> rows(pays).getCount() > 20);
		assertTrue(rows(pays).getCount() >= 36);

		// the loan is repaid on time: no overdue terms
		row.findViewById(R.id.loan_info_overdue_detail_btn).performClick();
		OverdueCaseInformationActivity overdue = start(loans, OverdueCaseInformationActivity.class);
		// The overdue block becomes visible when the reply waited on as 7007 arrives; zero overdue
		// principal and a zero count show that the loan was repaid on time.
		waitFor("7007", () -> overdue.findViewById(R.id.loan_overdue_linear).getVisibility() == View.VISIBLE);
		assertEquals("600,000.00", text(overdue, R.id.loan_overdue_loanPrincipal));
		assertEquals("0.00", text(overdue, R.id.loan_overdue_delayPrincipal));
		assertEquals("0", text(overdue, R.id.loan_overdue_totalDelayTimes));

		// 林晓燕 sees the same loan as the main borrower's mate
		LoanInformationActivity hers = menu(openBank("350206199008230047", "xm2024gjj"), 2, LoanInformationActivity.class);
		XListView herList = (XListView) hers.findViewById(R.id.loan_information_listview);
		waitFor("7008", () -> herList.getAdapter() != null);
		View herRow = rows(herList).getView(0, null, herList);
		// Logged in as the spouse, the same loan's row labels the role as the main borrower's mate
		// and masks the name.
		assertEquals("主借款人配偶:", text(herRow, R.id.loan_info_id_class));
		assertEquals("林*燕", text(herRow, R.id.loan_info_custName));
	}

	@Test
	public void aRowReusedForTheSecondLoanIsNumberedAndOpensThatLoan() {
		LoanInfoQueryAdapter adapter = new LoanInfoQueryAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(new LoanGjjInfo(), new LoanGjjInfo()));
		// An array so the lambda can record the position it was called with; -1 means no call.
		int[] looked = {-1};
		adapter.setLookListener(position -> looked[0] = position);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// Row 0's view is passed as the convert view for row 1, as a recycling ListView does, so
		// the row must be rebound to the second loan.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		row.findViewById(R.id.loan_info_look_detail_btn).performClick();
		// The number label and the reported position are joined into one string: the label must
		// read the second loan's number 2, and the click must report position 1.
		assertEquals("贷 款  2 1", text(row, R.id.loan_info_num) + " " + looked[0]);
	}
}
