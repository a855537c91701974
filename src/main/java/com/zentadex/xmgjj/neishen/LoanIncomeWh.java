/*
 * Collects the filters for the loan income list: an optional loan bank from a spinner and optional
 * start and end dates picked into text views. Query validates them and opens LoanIncomeUpdate with
 * "start", "end" and "bank" extras, turning any placeholder still showing into an empty string;
 * Reset puts the placeholders back. The form is built only when the account status is not "9" and
 * the account is linked.
 */
package com.zentadex.xmgjj.neishen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.DatePickerDialogMy2;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.Calendar;
import java.util.List;

/**
 * 内审：贷款收入维护查询条件
 */
public class LoanIncomeWh extends Activity implements View.OnClickListener {

    private SqlUtil sqlUtil;
    private SharedPreferencesUtil prefs = null;
    private DatePickerDialogMy2 datePicker;
    private TextView startDateView, endDateView;
    private Spinner bankSpinner;
    /**
     * Filled by validateDates and read by the query branch, so validateDates must run before they
     * are used.
     */
    private String startDate, endDate, bank;
    private List<String> bankNames;

    private String getAcctStatus() {
        return prefs.getString("acctStatus");
    }

    private boolean isLinked() {
        return prefs.getString("is_link").equals("1");
    }

    private void initHelpers() {
        datePicker = new DatePickerDialogMy2(this);
        prefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    private void initViews() {
        bankNames = sqlUtil.queryNamesByType("BANKCODE");//贷款银行
        // The placeholder sits at index 0, so selection 0 means no bank. Its text contains "请选择",
        // which the query branch turns into "".
        bankNames.add(0, "请选择贷款银行");
        SpinnerTextAdapter bankAdapter = new SpinnerTextAdapter(this, bankNames);
        findViewById(R.id.draw_low_income_back_linear).setOnClickListener(this);
        bankSpinner = (Spinner) findViewById(R.id.draw_low_income_czIdNo);
        bankSpinner.setAdapter(bankAdapter);
        startDateView = (TextView) findViewById(R.id.start_date);
        startDateView.setOnClickListener(this);
        endDateView = (TextView) findViewById(R.id.end_date);
        endDateView.setOnClickListener(this);
        TextView mTv = (TextView) findViewById(R.id.draw_low_income_btn);
        mTv.setOnClickListener(this);
        TextView mTv1 = (TextView) findViewById(R.id.draw_low_income_tv500);
        mTv1.setOnClickListener(this);
    }

    /**
     * Strips 年, 月 and 日, so picker text in the form yyyy年MM月dd日 becomes yyyyMMdd, and the
     * substrings 0–4, 4–6 and 6–8 give year, month and day. The text must be exactly that shape
     * once both dates are picked.
     */
    private boolean validateDates() {
        bank = (String) bankSpinner.getSelectedItem();
        startDate = startDateView.getText().toString().trim().replace("年", "").replace("月", "").replace("日", "");
        endDate = endDateView.getText().toString().trim().replace("年", "").replace("月", "").replace("日", "");
        if (!startDate.contains("请选择") && !endDate.contains("请选择")) {
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            // Calendar 的月份从 0 开始
            calendar1.set(Integer.parseInt(startDate.substring(0, 4)), Integer.parseInt(startDate.substring(4, 6)) - 1, Integer.parseInt(startDate.substring(6, 8)));
            calendar2.set(Integer.parseInt(endDate.substring(0, 4)), Integer.parseInt(endDate.substring(4, 6)) - 1, Integer.parseInt(endDate.substring(6, 8)));
            // Only a start after the end is rejected. Equal dates pass, because after returns
            // false.
            if (calendar1.after(calendar2)) {
                Toast.makeText(LoanIncomeWh.this, "开始日期必须小于结束日期！", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {
            // With one or both dates unpicked there is nothing to compare, so the query goes
            // ahead.
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draw_low_income_back_linear://返回
                onBackPressed();
                break;
            case R.id.start_date://开始日期
                datePicker.showInto(startDateView);
                break;
            case R.id.end_date://结束日期
                datePicker.showInto(endDateView);
                break;
            case R.id.draw_low_income_btn://重置
                // Resets to the same placeholder texts that validateDates and the query branch
                // detect through "请选择".
                bankSpinner.setSelection(0);
                startDateView.setText("请选择开始日期");
                endDateView.setText("请选择结束日期");
                break;
            case R.id.draw_low_income_tv500://查询
                // On success, placeholders become empty strings, so LoanIncomeUpdate sends an
                // empty loanBank and empty date bounds.
                if (validateDates()) {
                    Intent intent = new Intent(LoanIncomeWh.this, LoanIncomeUpdate.class);
                    if (startDate.contains("请选择"))
                        startDate = "";
                    if (endDate.contains("请选择"))
                        endDate = "";
                    if (bank.contains("请选择"))
                        bank = "";
                    intent.putExtra("start", startDate);
                    intent.putExtra("end", endDate);
                    intent.putExtra("bank", bank);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_incomewh);
        AppManager.getInstance().addActivity(this);
        initHelpers();
        // Same gate as LoanIncomeUpdate: status "9" or an unlinked account shows a toast and
        // leaves before initViews runs.
        if (!getAcctStatus().equals("9")) {
            if (isLinked()) {
                initViews();
            } else {
                Toast.makeText(LoanIncomeWh.this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } else {
            Toast.makeText(LoanIncomeWh.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
}
