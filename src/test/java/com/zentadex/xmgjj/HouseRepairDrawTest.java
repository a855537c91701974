/*
 * Tests the lift and house-reconstruction withdrawal screens through DrawScreens, which logs in,
 * opens a menu item by position and reads replies and stored draws from the test server. owner
 * fills the owner fields and moves focus so the screen runs its relation check. submit taps
 * submit, waits for the commitment dialog and accepts it. Each success test then checks the stored
 * draw's fields, and each refusal test checks that the number of stored draws is unchanged.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.TextErrorTip;
import com.zentadex.xmgjj.ribbon.TextIdCard;
import com.zentadex.xmgjj.view.AddElevatorActivity;
import com.zentadex.xmgjj.view.HousingReconstructionActivity;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.ReformElevatorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals for adding or renewing a lift and for reconstructing a house, from the menu to the stored "draw". */
public class HouseRepairDrawTest extends AppTestBase {

	/**
	 * ID numbers of the logged-in member, of an owner who passes the spouse check and of one who
	 * passes the child check.
	 */
	private static final String CHEN = "350203198805120031", LIN = "350206199008230047", FATHER = "350203195803150014";

	private static TextIdCard ownerId(Activity a) {
		// The owner's ID field: it shows the member's own ID masked, and the screen empties it
		// after a failed relation check.
		return (TextIdCard) a.findViewById(R.id.draw_add_elevator_loan_ed2);
	}

	private static TextErrorTip tip(Activity a, int id) {
		return (TextErrorTip) a.findViewById(id);
	}

	/**
	 * Picks the relation to the owner and fills the owner's ID number, name (then leaves the name field) and
	 * certificate, which keeps the focus (Robolectric reports the focused view only when told).
	 */
	private static void owner(Activity a, int relation, String idNo, String name, String certNo) {
		DrawScreens.pick((Spinner) a.findViewById(R.id.draw_add_elevator_loan_ed1), relation);
		ownerId(a).setText(idNo);
		// Clears earlier toasts so that showedToast in the caller sees only those raised from here
		// on, such as the relation check's answer.
		ShadowToast.reset();
		((ViewGroup) tip(a, R.id.draw_add_elevator_loan_ed3)).getChildAt(0).requestFocus();
		// Focus was moved into the name field's inner view just before, so the ID field has
		// already lost focus when the name is typed.
		tip(a, R.id.draw_add_elevator_loan_ed3).setText(name);
		View cert = ((ViewGroup) tip(a, R.id.draw_add_elevator_loan_ed4)).getChildAt(0);
		cert.requestFocus();
		// requestFocus alone does not make Robolectric report a focused view, so the certificate
		// field is also set as the activity's current focus.
		shadowOf(a).setCurrentFocus(cert);
		tip(a, R.id.draw_add_elevator_loan_ed4).setText(certNo);
	}

