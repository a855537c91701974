/*
 * Covers changing the password from the weak-password prompt and the refusals of the change
 * screen. A successful change clears the session, and the registered MofiyPwdReceiver updates the
 * log-in labels of a MainActivity that already exists. Server-side passwords are read back from
 * the test server's store to show which changes took effect.
 */
package com.zentadex.xmgjj.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentadex.xmgjj.AppTestBase;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.receiver.MofiyPwdReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The weak-password prompt opens the change screen; the change logs the user out; the new password logs in. */
public class ChangePasswordTest extends AppTestBase {

	/**
	 * Fills the current, new and confirmation fields in that order; the submit button is left for
	 * the caller to click.
	 */
	private static void fill(ModifyPasswordActivity a, String old, String pwd, String confirm) {
		((EditText) a.findViewById(R.id.modify_password_ed1)).setText(old);
		((EditText) a.findViewById(R.id.modify_password_ed2)).setText(pwd);
		((EditText) a.findViewById(R.id.modify_password_ed3)).setText(confirm);
	}

	@Test
	public void weakPasswordPromptLeadsToChangeThatLogsOut() {
		logIn("350211198512150018", "123456");
		// Built without an intent after logging in, so the labels start in the logged-in state.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView loginLabel = (TextView) main.findViewById(R.id.main_login);
		assertEquals("注销", loginLabel.getText().toString());
		((RecyclerView) main.findViewById(R.id.personal_gd)).getChildAt(1).performClick();
		AlertDialog weak = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的密码太弱,部分业务无法办理,需修改才能操作", shadowOf(weak).getMessage().toString());
		weak.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, next).setup().get();
		fill(modify, "123456", "wjg2025", "wjg2025");
		modify.findViewById(R.id.modify_password_btn).performClick();
		// The screen finishes only after the server accepts the change, so the toast and
		// preference checks must wait for that.
		waitFor("the change", modify::isFinishing);
		assertEquals("修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("sessionId"));
		// Both labels change on the MainActivity built before the change, which the broadcast
		// receiver checked below accounts for.
		assertEquals("登录", loginLabel.getText().toString());
		assertEquals("登录", ((TextView) main.findViewById(R.id.fragment_about_us_btn)).getText().toString());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("ACTION_CHANGE_PWD"))
				.stream().anyMatch(r -> r instanceof MofiyPwdReceiver));
		// Logging in with the new password proves the server stored it; the weak-password
		// preference then reads "1".
		logIn("350211198512150018", "wjg2025");
		assertEquals("1", prefs().getString("IS_WEAK_PWD"));
	}

	@Test
	public void refusesEmptyWeakMismatchedWrongOldAndStaleSession() {
		logIn("350203198805120031", "abc12345");
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		View submit = modify.findViewById(R.id.modify_password_btn);
		// An empty form stops at the first field's error, before anything is sent.
		submit.performClick();
		assertEquals("当前密码不能为空", ((EditText) modify.findViewById(R.id.modify_password_ed1)).getError());
		// A weak new password shows the tx21 hint and sends nothing.
		fill(modify, "abc12345", "123456", "123456");
		submit.performClick();
		assertEquals(View.VISIBLE, modify.findViewById(R.id.modify_password_tx21).getVisibility());
		// Mismatched new passwords show the tx31 hint.
		fill(modify, "abc12345", "czm2025", "czm2026");
		submit.performClick();
		assertEquals(View.VISIBLE, modify.findViewById(R.id.modify_password_tx31).getVisibility());
		// Only a wrong current password reaches the server. The progress dialog is captured so the
		// wait can spot the newer refusal dialog.
		fill(modify, "abc1234", "czm2025", "czm2025");
		submit.performClick();
		AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != waiting);
		assertEquals("当前密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A stale session id makes the next accepted form fail on the server, which finishes the
		// screen and sends the user to log in.
		prefs().putString("sessionId", "stale");
		fill(modify, "abc12345", "czm2025", "czm2025");
		submit.performClick();
		waitFor("the time-out", modify::isFinishing);
		assertEquals("操作超时,请重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
		// After all the refusals the server still holds the original password.
		assertEquals("abc12345", server.store().password("350203198805120031"));
	}
}
