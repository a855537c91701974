/*
 * Registers a new member from the log-in screen using an SMS code read from the test server's
 * store, then logs in. It also covers the form checks that stop a submission locally and the
 * server's refusals. open() stores the log-in activity and the register intent in fields, so the
 * result can be handed back to that same log-in screen. It must run before the other helpers.
 */
package com.zentadex.xmgjj.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zentadex.xmgjj.AppTestBase;
import com.zentadex.xmgjj.personal.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register with a verification code from the log-in screen, then log in as the new member. */
public class RegisterTest extends AppTestBase {

	private static final String CERT_NO = "350206199304120029", PHONE = "13950012345";
	/**
	 * The order must match fill's parameter order, which the comment on fill gives; the tenth
	 * field holds the code.
	 */
	private static final int[] FIELDS = {R.id.register_ed1, R.id.register_ed2, R.id.register_ed3, R.id.register_ed4,
			R.id.register_ed5, R.id.register_ed6, R.id.register_ed7, R.id.register_ed8, R.id.register_ed9, R.id.register_ed10};

	/**
	 * Kept so the register result can be delivered back to the log-in screen that started it.
	 */
	private LoginActivity login;
	private Intent registerIntent;

	private RegisterActivity open() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn2).performClick();
		registerIntent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
	}

	/** Fills the form in its order: account, name, ID number, password twice, question, answer, e-mail, phone, code. */
	private static void fill(Activity a, String... values) {
		// Fills only as many fields as values are given, leaving the rest unchanged. More than ten
		// values would run past FIELDS.
		for (int i = 0; i < values.length; i++) {
			((EditText) a.findViewById(FIELDS[i])).setText(values[i]);
		}
	}

	private static String askCode(RegisterActivity register) {
		// Clearing toasts keeps an earlier toast from satisfying the wait.
		ShadowToast.reset();
		register.findViewById(R.id.register_btn99).performClick();
		waitFor("the code", () -> "验证码已成功发送,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read from the server's store for the phone, rather than from the device.
		return server.store().lastSmsCode(PHONE);
	}

	private static String submit(RegisterActivity register) {
		ShadowToast.reset();
		register.findViewById(R.id.register_btn).performClick();
		// Any new toast is taken as the server's reply, whichever text it carries.
		waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registersWithCodeAndLogsIn() {
		RegisterActivity register = open();
		fill(register, "0109876543", "黄丽娟", CERT_NO, "hlj2025", "hlj2025", "您的小学名称？", "滨东小学",
				"huanglj@example.com", PHONE);
		String code = askCode(register);
		((EditText) register.findViewById(R.id.register_ed10)).setText(code + "9");
		assertEquals("验证码错误或已失效", submit(register));
		((EditText) register.findViewById(R.id.register_ed10)).setText(code);
		assertEquals("注册成功!", submit(register));
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Robolectric does not return results by itself, so the register result is delivered to
		// the log-in screen by hand; it prefills the ID number.
		shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals(CERT_NO, ((EditText) login.findViewById(R.id.login_ed1)).getText().toString());
		login.findViewById(R.id.login_btn).performClick();
		// Finishing the log-in screen marks the log-in as done; the saved name and account come
		// from the server.
		waitFor("the log-in", login::isFinishing);
		assertEquals("黄丽娟", prefs().getString("custName"));
		assertEquals("0109876543", prefs().getString("custAcct"));
	}

	@Test
	public void formChecksStopBeforeSending() {
		RegisterActivity register = open();
		register.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入公积金账号", ((EditText) register.findViewById(R.id.register_ed1)).getError());
		// The weak password 123456 raises the tx4 hint before any request.
		fill(register, "0107654321", "林晓燕", "350206199008230047", "123456", "123456", "问", "答", "a@b.cn", PHONE, "1");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(View.VISIBLE, register.findViewById(R.id.register_tx4).getVisibility());
		// Only five fields are refilled; the rest keep their values. The weak hint clears and the
		// mismatch hint tx5 shows.
		fill(register, "0107654321", "林晓燕", "350206199008230047", "abc123", "abc124");
		register.findViewById(R.id.register_btn).performClick();
		assertEquals(View.GONE, register.findViewById(R.id.register_tx4).getVisibility());
		assertEquals(View.VISIBLE, register.findViewById(R.id.register_tx5).getVisibility());
		((EditText) register.findViewById(R.id.register_ed9)).setText("");
		// An empty phone stops the code request with a toast.
		register.findViewById(R.id.register_btn99).performClick();
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverRefusesRegisteredIdAndUnknownAccount() {
		RegisterActivity register = open();
		// The ID number is one already registered on the server.
		fill(register, "0101234567", "陈志明", "350203198805120031", "abc123", "abc123", "问", "答", "a@b.cn", PHONE, "1");
		assertEquals("该证件号码已注册,请直接登录", submit(register));
		// Refills account, name and ID; the server refuses a name that does not match the account
		// and ID, and stores no password.
		fill(register, "0101234567", "黄丽娟", "350205198707050036");
		assertEquals("公积金账号、姓名与证件号码不符", submit(register));
		assertNull(server.store().password("350205198707050036"));
	}
}
