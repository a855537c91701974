/*
 * Drives the personal-centre screens against the `server` store: it logs in, taps a row of
 * PersonalCenter1Activity and builds each screen that the row launches, using the intent it was
 * launched with. Screens are reached through the application's queue of started activities.
 * tapInCentre empties the queue, started drains it up to the wanted class, and start builds that
 * class from the drained intent. Robolectric passes no results between these separately built
 * screens, so the card test hands each result code back by hand. SMS codes are read from the store
 * only after the sent toast appears, because sending finishes asynchronously.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.view.InformationBankCard;
import com.zentadex.xmgjj.view.InformationPassword;
import com.zentadex.xmgjj.view.InformationPhone;
import com.zentadex.xmgjj.view.InformationPhone1;
import com.zentadex.xmgjj.view.InformationProblem;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.LoginCheckActivity;
import com.zentadex.xmgjj.view.MyBankCardActivity;
import com.zentadex.xmgjj.view.PersonalCenter1Activity;
import com.zentadex.xmgjj.view.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The personal centre: personal data and phone change, bank card, completing the user information. */
public class PersonalCentreTest extends AppTestBase {

	/**
	 * Toast shown once a verification code has been sent; tests wait for it so that the code is
	 * read from the store only after sending has finished.
	 */
	private static final String SENT = "验证码已成功发送,请注意查收";

	/** Opens the personal centre as the About-us tab does and taps one of its rows. */
	private static void tapInCentre(int row) {
		// The queue is emptied first so that started() sees only screens launched by this tap, not
		// ones left from logging in. It also drops any intent a caller has not yet taken, which is
		// why the login test takes its LoginCheckActivity intent before calling this.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildActivity(PersonalCenter1Activity.class).setup().get().findViewById(row).performClick();
	}

