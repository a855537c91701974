/*
 * Covers the member's message centre: the prompt shown after log-in, the list and its unread
 * markers, marking a message read, paging past the end, a rejected session, the polling service,
 * and the withdrawal-message page. Read state is kept by the server's store, so each test restarts
 * the server first. Activities started by taps are recorded rather than run, and are built from
 * the recorded intents. Intents without a component are skipped until an activity intent appears.
 */
package com.zentadex.xmgjj.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentadex.xmgjj.AppTestBase;
import com.zentadex.xmgjj.LoadingActivity;
import com.zentadex.xmgjj.entity.UserMessage;
import com.zentadex.xmgjj.message.LoadDrawMessageAct;
import com.zentadex.xmgjj.message.MsgDetailActivity;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.services.MyService;
import com.zentadex.xmgjj.view.NoticeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The member's messages: the new-message prompt after log-in, the list, a message's detail. */
public class MessagesTest extends AppTestBase {

	/** A delivered message is read from then on: each test starts from the seeded messages. */
	@Before
	public void freshServer() throws Exception {
		// Stopping before starting means each test runs against a freshly seeded store instead of
		// one whose messages an earlier test already marked read.
		stopServer();
		startServer();
	}

	/**
	 * Same boot sequence as elsewhere: the two-second idle lets the splash start MainActivity
	 * before its intent is read.
	 */
	private static MainActivity launch() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// The adapter count includes footer views, so they are subtracted to read only message
		// rows. Each row is inflated fresh from the adapter.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(text(list.getAdapter().getView(i, null, list), R.id.loan_draw_msg_title));
		}
		return titles;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void newMessagePromptOpensTheListAndAMessage() {
		MainActivity main = launch();
		logIn("350203198805120031", "abc12345");
		// The prompt appears only after the server has answered the check made once the user is
		// logged in, so the test waits for a dialog that is showing.
		waitFor("the new-message prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您有新消息,是否立即查看?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent next = shadowOf(main).getNextStartedActivity();
		// Intents with no component are skipped until an explicit activity intent appears. If the
		// queue runs out first, next becomes null and the loop fails on the null intent.
		while (next.getComponent() == null) {                                               // the permission request
			next = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notice_center_xlist_view);
		waitFor("the messages", () -> list.getAdapter() != null);
		List<String> titles = titles(list);                                                // the prompted one first, each once
		assertEquals(List.of("贷款还款提醒", "缴存到账提醒", "年度结息通知", "提取到账通知"), titles);
		ListAdapter rows = list.getAdapter();
		// On a fresh row, a visible tip view marks the second message as unread.
		assertEquals(View.VISIBLE, rows.getView(1, null, list).findViewById(R.id.loan_draw_msg_tip).getVisibility());

		list.performItemClick(null, 1, 1);
		// A row inflated after the click has its tip INVISIBLE rather than GONE, which shows that
		// the adapter's data changed, not just the old view.
		assertEquals(View.INVISIBLE, rows.getView(1, null, list).findViewById(R.id.loan_draw_msg_tip).getVisibility());
		Activity detail = Robolectric.buildActivity(MsgDetailActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		assertEquals("缴存到账提醒", text(detail.getWindow().getDecorView(), R.id.msg_detail_title));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.msg_detail_content).contains("汇缴到账2400.00元"));

		// A new NoticeActivity loads the list again, so the hidden tip there has to come from the
		// server's record rather than from the first adapter.
		ListView again = (ListView) messageCentre(main).findViewById(R.id.notice_center_xlist_view);   // stays read
		waitFor("the messages", () -> again.getAdapter() != null);
		assertEquals(titles, titles(again));
		assertEquals(View.INVISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.loan_draw_msg_tip).getVisibility());
	}

	/** Opens the message centre from the account tab. */
	private static NoticeActivity messageCentre(MainActivity main) {
		main.findViewById(R.id.main_msg_center_linear).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Skips intents with no component, for the same reason as in the prompt test.
		while (next.getComponent() == null) {
			next = shadowOf(main).getNextStartedActivity();
		}
		return Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
	}

	@Test
	public void loadingPastTheLastPageSaysSoAndAStaleSessionSendsBackToLogIn() {
		MainActivity main = launch();
		logIn("350203198805120031", "abc12345");
		NoticeActivity notices = messageCentre(main);
		ListView list = (ListView) notices.findViewById(R.id.notice_center_xlist_view);
		waitFor("the messages", () -> list.getAdapter() != null);
		// Four messages plus the footer row.
		assertEquals(4, list.getAdapter().getCount() - 1);
		// The footer's click asks for the next page. The server has nothing beyond the first page,
		// so a toast appears and the count stays the same.
		list.getAdapter().getView(4, null, list).performClick();                             // the footer: load more
		waitFor("page 2", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list.getAdapter().getCount() - 1);

		// Replaces the stored session id so the server rejects the next request. The freshly
		// opened message centre should then finish, show the time-out toast and start the log-in
		// screen.
		prefs().putString("sessionId", "a-session-the-server-has-dropped");
		NoticeActivity stale = messageCentre(main);
		waitFor("the time-out", stale::isFinishing);
		assertTrue(ShadowToast.showedToast("操作超时,请重新登录!"));
		assertEquals("com.zentadex.xmgjj.view.LoginActivity", shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMainScreenStartsThePollWhichAsksForNewMessagesInTheSession() {
		MainActivity main = launch();
		logIn("350203198805120031", "abc12345");
		// Logging in starts MyService. Robolectric only records the start, so the test builds the
		// service itself and runs onStartCommand with flags 0 and start id 1.
		Intent poll = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), poll.getComponent().getClassName());
		Robolectric.buildService(MyService.class, poll).create().startCommand(0, 1);
		String replyStart = "{\"ROOT\":{\"HEAD\":{\"TrsCode\"";
		// The poll's reply is detected only through log lines under the tag "TAG" that begin with
		// the JSON prefix; no other output of the service is checked.
		waitFor("the poll", () -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith(replyStart)));
		String reply = ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.startsWith(replyStart)).findFirst().get().msg;
		// Passing the reply as the assertion message prints it when the check fails.
		assertTrue(reply, reply.contains("\"TrsCode\":\"9010\",\"ResCode\":\"000\"") && reply.contains("缴存到账提醒"));
	}

	@Test
	public void theWithdrawalMessagePageListsTheMessagesItIsGiven() {
		// Builds the message locally; this page is filled from its intent and needs no server or
		// log-in.
		UserMessage m = new UserMessage();
		m.setInfoTitle("提取到账通知");
		m.setContent("您申请的租房提取9000.00元已转入尾号5678的银行卡。");
		m.setInputTime("20240912");
		m.setUnreadFlag("1");
		ArrayList<UserMessage> given = new ArrayList<UserMessage>(List.of(m));
		// The page reads its messages from a parcelable list extra under the key "drawMsg".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadDrawMessageAct.class).putParcelableArrayListExtra("drawMsg", given);
		Activity page = Robolectric.buildActivity(LoadDrawMessageAct.class, intent).setup().get();
		ListView list = (ListView) page.findViewById(R.id.loan_draw_msg_listView);
		assertEquals(List.of("提取到账通知"), titles(list));
		// An eight-digit input time is shown as year, month and day with the Chinese unit
		// characters, keeping the zero padding.
		assertEquals("2024年09月12日", text(list.getAdapter().getView(0, null, list), R.id.loan_draw_msg_time));
	}
}