	/** Taps submit; once the project is found, waits out the commitment and accepts it; returns the reply. */
	private static String submit(Activity a) {
		a.findViewById(R.id.draw_add_elevator_rl400).performClick();
		// The dialog with cheng_sure_btn appears only once the project look-up succeeds; the wait
		// also requires it to be showing, not just to be the latest dialog created.
		waitFor("the commitment", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.cheng_sure_btn) != null;
		});
		// accept confirms the commitment, and reply returns the text of the final answer.
		DrawScreens.accept();
		return DrawScreens.reply();
	}

	private static void assertStored(String certNo, String reason, String relation, String cqIdNo, String certNo2) {
		// The member's most recent stored draw; drawType is 6003 for all three screens, while the
		// reason and the relation differ.
		JSONObject draw = DrawScreens.lastDraw(certNo);
		assertEquals("6003", draw.getString("drawType"));
		assertEquals(reason, draw.getString("drawReason"));
		assertEquals(relation, draw.getString("relation"));
		assertEquals(cqIdNo, draw.getString("cqIdNo"));
		assertEquals(certNo2, draw.getString("houseWarrantNo"));
	}

	@Test
	public void addingALiftToOwnHouse() {
		DrawScreens.start(CHEN, "abc12345");
		// Menu position 12 opens the lift-adding screen; 13 and 14 below open the renewal and
		// reconstruction screens.
		AddElevatorActivity lift = DrawScreens.open(AddElevatorActivity.class, DrawScreens.fromMenu(12));
		assertEquals("加装电梯", ((TextView) lift.findViewById(R.id.draw_add_elevator_ed6)).getText().toString());
		assertEquals("3502**********0031", ownerId(lift).getTextStr());
		// For the member's own house only the certificate is needed: the owner ID is prefilled
		// masked and the stored relation is 0.
		tip(lift, R.id.draw_add_elevator_loan_ed4).setText("厦国房字第0012345号");
		assertEquals("提交成功 交易成功", submit(lift));
		// Reason 37 is stored for both lift screens and 19 for reconstruction, and the relation
		// code equals the spinner position chosen in owner().
		assertStored(CHEN, "37", "0", CHEN, "厦国房字第0012345号");
		assertEquals("加装电梯提取", DrawScreens.lastDraw(CHEN).getString("drawTypeName"));
	}

	@Test
	public void renewingTheLiftOfTheSpousesHouse() {
		DrawScreens.start(CHEN, "abc12345");
		ReformElevatorActivity lift = DrawScreens.open(ReformElevatorActivity.class, DrawScreens.fromMenu(13));
		owner(lift, 1, LIN, "林晓燕", "厦国房字第0023456号");
		// The spouse check answers with a toast; the wait passes once that toast has been shown
		// since owner() reset the toasts.
		waitFor("the spouse check", () -> ShadowToast.showedToast("配偶关系校验正确！"));
		assertEquals("提交成功 交易成功", submit(lift));
		assertStored(CHEN, "37", "1", LIN, "厦国房字第0023456号");
	}

	@Test
	public void reconstructingTheParentsHouse() {
		DrawScreens.start(CHEN, "abc12345");
		HousingReconstructionActivity house = DrawScreens.open(HousingReconstructionActivity.class, DrawScreens.fromMenu(14));
		assertEquals("既有住房改造", ((TextView) house.findViewById(R.id.draw_add_elevator_ed6)).getText().toString());
		owner(house, 2, FATHER, "陈建华", "厦国房字第0034567号");
		waitFor("the child check", () -> ShadowToast.showedToast("子女关系校验正确！"));
		assertEquals("提交成功 交易成功", submit(house));
		assertStored(CHEN, "19", "2", FATHER, "厦国房字第0034567号");
	}

	@Test
	public void missingOrWrongInputIsRefusedByTheScreen() {
		DrawScreens.start(CHEN, "abc12345");
		int stored = DrawScreens.draws(CHEN).size();
		AddElevatorActivity lift = DrawScreens.open(AddElevatorActivity.class, DrawScreens.fromMenu(12));
		// The checks run in order, each refusing with a toast before any request: the certificate
		// first, then the presence of the owner's ID, then its format, where a 14-digit number
		// fails. Leaving the empty ID field already raises its own toast.
		lift.findViewById(R.id.draw_add_elevator_rl400).performClick();
		assertEquals("请输入产权证号", ShadowToast.getTextOfLatestToast());
		owner(lift, 1, "", "林晓燕", "厦国房字第0012345号");
		assertTrue(ShadowToast.showedToast("请输入配偶身份证！"));
		lift.findViewById(R.id.draw_add_elevator_rl400).performClick();
		assertEquals("请输入产权人身份证号", ShadowToast.getTextOfLatestToast());
		owner(lift, 1, "35020619900823", "林晓燕", "厦国房字第0012345号");
		lift.findViewById(R.id.draw_add_elevator_rl400).performClick();
		assertEquals("产权人身份证号格式错误,请重新输入", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts stored a draw.
		assertEquals(stored, DrawScreens.draws(CHEN).size());
	}

	@Test
	public void unknownProjectOrOwnerIsRefusedByTheServer() {
		DrawScreens.start(CHEN, "abc12345");
		int stored = DrawScreens.draws(CHEN).size();
		AddElevatorActivity lift = DrawScreens.open(AddElevatorActivity.class, DrawScreens.fromMenu(12));
		tip(lift, R.id.draw_add_elevator_loan_ed4).setText("厦国房字第0099999号");
		lift.findViewById(R.id.draw_add_elevator_rl400).performClick();
		// An unknown certificate fails the project look-up, so no commitment dialog is shown.
		waitFor("the project look-up", () -> ShadowToast.showedToast("没有找到您对应的加装电梯备案信息!"));
		owner(lift, 1, FATHER, "陈建华", "厦国房字第0012345号");
		waitFor("the spouse check", () -> ShadowToast.showedToast("提取人与产权人非配偶关系！"));
		// The failed spouse check clears the owner ID field.
		assertEquals("", ownerId(lift).getTextStr());
		HousingReconstructionActivity house = DrawScreens.open(HousingReconstructionActivity.class, DrawScreens.fromMenu(14));
		owner(house, 2, LIN, "林晓燕", "厦国房字第0034567号");
		waitFor("the child check", () -> ShadowToast.showedToast("提取人与产权人非子女关系！"));
		ReformElevatorActivity renew = DrawScreens.open(ReformElevatorActivity.class, DrawScreens.fromMenu(13));
		// Relation 3 passes the screen's own checks, but the server refuses the draw at
		// submission.
		owner(renew, 3, LIN, "林晓燕", "厦国房字第0023456号");
		assertEquals("提交失败 交易失败,原因:提取人与产权人关系不符", submit(renew));
		assertEquals(stored, DrawScreens.draws(CHEN).size());
	}

	@Test
	public void staleSessionSendsBackToLogIn() {
		DrawScreens.start(CHEN, "abc12345");
		AddElevatorActivity lift = DrawScreens.open(AddElevatorActivity.class, DrawScreens.fromMenu(12));
		tip(lift, R.id.draw_add_elevator_loan_ed4).setText("厦国房字第0012345号");
		// With a stale session the project look-up itself is refused; the screen then finishes and
		// opens LoginActivity.
		prefs().putString("sessionId", "stale");
		lift.findViewById(R.id.draw_add_elevator_rl400).performClick();
		waitFor("the project look-up", lift::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(lift).getNextStartedActivity().getComponent().getClassName());
	}
}