	/** The next screen of this class that was started (screens the launch starts on its own are passed over). */
	private static Intent started(Class<?> screen) {
		Intent intent;
		// getNextStartedActivity removes the intent it returns, so intents before the match are
		// discarded for good. Asking twice for the same class therefore needs two launches of it.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
		// Reached when the queue runs empty without a match, so a missing navigation fails here
		// rather than as a null intent handed to buildActivity.
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	private static <T extends Activity> T start(Class<T> screen) {
		// Builds the screen from the very intent it was launched with, so its extras reach the
		// screen as they do in the app.
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PersonalCenterActivity personalData(String newPhone, String email) {
		// Row ll3 opens PersonalCenterActivity. Email and the new phone are filled before the code
		// is requested, so callers receive a screen with a code already sent to newPhone.
		tapInCentre(R.id.personal_center_ll3);
		PersonalCenterActivity data = start(PersonalCenterActivity.class);
		type(data, R.id.personal_center_ed3, email);
		type(data, R.id.personal_center_ed4, newPhone);
		data.findViewById(R.id.personal_center_btncode).performClick();
		waitFor("the code", () -> SENT.equals(ShadowToast.getTextOfLatestToast()));
		return data;
	}

	@Test
	public void changesPhoneWithTheCodeSentToIt() {
		logIn("350203198805120031", "abc12345");
		PersonalCenterActivity data = personalData("13906011111", "czm@example.com");
		// The account's stored values appear only as hints. The identity-number hint is masked and
		// keeps just the first four and last four characters, as in 3502**********0031.
		assertEquals("0101234567", ((TextView) data.findViewById(R.id.personal_center_ed1)).getHint().toString());
		assertEquals("3502**********0031", ((TextView) data.findViewById(R.id.personal_center_ed2)).getHint().toString());
		// The code the server recorded for the new number is used, so the change is confirmed
		// against the number being moved to.
		type(data, R.id.personal_center_ed5, server.store().lastSmsCode("13906011111"));
		data.findViewById(R.id.personal_center_btn).performClick();
		// Waits on the local preference. Logging in again afterwards shows that the server kept
		// the new phone, not just the device.
		waitFor("the change", () -> prefs().getString("phone").equals("13906011111"));
		assertEquals("czm@example.com", prefs().getString("email"));
		logIn("350203198805120031", "abc12345");
		assertEquals("13906011111", prefs().getString("phone"));
	}

	@Test
	public void refusesWrongCodeMissingEmailAndStaleSession() {
		logIn("350203198805120031", "abc12345");
		String phone = prefs().getString("phone");
		PersonalCenterActivity data = personalData("13906012222", "czm@example.com");
		String code = server.store().lastSmsCode("13906012222");
		// Picks a code certain to differ from the real one: if the server sent 000000 the test
		// types 111111, and otherwise it types 000000.
		type(data, R.id.personal_center_ed5, code.equals("000000") ? "111111" : "000000");
		data.findViewById(R.id.personal_center_btn).performClick();
		waitFor("the refusal", () -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(phone, prefs().getString("phone"));

		// With the email cleared, the error is set on the field itself and checked right after the
		// click, with no wait.
		type(data, R.id.personal_center_ed3, "");
		data.findViewById(R.id.personal_center_btn).performClick();
		assertEquals("请输入电子邮箱", ((EditText) data.findViewById(R.id.personal_center_ed3)).getError().toString());

		// With a session id the server does not know, the next code request ends with the screen
		// finishing and LoginActivity being started.
		prefs().putString("sessionId", "stale");
		data.findViewById(R.id.personal_center_btncode).performClick();
		waitFor("the time-out", data::isFinishing);
		started(LoginActivity.class);
	}

	@Test
	public void changesTheLinkedBankCard() {
		// LoadingActivity fills the local dictionary that the bank spinner reads, and the wait
		// ensures BANKCODE names exist before the card flow needs them.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		SqlUtil dict = new SqlUtil(RuntimeEnvironment.getApplication());
		waitFor("the dictionary", () -> !dict.queryNamesByType("BANKCODE").isEmpty());
		logIn("350203198805120031", "abc12345");
		tapInCentre(R.id.personal_center_ll4);
		MyBankCardActivity card = start(MyBankCardActivity.class);
		assertEquals("中国工商银行", text(card, R.id.item_my_bank_card_tv1));
		assertEquals("4567", text(card, R.id.item_my_bank_card_tv6));
		card.findViewById(R.id.my_bank_card_btn).performClick();
		// Confirming the dialog and then idling the main looper lets pending main-thread work
		// start InformationBankCard before the queue is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent toBank = started(InformationBankCard.class);
		InformationBankCard bank = Robolectric.buildActivity(InformationBankCard.class, toBank).setup().get();
		assertEquals("陈志明", ((EditText) bank.findViewById(R.id.text_name)).getText().toString());
		bank.findViewById(R.id.btn_next).performClick();
		// Position 0 of sp_bank counts as no bank chosen, so the first 下一步 is refused. Dictionary
		// indexes are therefore shifted by one: a name at index 2 sits at spinner position 3.
		assertEquals("请选择开户银行!", ShadowToast.getTextOfLatestToast());
		((Spinner) bank.findViewById(R.id.sp_bank)).setSelection(dict.queryNamesByType("BANKCODE").indexOf("中国建设银行") + 1);
		type(bank, R.id.text_card, "6217001930098765432");
		bank.findViewById(R.id.btn_next).performClick();

		Intent next = started(InformationPhone1.class);
		// operType 2 is carried from the bank screen to the phone screen; the test checks only
		// that it is passed on.
		assertEquals("2", next.getStringExtra("operType"));
		InformationPhone1 phone = Robolectric.buildActivity(InformationPhone1.class, next).setup().get();
		type(phone, R.id.edit_phone, "13806012345");
		phone.findViewById(R.id.btn_next).performClick();
		// 下一步 without a code is refused at once. The code is then requested for the same phone
		// whose code is later read from the store.
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
		phone.findViewById(R.id.btn_get).performClick();
		waitFor("the code", () -> SENT.equals(ShadowToast.getTextOfLatestToast()));
		type(phone, R.id.edit_num, server.store().lastSmsCode("13806012345"));
		phone.findViewById(R.id.btn_next).performClick();
		waitFor("the new card", phone::isFinishing);
		// The phone screen finishes with 10003 once the card is saved, and by then linkCard
		// already holds the new card number.
		assertEquals(10003, shadowOf(phone).getResultCode());
		assertEquals("6217001930098765432", prefs().getString("linkCard"));

		// Each result is handed back by hand. The phone result goes to the bank screen, which
		// passes 10003 on. The bank result then goes to the card list, which shows the new bank
		// and the last four digits.
		shadowOf(bank).receiveResult(next, 10003, null);
		assertEquals(10003, shadowOf(bank).getResultCode());
		shadowOf(card).receiveResult(toBank, 10003, null);
		assertEquals("中国建设银行", text(card, R.id.item_my_bank_card_tv1));
		assertEquals("5432", text(card, R.id.item_my_bank_card_tv6));
	}

	@Test
	public void uncertifiedMemberMayNotChangeTheCard() {
		logIn("350206199008230047", "xm2024gjj");
		tapInCentre(R.id.personal_center_ll4);
		MyBankCardActivity card = start(MyBankCardActivity.class);
		card.findViewById(R.id.my_bank_card_btn).performClick();
		// A member without real-name certification gets a dialog instead of the bank screen, and
		// no screen is started at all.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("尚未完成实名认证"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** 王建国 (user level 1, no linked card) is asked after logging in to complete his information. */
	@Test
	public void levelOneMemberCompletesPasswordQuestionAndPhone() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The login button starts LoginCheckActivity. Its intent is taken now because tapInCentre,
		// called below, empties the queue.
		main.findViewById(R.id.main_login).performClick();
		Intent toLogin = started(LoginCheckActivity.class);
		logIn("350211198512150018", "123456");
		tapInCentre(R.id.personal_center_ll4);
		// With no linked card, the card row starts nothing and only shows a toast.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("未查询到您绑定的银行卡信息", ShadowToast.getTextOfLatestToast());
		// Result 1000 for the saved login intent makes MainActivity show the dialog whose positive
		// button leads to InformationPassword. The looper is idled so that start can find that
		// screen.
		shadowOf(main).receiveResult(toLogin, 1000, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		InformationPassword password = start(InformationPassword.class);
		type(password, R.id.password1, "654321");
		type(password, R.id.password2, "654321");
		password.findViewById(R.id.password_btn).performClick();
		// The first pair is refused with the format message. wjg2025abc passes the format check
		// but is then refused because the second field still holds the old value.
		assertEquals("密码不能为空，并且只能包含数字和字母，长度为6到16个字符！", ShadowToast.getTextOfLatestToast());
		type(password, R.id.password1, "wjg2025abc");
		password.findViewById(R.id.password_btn).performClick();
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(password, R.id.password2, "wjg2025abc");
		password.findViewById(R.id.password_btn).performClick();

		InformationProblem problem = start(InformationProblem.class);
		problem.findViewById(R.id.btn_next).performClick();
		assertEquals("问题不能为空！", ShadowToast.getTextOfLatestToast());
		type(problem, R.id.edittext1, "您就读的小学是？");
		type(problem, R.id.edittext2, "同安第一小学");
		problem.findViewById(R.id.btn_next).performClick();

		InformationPhone phone = start(InformationPhone.class);
		type(phone, R.id.edit_phone, "18750212345");
		phone.findViewById(R.id.btn_get).performClick();
		waitFor("the code", () -> SENT.equals(ShadowToast.getTextOfLatestToast()));
		String code = server.store().lastSmsCode("18750212345");
		// The same wrong-code trick as on PersonalCenterActivity, but here the refusal arrives as
		// an alert-dialog message rather than a toast.
		type(phone, R.id.edit_num, code.equals("000000") ? "111111" : "000000");
		phone.findViewById(R.id.btn_next).performClick();
		waitFor("the refusal", () -> "验证码错误或已失效".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		type(phone, R.id.edit_num, code);
		phone.findViewById(R.id.btn_next).performClick();
		waitFor("the saving", phone::isFinishing);
		assertEquals(10003, shadowOf(phone).getResultCode());
		// Logging in with the new password succeeds and USER_LEVEL now reads 2, which shows the
		// whole chain of steps was saved.
		logIn("350211198512150018", "wjg2025abc");
		assertEquals("2", prefs().getString("USER_LEVEL"));
	}
}
