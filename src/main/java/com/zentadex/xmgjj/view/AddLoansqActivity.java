/*
 * Lets the user add and remove people on a loan application list handed over by the calling
 * screen, then returns the edited list when leaving. The list and the count of people marked as
 * using a quota arrive as the "data" and "num" intent extras. They are changed by the add button
 * and by the delete buttons in PersonAdapter, and they go back the same way from onBackPressed.
 * Spinner choices are shown as dictionary names and stored on each person as codes through
 * SqlUtil. New entries that would use the quota are refused once two quota users are counted.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.entity.Acceptance;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.Mylistview;
import com.zentadex.xmgjj.ribbon.TextIdCard;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

public class AddLoansqActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced by the intent extra in initViews; new entries are inserted at index 0, so the list
	 * shows them first.
	 */
	private ArrayList<Acceptance.LoanPersonInfoBean> persons = new ArrayList<Acceptance.LoanPersonInfoBean>();
	private TextIdCard idCardInput;
	private TextIdCard nameInput;
	private Spinner ownerSpinner;
	private Spinner borrowerSpinner;
	private Spinner useQuotaSpinner;
	private String idNo;

	private SqlUtil database;
	private SharedPreferencesUtil prefs;
	private PersonAdapter personAdapter;

	/**
	 * Set by any add or delete, and decides the result code that onBackPressed returns.
	 */
	private boolean dataChanged = false;
	/**
	 * Counts listed people whose isEd code is "1"; it starts from the "num" extra, follows adds
	 * and deletes, and is returned to the caller.
	 */
	private int quotaUserCount;

	private void initHelpers() {
		prefs = new SharedPreferencesUtil(this);
		database = new SqlUtil(this);
	}

	private void initViews() {
		List<String> yesNoOptions = database.queryNamesByType("YESNO");
		// A placeholder at index 0 lets validateInput and resetForm treat selection 0 as nothing
		// chosen.
		yesNoOptions.add(0,"请选择");
		List<String> personTypes = database.queryNamesByType("PERSONTYPE");
		// Sorted before the placeholder is inserted, so the placeholder stays first.
		personTypes = AppUtils.sortByChineseCollator(personTypes);
		personTypes.add(0,"请选择");

		persons = (ArrayList<Acceptance.LoanPersonInfoBean>) getIntent().getSerializableExtra("data");
		quotaUserCount = getIntent().getIntExtra("num", 0);
		// Without the extra, the activity starts with an empty list.
		if (persons == null) {
			persons = new ArrayList<Acceptance.LoanPersonInfoBean>();
		}

		idCardInput = (TextIdCard) findViewById(R.id.draw_low_income_traninAcctid);
		nameInput = (TextIdCard) findViewById(R.id.draw_low_income_traninAcctName);
		ownerSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed);
		borrowerSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed2);
		useQuotaSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed3);

		SpinnerTextAdapter ownerAdapter = new SpinnerTextAdapter(this,
				yesNoOptions);
		SpinnerTextAdapter repayAdapter2 = new SpinnerTextAdapter(this,
				yesNoOptions);
		SpinnerTextAdapter accountAdapter = new SpinnerTextAdapter(this,
				personTypes);

		ownerSpinner.setAdapter(ownerAdapter);
		useQuotaSpinner.setAdapter(repayAdapter2);
		borrowerSpinner.setAdapter(accountAdapter);

		Button backButton = (Button) findViewById(R.id.back);
		Button resetButton = (Button) findViewById(R.id.reset);
		Button addButton = (Button) findViewById(R.id.add);

		backButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		Mylistview listView = (Mylistview) findViewById(R.id.list);
		personAdapter = new PersonAdapter(this);
		listView.setAdapter(personAdapter);
		
		findViewById(R.id.draw_pay_house_money_back_linear).setOnClickListener(this);
	}

	private String getAccountStatus() {
		// onCreate treats the value "9" as a closed account.
		return prefs.getString("acctStatus");
	}

	private void resetForm() {
		idCardInput.setText(null);
		nameInput.setText(null);
		// Index 0 is the placeholder added in initViews.
		ownerSpinner.setSelection(0);
		useQuotaSpinner.setSelection(0);
		borrowerSpinner.setSelection(0);
	}

	/**
	 * Checks run in order and only the first problem is toasted; idNo must already be read from
	 * the form, as onClick does before calling this.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(idNo)) {
			Toast.makeText(this, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
		} else if (!AppUtils.isValidIdCard(idNo)) {
			Toast.makeText(this, "身份证号格式错误！", Toast.LENGTH_SHORT).show();
		} else if ("请选择".equals(ownerSpinner.getSelectedItem())) {
			Toast.makeText(this, "请选择是否产权人！", Toast.LENGTH_SHORT).show();
		} else if ("请选择".equals(borrowerSpinner.getSelectedItem())) {
			Toast.makeText(this, "请选择借款人身份！", Toast.LENGTH_SHORT).show();
		} else if ("请选择".equals(useQuotaSpinner.getSelectedItem())) {
			Toast.makeText(this, "请选择是否使用额度！", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Both result codes carry the current list and quota count; 2 tells the caller the list
		// changed, and 1 tells it nothing changed.
		Intent intent = new Intent();
		intent.putExtra("data", persons);
		intent.putExtra("num", quotaUserCount);
		if (dataChanged) {
			setResult(2, intent);
		} else {
			setResult(1, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// No view has focus until a field is touched.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Fields are read on every click, including back and reset. The text of idCardInput
		// becomes the customer name, and the text of nameInput becomes the ID number that
		// validateInput checks.
		final String idCardStr = idCardInput.getTextStr();
		this.idNo = nameInput.getTextStr();
		final String ow = (String) ownerSpinner.getSelectedItem();
		final String ow2 = (String) borrowerSpinner.getSelectedItem();
		final String ow3 = (String) useQuotaSpinner.getSelectedItem();

		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		case R.id.reset:
			resetForm();
			break;

		case R.id.add:
			if (validateInput()) {
				
				// The limit compares the displayed name with "否", while the count below rises on
				// the stored code "1". Example: with quotaUserCount at 2, any choice other than
				// "否" is refused; with "否" the person is added and the count stays at 2.
				if (quotaUserCount >= 2&& !"否".equals(ow3)) {
					Toast.makeText(this, "使用额度最多只能两人，请重新选择产权人或借款人是否使用额度选项！", Toast.LENGTH_SHORT).show();
				} else {
					Acceptance.LoanPersonInfoBean person = new Acceptance.LoanPersonInfoBean();
					person.setIdNo(idNo);
					person.setCustName(idCardStr);
					person.setCustType(database.queryCodeByName(ow2,"PERSONTYPE"));
					person.setIsCqr(database.queryCodeByName(ow, "YESNO"));
					person.setIsEd(database.queryCodeByName(ow3, "YESNO"));
					// Inserted at the front so the newest entry appears first.
					persons.add(0, person);
					personAdapter.notifyDataSetChanged();

					if ("1".equals(person.getIsEd())) {
						quotaUserCount++;
					}
					dataChanged = true;
					Toast.makeText(AddLoansqActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
				}
				// The form is cleared whether the person was added or refused.
				resetForm();
			}
			break;
		case R.id.draw_pay_house_money_back_linear:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_add_loansq);
		AppManager.getInstance().addActivity(AddLoansqActivity.this);
		initHelpers();
		// Status "9" skips initViews and goes back at once; because nothing was edited,
		// dataChanged is false and the caller gets code 1 with the empty initial list and a count
		// of 0.
		if(getAccountStatus().equals("9")){
			Toast.makeText(AddLoansqActivity.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			AddLoansqActivity.this.onBackPressed();
		}else{
			initViews();
		}
	}
	/**
	 * Shows persons in list order, turning the stored codes back into dictionary names for
	 * display, and lets each row delete its own entry.
	 */
	class PersonAdapter extends BaseAdapter {
		private Context context;

		PersonAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are reused through the ViewHolder tag, so the child views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_add_loan, null);

				holder.nameView = (TextView) convertView.findViewById(R.id.tv_relation);
				holder.idNoView = (TextView) convertView.findViewById(R.id.left_traninAcctid);
				holder.cqrView = (TextView) convertView.findViewById(R.id.left_traninAcctName);
				holder.typeView = (TextView) convertView.findViewById(R.id.left_traninAcct);
				holder.edView = (TextView) convertView.findViewById(R.id.left_phone);
				holder.deleteButton = (Button) convertView.findViewById(R.id.delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Acceptance.LoanPersonInfoBean bean = persons.get(position);
			holder.nameView.setText(bean.getCustName());
			holder.idNoView.setText(bean.getIdNo());
			holder.cqrView.setText(database.queryNameByCode(bean.getIsCqr(), "YESNO"));
			holder.typeView.setText(database.queryNameByCode(bean.getCustType(),"PERSONTYPE"));
			holder.edView.setText(database.queryNameByCode(bean.getIsEd(), "YESNO"));
			// The listener is attached again on each bind, so a reused row deletes the entry at
			// its current position. notifyDataSetChanged rebinds the rows after a removal so
			// positions stay in step, and removing an entry whose isEd is "1" lowers
			// quotaUserCount.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					persons.remove(position);
					personAdapter.notifyDataSetChanged();
					dataChanged = true;
					if ("1".equals(bean.getIsEd())) {
						quotaUserCount--;
					}
					Toast.makeText(AddLoansqActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView idNoView;
			TextView cqrView;
			TextView typeView;
			TextView edView;
			Button deleteButton;
		}
	}
}
