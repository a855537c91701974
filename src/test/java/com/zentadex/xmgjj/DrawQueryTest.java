/*
 * Stores withdrawals on the stub directly, shaped as the withdrawal screens send them. It then
 * walks the progress list opened from the information menu and a row's detail screen. The list,
 * the status tip on the detail screen and the detail tab are checked against the stored serial,
 * year, reason names and approval state. launch runs the splash first because the reason names
 * come from the dictionary it loads. Row views are built through the adapters' getView rather than
 * read from laid-out children.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.drawquery.DrawQueryActivity;
import com.zentadex.xmgjj.drawquery.DrawQueryDetailActivity;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.view.BankActivity;
import com.zentadex.xmgjj.view.LoginActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The withdrawal progress list of the information menu, and one withdrawal's status and detail tabs. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DrawQueryTest extends AppTestBase {

	private static final String CHEN = "350203198805120031";

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Keeps a withdrawal as the withdrawal screens do: their request BODY plus drawType, their TrsCode. */
	private static JSONObject storeDraw(String drawType, String drawReason, String apprStatus) {
		JSONObject body = new JSONObject();
		body.put("custAcct", "0101234567");
		body.put("custName", "陈志明");
		body.put("custIdNo", CHEN);
		body.put("acctKind", "1");
		body.put("closeFlag", "1");
		body.put("traninAcct", "6222021902001234567");
		body.put("traninAcctName", "陈志明");
		body.put("traninBank", "中国工商银行");
		body.put("traninBankCode", "102");
		body.put("drawReason", drawReason);
		body.put("drawType", drawType);
		body.put("apprStatus", apprStatus);
		body.put("apprOption", "材料不全");
		// The returned object is the stored record, so its serialNo and inputTime can be compared
		// with what the screens show.
		return server.store().apply("draw", server.store().member(CHEN), body);
	}

	/** The information menu's "提取进度" item, started as the menu starts it; waits for the list. */
	private static ListView openDraws(DrawQueryActivity[] query) {
		BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
		((GridView) bank.findViewById(R.id.bank_gd)).performItemClick(null, 3, 3);
		query[0] = Robolectric.buildActivity(DrawQueryActivity.class, shadowOf(bank).getNextStartedActivity()).setup().get();
		ListView list = (ListView) query[0].findViewById(R.id.draw_query_list_view);
		// Either the list gets an adapter or the screen finishes (no data or a stale session), so
		// the wait covers both outcomes.
		waitFor("the withdrawals", () -> list.getAdapter() != null || query[0].isFinishing());
		return list;
	}

	/** Taps a row and opens the detail screen that the 6101 reply leads to. */
	private static DrawQueryDetailActivity openDetail(DrawQueryActivity query, ListView list, int position) {
		// The row view is built through the adapter and passed to the click, since the rows may
		// not be laid out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		waitFor("the approval records", () -> shadowOf(query).peekNextStartedActivity() != null);
		Intent next = shadowOf(query).getNextStartedActivity();
		assertEquals(DrawQueryDetailActivity.class.getName(), next.getComponent().getClassName());
		DrawQueryDetailActivity detail = Robolectric.buildActivity(DrawQueryDetailActivity.class, next).setup().get();
		// Lets the detail screen's posted work run before its views are read.
		ShadowLooper.idleMainLooper();
		return detail;
	}

	private static View detailRow(DrawQueryDetailActivity detail) {
		// The detail tab is filled only after this click and an idle of the looper.
		detail.findViewById(R.id.draw_query_business_detail_linear).performClick();
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) detail.findViewById(R.id.draw_query_detail_listview);
		return rows.getAdapter().getView(0, null, rows);
	}

	/** The splash, as the app starts: it loads the dictionary that the screens name the reasons by. */
	private static void launch() {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		SqlUtil dict = new SqlUtil(RuntimeEnvironment.getApplication());
		waitFor("the dictionary", () -> !dict.queryNamesByType("ZQYY").isEmpty());
		// Two seconds of looper time let the splash move on to the main screen, which is checked
		// below.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedWithdrawalShowsInListWithStatusAndDetailTabs() {
		launch();
		logIn(CHEN, "abc12345");
		JSONObject stored = storeDraw("6001", "34", "1");
		DrawQueryActivity[] query = new DrawQueryActivity[1];
		ListView list = openDraws(query);
		// The list has one row more than the draws the stub stored for CHEN; the last row reads
		// 偿还住房公积金贷款, so it is not one of the draws stored here.
		assertEquals(server.store().applications("draw", server.store().member(CHEN)).size() + 1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(stored.getString("serialNo"), text(row, R.id.draw_query_serial));
		assertEquals("已受理", text(row, R.id.draw_query_status_name));
		assertEquals("离开本市", text(row, R.id.draw_query_reason));
		assertEquals("偿还住房公积金贷款", text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list),
				R.id.draw_query_reason));

		DrawQueryDetailActivity detail = openDetail(query[0], list, 0);
		LinearLayout tips = (LinearLayout) detail.findViewById(R.id.draw_query_status_tip_linear);
		String drawn = LoanProgressTest.drawnText(tips.getChildAt(0));
		assertTrue(drawn, drawn.contains("已受理") && drawn.contains("审批通过") && drawn.contains("已入账"));
		// Only the year is checked: an inputTime starting 2025 must show 受理日期:2025年.
		assertTrue(drawn, drawn.contains("受理日期:" + stored.getString("inputTime").substring(0, 4) + "年"));

		View item = detailRow(detail);
		assertEquals("离开本市提取", text(item, R.id.draw_query_detail_drawTypeName));
		// The amount is shown with a thousands separator and two decimals.
		assertEquals("131,826.53", text(item, R.id.draw_query_detail_drawAmt));
		assertEquals("6222***********4567", text(item, R.id.draw_query_detail_traninAcct));
		// The opinion row stays hidden for an accepted withdrawal, even though apprOption was
		// stored.
		assertEquals(View.GONE, item.findViewById(R.id.draw_query_detail_apprOption_linear).getVisibility());
	}

	@Test
	public void refusedWithdrawalShowsItsStatusInRed() {
		launch();
		logIn(CHEN, "abc12345");
		storeDraw("6011", "17", "5");
		DrawQueryActivity[] query = new DrawQueryActivity[1];
		ListView list = openDraws(query);
		assertEquals("审批不通过", text(list.getAdapter().getView(0, null, list), R.id.draw_query_status_name));
		View item = detailRow(openDetail(query[0], list, 0));
		TextView option = (TextView) item.findViewById(R.id.draw_query_detail_apprOption);
		assertEquals(View.VISIBLE, item.findViewById(R.id.draw_query_detail_apprOption_linear).getVisibility());
		assertEquals("材料不全", option.getText().toString());
		// For a refused withdrawal the stored opinion is shown in red.
		assertEquals(Color.RED, option.getCurrentTextColor());
	}

	@Test
	public void noWithdrawalOrStaleSessionLeavesTheList() {
		logIn("350211198512150018", "123456");
		DrawQueryActivity[] query = new DrawQueryActivity[1];
		// The member logged in here has no stored withdrawal, so the screen finishes with a toast.
		openDraws(query);
		assertTrue(query[0].isFinishing());
		assertEquals("没有查询到数据", ShadowToast.getTextOfLatestToast());

		// Reuses the same array slot; openDraws overwrites it with the new screen.
		prefs().putString("sessionId", "stale");
		openDraws(query);
		assertTrue(query[0].isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(query[0]).getNextStartedActivity().getComponent().getClassName());
	}
}
