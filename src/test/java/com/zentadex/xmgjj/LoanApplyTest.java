package com.zentadex.xmgjj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.entity.Htinfo;
import com.zentadex.xmgjj.loanproview.LoanMortgageActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.TextIdCard;
import com.zentadex.xmgjj.view.AddLoansqActivity;
import com.zentadex.xmgjj.view.LoanAcceptance;
import com.zentadex.xmgjj.view.LoginActivity;
import com.zentadex.xmgjj.view.LoansqActivity;
import com.zentadex.xmgjj.view.UnitActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J23: loan application and acceptance, from the loan menu to the loan progress. */
public class LoanApplyTest extends AppTestBase {

	private static final String LIN = "350206199008230047";
	private static final String CHEN = "350203198805120031";

	/** Spinners in list rows that are bound again must not call the listener of the row they showed before. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The intent as another screen receives it: its extras copied through a parcel. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Taps an item of the loan menu (UnitActivity) and opens the screen it starts. */
	private static <T extends Activity> T fromLoanMenu(int position, Class<T> screen) {
		UnitActivity unit = Robolectric.buildActivity(UnitActivity.class).setup().get();
		((GridView) unit.findViewById(R.id.unit_gd)).performItemClick(null, position, position);
		return DrawScreens.open(screen, shadowOf(unit).getNextStartedActivity());
	}

	/** Selects the spinner item with this text. */
	private static void pick(Spinner spinner, String item) {
		Adapter items = spinner.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(items.getItem(i))) {
				DrawScreens.pick(spinner, i);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<JSONObject> loans() {
		return server.store().applications("loan", server.store().member(LIN));
	}

	@Test
	public void applicationFromTheMenuShowsInTheLoanProgress() {
		DrawScreens.start(LIN, "xm2024gjj");
		LoanAcceptance acceptance = fromLoanMenu(2, LoanAcceptance.class);
		ListView contracts = (ListView) acceptance.findViewById(R.id.listview2);
		waitFor("the houses", () -> contracts.getAdapter().getCount() == 1);
		contracts.getAdapter().getView(0, null, contracts).findViewById(R.id.delete).performClick();
		LoansqActivity apply = DrawScreens.open(LoansqActivity.class, shadowOf(acceptance).getNextStartedActivity());
		assertEquals("厦门市湖里区金山路66号802室", text(apply, R.id.draw_big_repair_ed2));

		ListView owners = (ListView) apply.findViewById(R.id.listview);
		waitFor("the owners", () -> owners.getChildCount() == 2);
		pick((Spinner) owners.getChildAt(0).findViewById(R.id.left_traninAcctsf), "主借款人");
		pick((Spinner) owners.getChildAt(0).findViewById(R.id.left_traninAccted), "是");
		pick((Spinner) owners.getChildAt(1).findViewById(R.id.left_traninAcctsf), "主借款人配偶");
		pick((Spinner) owners.getChildAt(1).findViewById(R.id.left_traninAccted), "否");
		waitFor("the limit", () -> "424,476.60".equals(text(apply, R.id.draw_big_repair_loan_ed4)));
		assertEquals("29年", ((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed3)).getSelectedItem());

		apply.findViewById(R.id.draw_big_repair_ed).performClick();
		ShadowActivity.IntentForResult borrowers = shadowOf(apply).getNextStartedActivityForResult();
		AddLoansqActivity add = DrawScreens.open(AddLoansqActivity.class, parcelled(borrowers.intent));
		((EditText) ((TextIdCard) add.findViewById(R.id.draw_low_income_traninAcctid)).getChildAt(0)).setText("林国华");
		((EditText) ((TextIdCard) add.findViewById(R.id.draw_low_income_traninAcctName)).getChildAt(0)).setText("350206196205120011");
		pick((Spinner) add.findViewById(R.id.draw_big_repair_loan_ed), "否");
		pick((Spinner) add.findViewById(R.id.draw_big_repair_loan_ed2), "共同借款人");
		pick((Spinner) add.findViewById(R.id.draw_big_repair_loan_ed3), "否");
		add.findViewById(R.id.add).performClick();
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.back).performClick();
		shadowOf(apply).receiveResult(borrowers.intent, shadowOf(add).getResultCode(), parcelled(shadowOf(add).getResultIntent()));
		waitFor("the limit again", () -> "424,476.60".equals(text(apply, R.id.draw_big_repair_loan_ed4)));

		((EditText) apply.findViewById(R.id.draw_big_repair_loan_ed2)).setText("400000");
		assertEquals("375,523.40", text(apply, R.id.draw_big_repair_loan_ed6));
		pick((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed66), "中国建设银行");
		pick((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed41), "等额本息法");
		waitFor("the interest", () -> !text(apply, R.id.draw_big_repair_loan_ed44).isEmpty());
		apply.findViewById(R.id.draw_big_repair_tv500).performClick();
		assertEquals("提交成功 提交成功", DrawScreens.reply());

		JSONObject loan = loans().get(0);
		assertEquals("424476.60", loan.getString("applyGjjDkAmt"));
		assertEquals("375523.40", loan.getString("busDkAmt"));
		assertEquals("105", loan.getString("busDkBankCode"));
		assertEquals(3, loan.getJSONArray("loanPersonInfo").size());

		LoanMortgageActivity progress = fromLoanMenu(3, LoanMortgageActivity.class);
		ListView list = (ListView) progress.findViewById(R.id.mortgage_list_view);
		waitFor("the loans", () -> list.getAdapter() != null);
		View row = list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount() - 1, null, list);
		assertEquals("厦门市湖里区金山路66号802室", ((TextView) row.findViewById(R.id.loan_gjj_houseAddr)).getText().toString());

