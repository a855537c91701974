/*
 * Exercises the convenience-services tab of the main screen against the local test server that
 * AppTestBase provides. Each test boots the app through the splash screen and taps a row of the
 * tab. It builds the activity that the tap recorded, sets the screen's spinners, presses its
 * search button, then reads list rows or the URL the detail WebView was told to load. The helpers
 * keep no state between calls. Each one reads the intent most recently started by the activity it
 * is given, so it must be called right after the tap that started that intent.
 */
package com.zentadex.xmgjj.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.AppTestBase;
import com.zentadex.xmgjj.LoadingActivity;
import com.zentadex.xmgjj.guideview.BankBranchesActivity;
import com.zentadex.xmgjj.guideview.GkActivity;
import com.zentadex.xmgjj.guideview.PolicyActivity;
import com.zentadex.xmgjj.guideview.ServiceGuideActivity;
import com.zentadex.xmgjj.guideview.SingleGkActivity;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.NewsDetailActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The convenience-services tab: hotline, bank branches, service guide, policies, public notices. */
public class ConvenienceServicesTest extends AppTestBase {

	/**
	 * Builds the splash activity and advances the main looper two seconds so its delayed start of
	 * the main screen runs. Without that idle, getNextStartedActivity would return null and
	 * building MainActivity would have no intent.
	 */
	private static MainActivity launch() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/** Taps a row of the tab and opens the screen that it starts. */
	private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
		main.findViewById(row).performClick();
		// Robolectric records started activities instead of running them, so the intent is taken
		// from the shadow. It is checked to name the expected class before the screen is built
		// from it; a tap that starts nothing fails here on the null intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// The list is filled from a server reply after the screen is built. Reading it before an
		// adapter with at least one row is attached and shown would see no adapter or zero rows.
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.isShown());
		return list;
	}

	private static String row(ListView list, int position, int textId) {
		// Passing a null convertView makes the adapter inflate a fresh row, so the text comes from
		// the adapter's data rather than from child views that may not be laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	/** Taps a row of a document list and returns the URL that the detail screen it opens loads. */
	private static String openDocument(Activity a, ListView list, int position, Class<? extends Activity> detail) {
		// Passes the position as both position and id. The detail intent is then read from the
		// activity that owns the list, not from the list.
		list.performItemClick(null, position, position);
		Activity page = Robolectric.buildActivity(detail, shadowOf(a).getNextStartedActivity()).setup().get();
		// The result is the URL the WebView's shadow last recorded a load for; the WebView itself
		// fetches nothing under Robolectric.
		return shadowOf((WebView) page.findViewById(R.id.news_detail_web)).getLastLoadedUrl();
	}

	@Test
	public void eachServiceOfTheTabWorks() throws Exception {
		MainActivity main = launch();
		// Expected document URLs are built on the loopback address and the port of the test
		// server.
		String base = "http://127.0.0.1:" + server.port();

		main.findViewById(R.id.fragment_convenience_services_rl2).performClick();
		// The hotline row starts a dial intent rather than a screen, so only its data URI is
		// compared.
		assertEquals("tel:059212329", shadowOf(main).getNextStartedActivity().getDataString());

		BankBranchesActivity branches = open(main, R.id.fragment_convenience_services_rl3, BankBranchesActivity.class);
		((Spinner) branches.findViewById(R.id.activity_bank_branches_sp1)).setSelection(0);   // 中国工商银行
		((Spinner) branches.findViewById(R.id.activity_bank_branches_sp2)).setSelection(2);   // 贷款受理
		branches.findViewById(R.id.activity_bank_branches_btn).performClick();
		ListView found = list(branches, R.id.activity_bank_branches_listview);
		// The adapter count includes the footer row, so a single matching branch gives a count of
		// two.
		assertEquals(1 + 1, found.getAdapter().getCount());                                  // the one branch and the footer
		assertEquals("工商银行厦门分行营业部", row(found, 0, R.id.item_bank_branches_tv1));

		ServiceGuideActivity guide = open(main, R.id.fragment_convenience_services_rl4, ServiceGuideActivity.class);
		((Spinner) guide.findViewById(R.id.activity_service_guide_sp1)).setSelection(1);     // 住房公积金个人业务
		Spinner kinds = (Spinner) guide.findViewById(R.id.activity_service_guide_sp2);
		// The second spinner's entries depend on the first spinner's selection and arrive later.
		// Waiting for three entries makes sure index 1 exists before it is selected.
		waitFor("the business kinds", () -> kinds.getCount() == 3);
		kinds.setSelection(1);                                                               // 租房提取
		// Runs the selection listeners queued on the main looper before the search button reads
		// the spinners.
		ShadowLooper.idleMainLooper();
		guide.findViewById(R.id.activity_service_guide_btn).performClick();
		ListView guides = list(guide, R.id.activity_service_guide__listview);
		assertEquals("租房提取", row(guides, 0, R.id.item_service_guide_tv1));
		assertEquals(base + "/info/guides/3", openDocument(guide, guides, 0, NewsDetailActivity.class));

		PolicyActivity policy = open(main, R.id.fragment_convenience_services_rl5, PolicyActivity.class);
		ListView policies = list(policy, R.id.activity_policy__listview);
		assertEquals("住房公积金管理条例", row(policies, 0, R.id.item_service_guide_tv1));
		assertEquals(base + "/info/policies/0", openDocument(policy, policies, 0, NewsDetailActivity.class));

		// GkActivity reuses the bank-branches view ids for its spinner, its search button and its
		// list.
		GkActivity gk = open(main, R.id.fragment_convenience_services_rl6, GkActivity.class);
		((Spinner) gk.findViewById(R.id.activity_bank_branches_sp2)).setSelection(3);         // 财务报告
		gk.findViewById(R.id.activity_bank_branches_btn).performClick();
		ListView notices = list(gk, R.id.activity_bank_branches_listview);
		assertEquals("厦门市住房公积金2024年度财务报告", row(notices, 0, R.id.item_service_guide_tv1));
		String page = openDocument(gk, notices, 0, SingleGkActivity.class);
		assertEquals(base + "/info/notices/3", page);
		// Fetches the URL directly, because the WebView renders nothing under Robolectric. The \A
		// delimiter makes next() return the whole stream as one token.
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(page).openStream(), "UTF-8")) {
			assertTrue(in.useDelimiter("\\A").next().contains("住房公积金缴存余额1560亿元"));
		}
	}

	@Test
	public void aBankWithoutBranchesIsToldAndLoadingPastTheLastPageKeepsTheList() {
		BankBranchesActivity branches = open(launch(), R.id.fragment_convenience_services_rl3, BankBranchesActivity.class);
		Spinner bank = (Spinner) branches.findViewById(R.id.activity_bank_branches_sp1);
		bank.setSelection(1);                                                                // 中国农业银行
		branches.findViewById(R.id.activity_bank_branches_btn).performClick();
		// A bank with no matching branches shows a toast instead of filling the list; the test
		// waits for that toast's text.
		waitFor("the refusal", () -> "未查询到相关网点信息".equals(ShadowToast.getTextOfLatestToast()));

		// Switching back to the first bank and searching again fills the list, so the next steps
		// have rows to page through.
		bank.setSelection(0);
		branches.findViewById(R.id.activity_bank_branches_btn).performClick();
		ListView found = list(branches, R.id.activity_bank_branches_listview);
		ListAdapter rows = found.getAdapter();
		// Two branches plus the footer row.
		assertEquals(2 + 1, rows.getCount());
		View footer = rows.getView(2, null, found);
		// Clicking the footer requests the next page. Because the first page already held every
		// branch, that request comes back empty.
		footer.performClick();                                                               // load more
		View hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer's hint text becoming visible marks that the page-2 reply has been handled.
		waitFor("page 2", () -> hint.getVisibility() == View.VISIBLE);
		// An unchanged count and an unchanged second row show that an empty page neither clears
		// the list nor appends to it.
		assertEquals(2 + 1, rows.getCount());
		assertEquals("工商银行厦门湖里支行", row(found, 1, R.id.item_bank_branches_tv1));
	}
}
