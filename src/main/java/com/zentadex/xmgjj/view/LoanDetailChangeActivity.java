/*
 * Lets the user choose the start and end dates for the 7006 loan detail query, then opens
 * LoanAccountDetailActivity with them. Both dates start from compact defaults from DateUtils and
 * are shown with dashes. A text watcher on each date view re-checks the range on every change and
 * resets rejected values. Confirming runs checkDates, then forwards the loan info from the
 * "payLOanDetail" extra together with the dashless dates. Date texts are compared as strings,
 * which keeps date order only while they share one format.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.DatePickerDialogMy;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DateUtils;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;

/**
 * 贷款账户明细 更改时间 7006
 */
public class LoanDetailChangeActivity extends Activity implements
        View.OnClickListener {

    private LinearLayout backLayout;
    private TextView startDateView, endDateView;
    private RelativeLayout sureLayout;
    private DatePickerDialogMy datePicker;
    private SimpleMessageDialog tipDialog;
    /**
     * Compact defaults, formatted with dashes when shown, and reused to restore a start or end
     * date that a watcher rejects.
     */
    private String defaultStartDate = DateUtils.getLastYearDate();
    private String defaultEndDate = DateUtils.getCurrentDateCompact();

    private void initViews() {

        backLayout = (LinearLayout) findViewById(R.id.loan_detail_back_linear);
        backLayout.setOnClickListener(this);
        startDateView = (TextView) findViewById(R.id.account_detail_change_img2);
        startDateView.setOnClickListener(this);
        startDateView.setText(AppUtils.formatDateDashed(defaultStartDate));
        endDateView = (TextView) findViewById(R.id.account_detail_change_img3);
        endDateView.setOnClickListener(this);
        endDateView.setText(AppUtils.formatDateDashed(defaultEndDate));
        sureLayout = (RelativeLayout) findViewById(R.id.account_detail_change_sure);
        sureLayout.setOnClickListener(this);
        startDateView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The year check compares only the leading four digits. If the current year is Y,
                // a start year of Y-4 gives -4, which is below -3, so the tip shows and the start
                // resets.
                String currentDate = AppUtils.getCurrentDate();
                String subCurrent = currentDate.toString().substring(0, 4);

                int startYear = Integer.valueOf(startDateView.getText()
                        .toString().substring(0, 4)) - Integer.valueOf(subCurrent);
                if (startYear < -3) {
                    tipDialog.show();
                    // Calling setText here fires this watcher again, so the restored default is
                    // checked in a second pass.
                    startDateView.setText(AppUtils
                            .formatDateDashed(defaultStartDate));
                }
                // This is a string comparison against getCurrentDate's text, so it only orders
                // dates correctly when both share a format.
                if (startDateView.getText().toString().compareTo(currentDate) > 0) {
                    Toast.makeText(LoanDetailChangeActivity.this, "不能大于当前日期",
                            Toast.LENGTH_SHORT).show();
                    startDateView.setText(AppUtils
                            .formatDateDashed(defaultStartDate));
                }
                // Here an inverted range is only reported. The end-date watcher is the one that
                // resets the start.
                if (startDateView.getText().toString()
                        .compareTo(endDateView.getText().toString()) > 0) {
                    Toast.makeText(LoanDetailChangeActivity.this,
                            "起始日期不能大于截止日期,请重新选择", Toast.LENGTH_SHORT).show();
                }
                // The date three years before today, as yyyyMMdd. As integers, these numbers order
                // like dates, so 20190301 < 20200115 means the first date is earlier.
                String beforeNowThree = DateUtils.addYearsToDate("yyyyMMdd",
                        DateUtils.getCurrentDateCompact(), -3);
                Log.e("beforeNowThree", beforeNowThree);
                String startCompact = AppUtils.removeDashes(startDateView.getText()
                        .toString());
                String endCompact = AppUtils.removeDashes(endDateView.getText()
                        .toString());
                // parseInt requires the dashless text to contain only digits.
                if (Integer.parseInt(startCompact) < Integer.parseInt(beforeNowThree)
                        || Integer.parseInt(endCompact) < Integer
                                .parseInt(beforeNowThree)) {
                    tipDialog.show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        endDateView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String currentDate = AppUtils.getCurrentDate();

                // An end date after today is replaced with getCurrentDate's text, not with the
                // dashed default.
                if (endDateView.getText().toString().compareTo(currentDate) > 0) {
                    Toast.makeText(LoanDetailChangeActivity.this, "不能大于当前日期",
                            Toast.LENGTH_SHORT).show();
                    endDateView.setText(currentDate);
                }
                if (startDateView.getText().toString()
                        .compareTo(endDateView.getText().toString()) > 0) {
                    Toast.makeText(LoanDetailChangeActivity.this,
                            "起始日期不能大于截止日期,请重新选择", Toast.LENGTH_SHORT).show();
                    // When the start is after the end, the start resets to its default rather than
                    // changing the end.
                    startDateView.setText(AppUtils
                            .formatDateDashed(defaultStartDate));
                }

                String subCurrent = currentDate.toString().substring(0, 4);
                // This is the same four-digit year test as for the start date: more than three
                // years back restores the end default.
                int endYear = Integer.valueOf(endDateView.getText().toString()
                        .substring(0, 4)) - Integer.valueOf(subCurrent);
                if (endYear < -3) {
                    tipDialog.show();
                    endDateView
                            .setText(AppUtils.formatDateDashed(defaultEndDate));
                }
                String beforeNowThree = DateUtils.addYearsToDate("yyyyMMdd",
                        DateUtils.getCurrentDateCompact(), -3);
                Log.e("beforeNowThree", beforeNowThree);
                String startCompact = AppUtils.removeDashes(startDateView.getText()
                        .toString());
                String endCompact = AppUtils.removeDashes(endDateView.getText()
                        .toString());
                if (Integer.parseInt(startCompact) < Integer.parseInt(beforeNowThree)
                        || Integer.parseInt(endCompact) < Integer
                                .parseInt(beforeNowThree)) {
                    tipDialog.show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns false, after showing the tip dialog or a toast, when either date is earlier than
     * three years ago or the start is after the end. Only a true result lets the confirm click
     * open the detail screen.
     */
    private boolean checkDates() {
        String currentDate = AppUtils.getCurrentDate();
        String subCurrent = currentDate.toString().substring(0, 4);
        String subStart = startDateView.getText().toString().substring(0, 4);
        String subEnd = endDateView.getText().toString().substring(0, 4);
        String beforeNowThree = DateUtils.addYearsToDate("yyyyMMdd",
                DateUtils.getCurrentDateCompact(), -3);
        Log.e("beforeNowThree", beforeNowThree);
        String start = AppUtils.removeDashes(startDateView.getText().toString());
        String end = AppUtils.removeDashes(endDateView.getText().toString());
        if (Integer.parseInt(start) < Integer.parseInt(beforeNowThree)
                || Integer.parseInt(end) < Integer.parseInt(beforeNowThree)) {
            tipDialog.show();
            return false;
        }
        // This string comparison relies on both views holding the same dashed format.
        if (startDateView.getText().toString()
                .compareTo(endDateView.getText().toString()) > 0) {
            Toast.makeText(LoanDetailChangeActivity.this,
                    "起始日期不能大于截止日期,请重新选择", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loan_detail_back_linear:
            onBackPressed();
            break;
        case R.id.account_detail_change_img2:
            // Each date view opens the shared picker. Whatever text the picker sets is then
            // checked by that view's watcher.
            datePicker.showInto(startDateView);
            break;
        case R.id.account_detail_change_img3:
            datePicker.showInto(endDateView);
            break;
        case R.id.account_detail_change_sure:
            if (checkDates()) {
                Bundle b = getIntent().getExtras();
                // Without extras, confirming does nothing.
                if (b != null) {
                    try {
                        Intent i = new Intent(this,LoanAccountDetailActivity.class);
                        // The loan info arrives under "payLOanDetail" and is passed on under
                        // "loanDetailGjjInfo", which is the key LoanAccountDetailActivity reads.
                        // Both dates are sent without dashes.
                        LoanGjjInfo loanDetailGjjInfo = (LoanGjjInfo) b.getParcelable("payLOanDetail");
                        Bundle b2 = new Bundle();
                        b2.putParcelable("loanDetailGjjInfo", loanDetailGjjInfo);
                        b2.putString("loanStartTime", AppUtils.removeDashes(startDateView.getText().toString()));
                        b2.putString("loanEndTime", AppUtils.removeDashes(endDateView.getText().toString()));
                        i.putExtras(b2);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_detail_change);
        AppManager.getInstance().addActivity(this);
        // The picker and tip dialog are created before initViews, so they exist before any click
        // or watcher can use them.
        datePicker = new DatePickerDialogMy(this);
        tipDialog = new SimpleMessageDialog(this, "只能查询3年内的数据");
        initViews();
    }

}
