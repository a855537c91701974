/*
 * Checks the loan list of the loan menu, the progress screen a row opens, and the schedule
 * screens, against members kept in server.store(). Progress steps are checked through drawnText,
 * which draws a LoanProgressView onto a canvas and reads back the text its shadow recorded. Legacy
 * graphics mode is set on the class because the cast to ShadowLegacyCanvas holds only in that
 * mode. Screens are moved between by taking the next started intent and building the activity it
 * names.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.entity.LoanFlow;
import com.zentadex.xmgjj.loanproview.LoanBusProDiagram;
import com.zentadex.xmgjj.loanproview.LoanMortgageActivity;
import com.zentadex.xmgjj.loanproview.LoanProgressActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.LoanProgressView;
import com.zentadex.xmgjj.view.LoanScheduleActivity;
import com.zentadex.xmgjj.view.LoanScheduleInformationActivity;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.UnitActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/** The loan list of the loan menu, a loan's handling progress and its diagram; the loan schedule. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LoanProgressTest extends AppTestBase {

	private static final String CHEN = "350203198805120031";

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The texts a view draws, one a line. */
	static String drawnText(View view) {
		// A canvas with no bitmap is enough, since the legacy shadow records each text drawn
		// instead of painting pixels.
		Canvas canvas = new Canvas();
		view.draw(canvas);
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
		StringBuilder text = new StringBuilder();
		// Entries come in drawing order, one line each.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			text.append(shadow.getDrawnTextEvent(i).text).append('\n');
		}
		return text.toString();
	}

	/** The loan menu's "贷款进度" item, started as the menu starts it. */
	private static LoanMortgageActivity openLoans() {
		UnitActivity unit = Robolectric.buildActivity(UnitActivity.class).setup().get();
		((GridView) unit.findViewById(R.id.unit_gd)).performItemClick(null, 3, 3);
		// The intent is taken as it is, so the menu must start nothing else before it.
		Intent next = shadowOf(unit).getNextStartedActivity();
		return Robolectric.buildActivity(LoanMortgageActivity.class, next).setup().get();
	}

	@Test
	public void loanApplicationShowsItsStepsAndDiagram() {
		logIn(CHEN, "abc12345");
		JSONObject apply = new JSONObject();
		apply.put("fwzl", "厦门市湖里区金山路66号802室");
		apply.put("applyGjjDkAmt", "500000");
		apply.put("yearLimit", "25");
		apply.put("cancelCnt", "1");
		// Adds an application for the member; its address and cancel count come back on the
		// screens below.
		server.store().apply("loan", server.store().member(CHEN), apply);

		LoanMortgageActivity loans = openLoans();
		ListView list = (ListView) loans.findViewById(R.id.mortgage_list_view);
		// The adapter is set only once the reply is in.
		waitFor("the loans", () -> list.getAdapter() != null);
		// The adapter count includes footer views, so they are subtracted; 2 rows are the stored
		// loan plus the application just added.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("厦门市思明区湖滨南路388号1203室", text(list.getAdapter().getView(0, null, list), R.id.loan_gjj_houseAddr));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("主借款人:", text(row, R.id.loan_gjj_name_title));
		assertEquals("厦门市湖里区金山路66号802室", text(row, R.id.loan_gjj_houseAddr));

		// Row 1, the new application, opens the progress screen.
		list.performItemClick(row, 1, 1);
		LoanProgressActivity progress = Robolectric.buildActivity(LoanProgressActivity.class,
				shadowOf(loans).getNextStartedActivity()).setup().get();
		LinearLayout steps = (LinearLayout) progress.findViewById(R.id.loan_progress_loan_linear);
		// The step list fills in after the reply; this loan is expected to give one
		// LoanProgressView.
		waitFor("the steps", () -> steps.getChildCount() == 1);
		// The shown cancel count is the cancelCnt stored above.
		assertEquals("1", ((TextView) progress.findViewById(R.id.loan_progress_look_cancelCount)).getText().toString());
		LoanProgressView view = (LoanProgressView) steps.getChildAt(0);
		String drawn = drawnText(view);
		// The drawn text is the failure message, so a failing run shows what was drawn.
		assertTrue(drawn, drawn.contains("申请受理") && drawn.contains("贷款发放") && drawn.contains("待办理"));

		progress.findViewById(R.id.loan_progress_look_img).performClick();
		assertEquals(LoanBusProDiagram.class.getName(), shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
		// The diagram screen is built from a bare launch, which checks only that it sets up
		// without the started intent.
		Robolectric.buildActivity(LoanBusProDiagram.class).setup();
	}

	@Test
	public void aBorrowersSpouseFollowsTheSameLoan() {
		logIn("350206199008230047", "xm2024gjj");                                            // 林晓燕, 陈志明's spouse
		// Another member sees the same first loan address as the borrower.
		LoanMortgageActivity loans = openLoans();
		ListView list = (ListView) loans.findViewById(R.id.mortgage_list_view);
		waitFor("the loans", () -> list.getAdapter() != null);
		assertEquals("厦门市思明区湖滨南路388号1203室", text(list.getAdapter().getView(0, null, list), R.id.loan_gjj_houseAddr));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		LoanProgressActivity progress = Robolectric.buildActivity(LoanProgressActivity.class,
				shadowOf(loans).getNextStartedActivity()).setup().get();
		LinearLayout steps = (LinearLayout) progress.findViewById(R.id.loan_progress_loan_linear);
		// The wait also ends if the screen finishes, so a refusal fails on the count below rather
		// than leaving the wait unmet.
		waitFor("the steps", () -> steps.getChildCount() == 1 || progress.isFinishing());
		assertEquals(1, steps.getChildCount());
	}

	@Test
	public void scheduleShowsTheLoanFlowHandedOn() {
		JSONObject loan = server.store().member(CHEN).getJSONObject("loan");
		ArrayList<LoanFlow> flows = new ArrayList<>();
		// One LoanFlow is built from the stored loan's own fields, with two empty strings among
		// its arguments, so the row values checked below come from that record.
		flows.add(new LoanFlow(loan.getString("loanCode"), loan.getString("bankCode"), loan.getString("bankName"),
				loan.getString("branchCode"), loan.getString("branchName"), "", "", loan.getString("mainBorrower"), CHEN,
				"20220221", loan.getString("houseAddr"), loan.getString("loanStatus"), loan.getString("loanStatusName")));
		// The list reaches the schedule screen under the extra key ABCDONE.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoanScheduleActivity.class).putExtra("ABCDONE", flows);
		LoanScheduleActivity schedule = Robolectric.buildActivity(LoanScheduleActivity.class, start).setup().get();
		// This click opens the detail screen; its intent carries on what the schedule screen was
		// given.
		schedule.findViewById(R.id.loan_schedule_tv6).performClick();
		Intent next = shadowOf(schedule).getNextStartedActivity();
		LoanScheduleInformationActivity info = Robolectric.buildActivity(LoanScheduleInformationActivity.class, next).setup().get();
		ListView list = (ListView) info.findViewById(R.id.loan_schedule_information_listview);
		// One flow in gives one row out.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("GJ2022031500123", text(row, R.id.item_loanflow_info_ed1));
		assertEquals("思明管理部", text(row, R.id.item_loanflow_info_ed3));
		assertEquals("正常还款", text(row, R.id.item_loanflow_info_ed9));
	}

	@Test
	public void noLoanOrStaleSessionLeavesTheList() {
		logIn("350211198512150018", "123456");
		// This member has no loan, so the list screen shows a toast and finishes.
		LoanMortgageActivity none = openLoans();
		waitFor("the empty reply", none::isFinishing);
		assertEquals("没有查询到数据", ShadowToast.getTextOfLatestToast());

		// A stale session id makes the request time out; the screen finishes and starts
		// LoginActivity.
		prefs().putString("sessionId", "stale");
		LoanMortgageActivity stale = openLoans();
		waitFor("the timeout", stale::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
	}
}
