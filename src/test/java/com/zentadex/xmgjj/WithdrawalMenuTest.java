/*
 * Checks the personal-business menu and the withdrawal-kind list that it opens. The tap helper
 * clicks a list position and returns the intent that click started, or null when it started
 * nothing. The first test logs in and waits for the menu's card query to refresh the stored link
 * flags. It then taps each menu entry and every withdrawal kind in turn, checking the target class
 * and which kinds carry FILE_TEMP_UNICODE. The second test shows that a logged-out or uncertified
 * member only gets a dialog and no intent.
 */
package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.zentadex.xmgjj.drawquery.DrawQueryActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.view.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The personal-business menu checks the member's card and opens the withdrawal menu, which opens each kind. */
public class WithdrawalMenuTest extends AppTestBase {

	/** Taps a menu item; returns the intent it started, or null. */
	private static Intent tap(Activity screen, int listId, int position) {
		// Clears the recorded started activities first, so an intent left from an earlier tap is
		// not returned.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// Builds the item view from the adapter because performItemClick needs a view, position
		// and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void menuChecksTheCardAndOpensEveryWithdrawalKind() {
		logIn("350203198805120031", "abc12345");
		prefs().putString("is_link", "0"); // as when the log-in's card query failed: the menu asks again
		PersonalActivity menu = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// The menu's card query sets is_link back to "1" once it answers, so the test waits on
		// that value.
		waitFor("the card query", () -> "1".equals(prefs().getString("is_link")));
		assertEquals("1", prefs().getString("is_have_link"));
		assertEquals("中国工商银行", prefs().getString("bankName"));
		assertEquals(DrawQueryActivity.class.getName(), tap(menu, R.id.personal_gd, 1).getComponent().getClassName());
		assertEquals(RentActivity.class.getName(), tap(menu, R.id.personal_gd, 2).getComponent().getClassName());
		// Position 0 opens the withdrawal-kind list, and its intent is passed on to build that
		// screen.
		Intent draw = tap(menu, R.id.personal_gd, 0);
		IndividualExtractionActivity kinds = Robolectric.buildActivity(IndividualExtractionActivity.class, draw).setup().get();
		// The order must match the list's positions, since index i is tapped and compared with
		// screens[i].
		Class<?>[] screens = {LeaveXmActivity.class, PurchaseGuaranteeFirstActivity.class, RepaymentGjjActivity.class,
				RepaymentCommercialLoanActivity.class, RetireActivity.class, OutWorkActivity.class, ResidenceOutActivity.class,
				DeathActivity.class, BuildHousesActivity.class, RenovatedHousingActivity.class, OverhaulHousingActivity.class,
				MajorDiseasesActivity.class, AddElevatorActivity.class, ReformElevatorActivity.class,
				HousingReconstructionActivity.class, ExitLiveActivity.class, LoseWorkforceActivity.class,
				SubsistenceAllowancesActivity.class, DrawLowIncomeAct.class, NaturalDisasterActivity.class};
		assertEquals(screens.length, ((AdapterView<?>) kinds.findViewById(R.id.individual_extraction_lv)).getCount());
		for (int i = 0; i < screens.length; i++) {
			Intent kind = tap(kinds, R.id.individual_extraction_lv, i);
			assertEquals(screens[i].getName(), kind.getComponent().getClassName());
			// Only index 3 and indices 6 and up carry FILE_TEMP_UNICODE, e.g. i=3 (commercial
			// loan) true, i=4 (retire) false, i=6 (residence out) true.
			assertEquals(i == 3 || i >= 6, kind.hasExtra("FILE_TEMP_UNICODE"));
		}
		// Exiting the kind list finishes it and starts the personal menu again.
		kinds.findViewById(R.id.individual_extraction_exit).performClick();
		assertTrue(kinds.isFinishing());
		assertEquals(PersonalActivity.class.getName(), shadowOf(kinds).getNextStartedActivity().getComponent().getClassName());
		// ExtractActivity's exit only has to finish the screen; no next activity is checked.
		ExtractActivity extract = Robolectric.buildActivity(ExtractActivity.class).setup().get();
		extract.findViewById(R.id.extract_exit).performClick();
		assertTrue(extract.isFinishing());
		CorporationActivity corporation = Robolectric.buildActivity(CorporationActivity.class).setup().get();
		assertEquals("工维金提取", ((AdapterView<?>) corporation.findViewById(R.id.comproation_gd)).getItemAtPosition(0));
	}

	@Test
	public void loggedOutOrUncertifiedMemberIsToldFirst() {
		// No logIn here, so the menu is built without a session.
		PersonalActivity menu = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertNull(tap(menu, R.id.personal_gd, 0));
		assertEquals("您尚未登录,请先登录.", dialogMessage());
		// Built without an intent, the kind list refuses position 4 in the same way.
		IndividualExtractionActivity kinds = Robolectric.buildActivity(IndividualExtractionActivity.class).setup().get();
		assertNull(tap(kinds, R.id.individual_extraction_lv, 4));
		assertEquals("您尚未登录,请先登录.", dialogMessage());
		// This member can log in but is not certified, so a different dialog is shown.
		logIn("350206199008230047", "xm2024gjj");
		menu = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertNull(tap(menu, R.id.personal_gd, 0));
		assertEquals("您尚未实名认证,请先进行实名认证", dialogMessage());
		// Position 2 is refused as well, so no intent is started.
		assertNull(tap(menu, R.id.personal_gd, 2));
	}
}
