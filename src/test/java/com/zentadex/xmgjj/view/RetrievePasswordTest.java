/*
 * Covers recovering a password by security question or by phone code. Both paths end with the new
 * password, read from the server's store, logging in. Typing an ID number on the question tab
 * triggers a lookup that fills in the question or shows a refusal toast. The phone tab first sends
 * a code, then accepts it on a second submission. Server replies arrive as dialogs, or as toasts
 * for the lookup, and the helpers wait for each new one.
 */
package com.zentadex.xmgjj.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.zentadex.xmgjj.AppTestBase;
import com.zentadex.xmgjj.personal.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Retrieve a forgotten password by security question or by phone; the new one logs in. */
public class RetrievePasswordTest extends AppTestBase {

	private static RetrievePasswordActivity open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn1).performClick();
		return Robolectric.buildActivity(RetrievePasswordActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
	}

	private static void type(RetrievePasswordActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the button and returns the message of the dialog that the reply shows (after any progress dialog). */
	private static String submit(RetrievePasswordActivity a, int button) {
		// Captures the latest dialog after the click, which may be the progress dialog, and waits
		// for a newer one. Dismissing it keeps it from covering the next step.
		a.findViewById(button).performClick();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor("the reply", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void answersSecurityQuestionAndLogsInWithNewPassword() {
		RetrievePasswordActivity a = open();
		type(a, R.id.login_problem_ed1, "350206199008230047");
		TextView question = (TextView) a.findViewById(R.id.login_problem_ed2);
		// The question appears only after the server answers the lookup started by typing the ID.
		waitFor("the question", () -> question.getText().length() > 0);
		assertEquals("您的出生地是？", question.getText().toString());
		type(a, R.id.login_problem_ed3, "厦门");
		assertEquals("找回密码成功,新的密码已经发到您的手机上,请及时登录修改!", submit(a, R.id.login_problem_btn));
		String password = server.store().password("350206199008230047");
		// The new password differs from the seeded one and is taken from the store, so it can be
		// used to log in.
		assertFalse("xm2024gjj".equals(password));
		logIn("350206199008230047", password);
		assertEquals("林晓燕", prefs().getString("custName"));
	}

	@Test
	public void questionTabRefusesUnknownIdMissingQuestionAndWrongAnswer() {
		RetrievePasswordActivity a = open();
		type(a, R.id.login_problem_ed1, "350205198707050036");
		// Typing an unregistered ID triggers the lookup, and the refusal comes back as a toast.
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该证件号码未注册\n找回问题失败", ShadowToast.getTextOfLatestToast());
		// Clearing toasts makes the next wait see the second refusal rather than the first.
		ShadowToast.reset();
		type(a, R.id.login_problem_ed1, "350211198512150018");
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您未设置安全问题,请通过手机号码找回密码\n找回问题失败", ShadowToast.getTextOfLatestToast());
		// No toast reset is needed here, because the wait is on the question text.
		type(a, R.id.login_problem_ed1, "350203198805120031");
		waitFor("the question", () -> ((TextView) a.findViewById(R.id.login_problem_ed2)).getText().length() > 0);
		type(a, R.id.login_problem_ed3, "张秀");
		// A wrong answer is refused and the stored password stays the original.
		assertEquals("安全问题答案错误\n找回密码失败", submit(a, R.id.login_problem_btn));
		assertEquals("abc12345", server.store().password("350203198805120031"));
	}

	@Test
	public void phoneTabSendsCodeThenRefusesWrongCodeAndAcceptsRightOne() {
		RetrievePasswordActivity a = open();
		// The second radio button switches the pager to the phone tab.
		a.findViewById(R.id.retrieve_password_rl_rb2).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.retrieve_password_rl_vp)).getCurrentItem());
		// A 17-character ID is refused locally with a field error, before any request.
		type(a, R.id.login_phone_ed1, "35020319880512003");
		a.findViewById(R.id.login_phone_btn).performClick();
		assertEquals("请输入正确的证件号码", ((EditText) a.findViewById(R.id.login_phone_ed1)).getError());
		type(a, R.id.login_phone_ed1, "350203198805120031");
		type(a, R.id.login_phone_ed2, "13806012346");
		assertEquals("手机号码与预留手机号码不符\n找回密码失败", submit(a, R.id.login_phone_btn));
		type(a, R.id.login_phone_ed2, "13806012345");
		// The first submission with the right phone only sends a code and reports failure until
		// the code is entered.
		assertEquals("验证码已发送至您的手机,请输入验证码后重新提交\n找回密码失败", submit(a, R.id.login_phone_btn));
		String code = server.store().lastSmsCode("13806012345");
		type(a, R.id.login_phone_ed3, code + "9");
		// A code with an extra digit cannot match and is refused.
		assertEquals("验证码错误或已失效\n找回密码失败", submit(a, R.id.login_phone_btn));
		type(a, R.id.login_phone_ed3, code);
		assertEquals("找回密码成功,新的密码已经发到您的手机上,请及时登录修改!", submit(a, R.id.login_phone_btn));
		// The password was reset by the previous step, so the new one is read from the store.
		logIn("350203198805120031", server.store().password("350203198805120031"));
		assertEquals("陈志明", prefs().getString("custName"));
	}
}
