/*
 * Drives the certification screen through the stub server. The member logs in, the screen is
 * opened from the main tab or directly, the test waits for the card's phone to appear, then asks
 * for a code and submits one. The code the stub sent is read back from its store by phone number,
 * so the success path never has to guess it. The tests cover success and the later tap that only
 * shows a dialog, refusals of a short or wrong code, and a member without a linked card.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.userview.UserCertificateActivity;
import com.zentadex.xmgjj.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Real-name certification of the logged-in member (林晓燕 has a link card and is not certified). */
public class CertificationTest extends AppTestBase {

	/**
	 * The phone on the linked card of the member logged in by the first two tests; openAndSendCode
	 * waits until the screen shows it.
	 */
	private static final String PHONE = "15959201234";

	/** Opens the certification screen and asks for a code to the card's phone. */
	private static UserCertificateActivity openAndSendCode(Intent intent) {
		assertEquals(UserCertificateActivity.class.getName(), intent.getComponent().getClassName());
		UserCertificateActivity cert = Robolectric.buildActivity(UserCertificateActivity.class, intent).setup().get();
		EditText phone = (EditText) cert.findViewById(R.id.user_certificate_phone);
		// The phone is filled in from the server's reply, so the code button is tapped only once
		// it is there.
		waitFor("the card's phone", () -> phone.getText().toString().equals(PHONE));
		cert.findViewById(R.id.user_certificate_code_btn).performClick();
		waitFor("the code", () -> "验证码已成功发送,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		return cert;
	}

	private static void submit(UserCertificateActivity cert, String code) {
		((EditText) cert.findViewById(R.id.user_certificate_code)).setText(code);
		cert.findViewById(R.id.user_certificate_post_btn).performClick();
	}

	@Test
	public void certifiesTheMemberWithTheCodeSentToTheCardsPhone() {
		logIn("350206199008230047", "xm2024gjj");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before the flow the stored state must say not certified.
		assertFalse(AppUtils.isCertified(RuntimeEnvironment.getApplication()));
		main.findViewById(R.id.main_shi_linear).performClick();
		UserCertificateActivity cert = openAndSendCode(shadowOf(main).getNextStartedActivity());
		submit(cert, server.store().lastSmsCode(PHONE));
		waitFor("the certification", cert::isFinishing);
		assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppUtils.isCertificated(RuntimeEnvironment.getApplication()));

		// A second tap on the same main screen now shows a dialog instead of opening the screen.
		main.findViewById(R.id.main_shi_linear).performClick();
		assertEquals("您已经实名认证过了,无需再次认证",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		logIn("350206199008230047", "xm2024gjj");
		// Logging in again must bring back the certified state, not just leave what the screen
		// stored.
		assertTrue(AppUtils.isCertified(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void refusesShortAndWrongCodes() {
		logIn("350206199008230047", "xm2024gjj");
		UserCertificateActivity cert = openAndSendCode(new Intent(RuntimeEnvironment.getApplication(), UserCertificateActivity.class));
		// A two-digit code is refused by the screen itself, so the toast is checked at once,
		// without waiting.
		submit(cert, "12");
		assertEquals("请检查输入", ShadowToast.getTextOfLatestToast());
		// Picks a six-digit code that surely differs from the one sent: 111111 if the sent code is
		// 000000, otherwise 000000.
		submit(cert, server.store().lastSmsCode(PHONE).equals("000000") ? "111111" : "000000");
		waitFor("the refusal", () -> "验证码错误或已失效验证失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cert.isFinishing());
		assertFalse(AppUtils.isCertified(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void memberWithoutLinkedCardIsAskedToBindOne() {
		logIn("350211198512150018", "123456");
		UserCertificateActivity cert = Robolectric.buildActivity(UserCertificateActivity.class).setup().get();
		// Waits until the stored link flag reads 0 and the latest dialog is closed, so the submit
		// below sees the settled state.
		waitFor("the card check", () -> prefs().getString("is_have_link").equals("0") && !ShadowDialog.getLatestDialog().isShowing());
		((EditText) cert.findViewById(R.id.user_certificate_phone)).setText("18750212345");
		submit(cert, "123456");
		assertEquals("请先绑定联名卡", ShadowToast.getTextOfLatestToast());
		// The refusal leaves no dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