		LoanAcceptance again = fromLoanMenu(2, LoanAcceptance.class);
		waitFor("the saved application", again::isFinishing);
		LoansqActivity saved = DrawScreens.open(LoansqActivity.class, parcelled(shadowOf(again).getNextStartedActivity()));
		assertEquals("400,000.00", text(saved, R.id.draw_big_repair_loan_ed2));
		assertEquals("中国建设银行", ((Spinner) saved.findViewById(R.id.draw_big_repair_loan_ed66)).getSelectedItem());
	}

	@Test
	public void acceptanceRefusesAnOpenLoanNoHouseAndATimeout() {
		DrawScreens.start(CHEN, "abc12345");
		fromLoanMenu(2, LoanAcceptance.class);
		assertEquals("提交失败 原因:您有未结清的公积金贷款，暂不能申请", DrawScreens.reply());

		logIn("350211198512150018", "123456");
		fromLoanMenu(2, LoanAcceptance.class);
		assertEquals("提交失败 您名下暂无房产信息，不能办理贷款", DrawScreens.reply());

		prefs().putString("sessionId", "stale");
		LoanAcceptance stale = fromLoanMenu(2, LoanAcceptance.class);
		waitFor("the timeout", stale::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applicationScreenRefusesWhatItsStepsCheck() {
		DrawScreens.start(LIN, "xm2024gjj");
		// The contract as LoanAcceptance hands it on (the other test may leave LIN a saved application).
		Htinfo house = new Htinfo("XS2025000123", "2025-03-05", "住宅", "2025-03-01", "1200000.00", "89.50", "", "厦门市湖里区金山路66号802室",
				new ArrayList<>(), null);
		house.setQsr(Arrays.asList(house.new Qsr("林晓燕", LIN, "A"), house.new Qsr("陈志明", CHEN, "A")));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoansqActivity.class).putExtra("info2", house);
		LoansqActivity apply = DrawScreens.open(LoansqActivity.class, parcelled(start));
		ListView owners = (ListView) apply.findViewById(R.id.listview);
		waitFor("the owners", () -> owners.getChildCount() == 2);

		pick((Spinner) owners.getChildAt(1).findViewById(R.id.left_traninAccted), "是");
		waitFor("the refusal", () -> "陈志明有未结清的公积金贷款，不能使用额度".equals(ShadowToast.getTextOfLatestToast()));
		pick((Spinner) owners.getChildAt(1).findViewById(R.id.left_traninAccted), "否");
		apply.findViewById(R.id.draw_big_repair_tv500).performClick();
		assertEquals("请先输入首付款！", ShadowToast.getTextOfLatestToast());

		apply.findViewById(R.id.draw_big_repair_ed).performClick();
		AddLoansqActivity add = DrawScreens.open(AddLoansqActivity.class, parcelled(shadowOf(apply).getNextStartedActivityForResult().intent));
		((EditText) ((TextIdCard) add.findViewById(R.id.draw_low_income_traninAcctName)).getChildAt(0)).setText("350206196205120012");
		add.findViewById(R.id.add).performClick();
		assertEquals("身份证号格式错误！", ShadowToast.getTextOfLatestToast());

		pick((Spinner) owners.getChildAt(0).findViewById(R.id.left_traninAcctsf), "主借款人");
		pick((Spinner) owners.getChildAt(0).findViewById(R.id.left_traninAccted), "是");
		waitFor("the limit", () -> "424,476.60".equals(text(apply, R.id.draw_big_repair_loan_ed4)));
		prefs().putString("sessionId", "stale");
		pick((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed3), "20年");
		((EditText) apply.findViewById(R.id.draw_big_repair_loan_ed2)).setText("400000");
		pick((Spinner) apply.findViewById(R.id.draw_big_repair_loan_ed41), "等额本金法");
		waitFor("the timeout", apply::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
	}
}
