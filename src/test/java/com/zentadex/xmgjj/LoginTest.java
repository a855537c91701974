/*
 * Exercises logging in, the account menus, logging out and session expiry with Robolectric against
 * the test server. loginScreen builds LoginActivity with a given intent, types the ID number and
 * password and taps the button. The tests then pass results between screens by hand with
 * receiveResult: LoginActivity returns 3 to LoginCheckActivity, which returns 1000 to
 * MainActivity. Stored values are read back through prefs(), and each test first clears sessionId
 * or logs in to set its starting state.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.AccountInformationActivity;
import com.zentadex.xmgjj.view.BankActivity;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.LoginCheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in with ID number and password from the home tab, use the account menus, 注销; wrong input; session timeout. */
public class LoginTest extends AppTestBase {

	private static LoginActivity loginScreen(Intent intent, String certNo, String password) {
		// The fields are typed and the button tapped only after setup, so the screen's listeners
		// are in place.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_ed1)).setText(certNo);
		((EditText) login.findViewById(R.id.login_ed2)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void logInFromHomeTabOpensMenusAndLogsOut() {
		// An empty session id makes MainActivity start logged out, with its label reading 登录.
		prefs().putString("sessionId", "");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TextView label = (TextView) main.get().findViewById(R.id.main_login);
		assertEquals("登录", label.getText().toString());
		// A menu tapped while logged out shows a prompt instead of opening. Its positive button
		// starts LoginCheckActivity once the looper has run.
		main.get().findViewById(R.id.main_draw_linear).performClick();     // a menu while logged out
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未登录,请先登录.", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginCheckActivity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		// Tapping the label starts LoginCheckActivity too; this intent is kept because the result
		// to MainActivity is delivered against it.
		label.performClick();
		Intent check = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginCheckActivity.class.getName(), check.getComponent().getClassName());

		LoginCheckActivity checkScreen = Robolectric.buildActivity(LoginCheckActivity.class, check).setup().get();
		checkScreen.findViewById(R.id.pass_login).performClick();
		Intent loginIntent = shadowOf(checkScreen).getNextStartedActivity();
		LoginActivity login = loginScreen(loginIntent, "350203198805120031", "abc12345");
		waitFor("the log-in", login::isFinishing);
		// A successful log-in finishes the screen with result 3 and saves the member's details
		// from the server's reply; the saved password stays empty.
		assertEquals(3, shadowOf(login).getResultCode());
		assertEquals("20250630", prefs().getString("acctDate"));
		assertEquals("陈志明", prefs().getString("custName"));
		assertEquals("0101234567", prefs().getString("custAcct"));
		assertEquals("6222021902001234567", prefs().getString("linkCard"));
		assertEquals("1", prefs().getString("is_have_link"));
		assertEquals("", prefs().getString("password"));

		// Hands LoginActivity's 3 back to the check screen, which passes 1000 on and finishes.
		shadowOf(checkScreen).receiveResult(loginIntent, 3, null);
		assertEquals(1000, shadowOf(checkScreen).getResultCode());
		assertTrue(checkScreen.isFinishing());
		shadowOf(main.get()).receiveResult(check, 1000, null);
		// The label is read after a pause and resume of MainActivity; at that point it reads 注销.
		main.pause().resume();
		assertEquals("注销", label.getText().toString());

		// Once logged in, the same kind of menu tap opens BankActivity directly, with no prompt.
		main.get().findViewById(R.id.main_msg_query_linear).performClick();
		assertEquals(BankActivity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		label.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认注销吗？", shadowOf(confirm).getMessage().toString());
		// Confirming the log-out clears sessionId and sets both the main label and the about-us
		// button back to 登录.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the log-out", () -> label.getText().toString().equals("登录"));
		assertEquals("", prefs().getString("sessionId"));
		assertEquals("登录", ((TextView) main.get().findViewById(R.id.fragment_about_us_btn)).getText().toString());
	}

	@Test
	public void emptyIdNumberIsCaughtAndServerRefusalsAreShown() {
		prefs().putString("sessionId", "");
		LoginActivity empty = loginScreen(null, "", "abc12345");
		// An empty ID number is flagged on the field itself, and no dialog is shown.
		assertEquals("证件号码不能为空", ((EditText) empty.findViewById(R.id.login_ed1)).getError().toString());
		assertNull(ShadowDialog.getLatestDialog());

		LoginActivity wrong = loginScreen(null, "350203198805120031", "abc99999");
		// The server's refusal arrives as a toast; the screen stays open and no session is stored.
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("证件号码或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		assertEquals("", prefs().getString("sessionId"));

		// the screen checks no format: a malformed ID number is refused by the server as unknown
		LoginActivity malformed = loginScreen(null, "35020319880512003", "abc12345");
		waitFor("the refusal", () -> "该证件号码未注册,请先注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(malformed.isFinishing());
	}

	@Test
	public void staleSessionSendsUserBackToLogIn() {
		logIn("350206199008230047", "xm2024gjj");
		String stale = prefs().getString("sessionId");
		// The stale id is written back after the second log-in, so the screen sends a session the
		// server no longer accepts.
		logIn("350206199008230047", "xm2024gjj");            // a new log-in makes the first session stale
		prefs().putString("sessionId", stale);

		AccountInformationActivity screen = Robolectric.buildActivity(AccountInformationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AccountInformationActivity.class)).setup().get();
		// The account screen's request fails, so the screen shows the timeout toast, clears
		// sessionId, opens LoginActivity and finishes.
		waitFor("the timeout", screen::isFinishing);
		assertTrue(ShadowToast.showedToast("操作超时,请重新登录!"));
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getString("sessionId"));
	}
}
