/*
 * Shows a month-by-month repayment table and totals for a commercial, housing-fund or combined
 * loan, using inputs read from the launching Intent's bundle. onCreate must run readIntentExtras,
 * then bindViews, which rescales the loan amounts to units of ten thousand, then applyLoanOption.
 * applyLoanOption picks the annual rate from the passed rate arrays by sub type and term and calls
 * one of four render methods. Those methods share the totalPayment, totalInterest, monthlyPayment,
 * principal and fundPrincipal fields, so resetTotals runs before each render. Clicking either
 * radio button changes repayType and reruns applyLoanOption with the stored values.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.adapter.LoanMonthAdapter;
import com.zentadex.xmgjj.entity.LoanD;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LoanDetails1Activity extends Activity {

    private RadioButton rbFirstType, rbSecondType;
    private TextView tvTotalPayment, tvTotalInterest, tvTotalAmount, tvLoanMonths;
    private ListView lvSchedule;
    private RelativeLayout exitLayout;

    /**
     * Repayment code from the bundle: 999 and 1000 take the fixed-monthly-payment path and check
     * the first radio button, while 1001 takes the equal-principal path; doClick overwrites it
     * with 1000 or 1001.
     */
    private int repayType;
    /**
     * subType selects commercial (2000), fund (2001) or combined (2002) in applyLoanOption. Only
     * terms of 1 (commercial alone), 5, 10, 15, 20, 25 or 30 years reach a render call.
     */
    int subType, loanYears;
    /**
     * The two interest values multiply the parsed base rates. commercialLoanAmount, like
     * fundLoanAmount, holds the raw bundle value until bindViews divides it by 10000.
     */
    double commercialInterest, fundInterest, commercialLoanAmount;
    private double fundLoanAmount;
    /**
     * Base annual rates in percent, kept as strings and replaced by the bundle arrays.
     * applyLoanOption reads commercial indices 0, 3 and 4 and fund indices 0 and 1, so a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    private String[] commercialRates = new String[5];
    private String[] fundRates = new String[5];

    /**
     * 总还款额
     */
    private double totalPayment;
    /**
     * 总利息额
     */
    double totalInterest;
    /**
     * 每月还款额
     */
    double monthlyPayment;
    /**
     * 当前贷款执行年利率
     */
    double principal;
    /**
     * 公积金贷款执行年利率
     */
    double fundPrincipal;


    /**
     * Builds the equal-principal table for the combined loan: each month repays a fixed share of
     * each principal plus interest on what is still owed. The first loop sums every month's
     * payment for each loan, so the second loop can show the remaining amount as that total minus
     * the payments made so far.
     */
    private void renderCombinedSchedule(double commercialRate, int years,
                                         double commercialAmount, double fundRate, double fundAmount) {
        List<LoanD> detailsList = new ArrayList<>();
        Log.i("TAG", "edgjj--->" + fundAmount);
        Log.i("TAG", "gjj--->" + fundRate);
        // Running sum of fund payments; totalPayment, cleared by resetTotals beforehand, collects
        // the commercial sum.
        double fundTotal = 0;
        //总还款额
        for (int index = 0; index < years * 12; index++) {
            double monthfunds = calcEqualPrincipalPayment(principal, years, commercialAmount, index);
            double gjjmonthfunds = calcEqualPrincipalPayment(fundPrincipal, years, fundAmount, index);
            totalPayment += monthfunds;
            fundTotal += gjjmonthfunds;
        }
        // Cumulative commercial and fund payments up to and including the current month.
        double dBj = 0, gjjBj = 0;
        for (int index = 0; index < years * 12; index++) {
            LoanD detail = new LoanD();
            detail.setMonth((index + 1) + "");
            // Fixed principal per month, e.g. 120000 over 10 years is 1000.
            double dBj1 = commercialAmount / (double) years / 12.00;
            double gjjBj1 = fundAmount / (double) years / 12.00;
            detail.setMonthB(String.valueOf(formatAmount(dBj1 + gjjBj1)));
            // Interest is charged on the balance left after index earlier principal payments. At
            // 4.9 percent, month 1 of that example is 120000 × 4.9 / 12 / 100 = 490 (payment
            // 1490), and month 61, with 60000 left, is 245.
            double monthInterest = (commercialAmount - dBj1 * index) * commercialRate / 12.00 / 100;
            Log.i("TAG", "dI--->" + monthInterest);
            double gjjMonthInterest = (fundAmount - gjjBj1 * index) * fundRate / 12.00 / 100;
            Log.i("TAG", "gjjdI--->" + gjjMonthInterest);
            detail.setMonthI(String.valueOf(formatAmount(monthInterest + gjjMonthInterest)));
            dBj += calcEqualPrincipalPayment(principal, years, commercialAmount, index);
            // Remaining payments after this month, so the last row comes out near zero.
            double rest = totalPayment - dBj;
            gjjBj += calcEqualPrincipalPayment(fundRate, years, fundAmount, index);
            double j = fundTotal - gjjBj;
            detail.setMonthY(String.valueOf(formatAmount(rest + j)));
            detailsList.add(detail);
        }
        // Totals are converted to ten-thousands for display only after both loops, because the
        // loops need totalPayment in raw currency.
        totalPayment = totalPayment / 10000;
        totalInterest = totalPayment - commercialAmount / 10000;
        fundTotal = fundTotal / 10000;
        tvTotalPayment.setText(formatAmount(totalPayment + fundTotal) + "");
        // Total interest is both loans' payments minus both principals, all in ten-thousands.
        tvTotalInterest.setText(formatAmount(fundTotal - fundAmount / 10000 + totalInterest) + "");
        LoanMonthAdapter adapter = new LoanMonthAdapter(this, detailsList);
        lvSchedule.setAdapter(adapter);
    }


    /**
     * Looks up the views, then rescales both loan amounts from raw currency to ten-thousands. It
     * must therefore run after readIntentExtras and only once, because applyLoanOption multiplies
     * the amounts back by 10000.
     */
    private void bindViews() {
        rbFirstType = (RadioButton) findViewById(R.id.rd_loan_details1_1);
        rbSecondType = (RadioButton) findViewById(R.id.rd_loan_details1_2);
        tvTotalPayment = (TextView) findViewById(R.id.loan_details1_tv1);
        tvTotalInterest = (TextView) findViewById(R.id.loan_details1_tv2);
        tvTotalAmount = (TextView) findViewById(R.id.loan_details1_tv3);
        tvLoanMonths = (TextView) findViewById(R.id.loan_details1_tv4);
        exitLayout = (RelativeLayout) findViewById(R.id.loan_details1_exit);
        lvSchedule = (ListView) findViewById(R.id.loan_details1_lv);
        // 填充表头
        commercialLoanAmount = commercialLoanAmount / 10000;
        fundLoanAmount = fundLoanAmount / 10000;
        tvTotalAmount.setText(formatAmount(commercialLoanAmount + fundLoanAmount));
        // The term is shown in months, e.g. 20 years gives 240.
        tvLoanMonths.setText((loanYears * 12) + "");
    }

    /**
     * Builds the equal-principal table for one loan, with rate as an annual percent. The payment
     * sums read the principal field, which applyLoanOption sets to the same value it passes as
     * rate. The first loop totals all payments, and the second builds rows whose remaining column
     * is that total minus the payments made so far.
     */
    private void renderSingleSchedule(double rate, int years, double amount) {
        List<LoanD> detailsList = new ArrayList<>();
        //总还款额
        for (int index = 0; index < years * 12; index++) {
            double monthfunds = calcEqualPrincipalPayment(principal, years, amount, index);
            //每个月的金额
            totalPayment += monthfunds;
        }
        // 已还款额累计
        double total = 0;
        for (int index = 0; index < years * 12; index++) {
            LoanD detail = new LoanD();
            detail.setMonth((index + 1) + "");
            //本金
            double monthBj = amount / (double) years / 12.00;
            detail.setMonthB(formatAmount(monthBj));
            //利息
            double monthInterest = (amount - monthBj * index) * rate / 12.00 / 100;
            detail.setMonthI(formatAmount(monthInterest));
            total += calcEqualPrincipalPayment(principal, years, amount, index);
            double rest = totalPayment - total;
            detail.setMonthY(formatAmount(rest));
            detailsList.add(detail);
        }
        // Converted to ten-thousands only after the loops, which need the raw sum.
        totalPayment = totalPayment / 10000;
        totalInterest = totalPayment - amount / 10000;
        tvTotalPayment.setText(formatAmount(totalPayment));
        tvTotalInterest.setText(formatAmount(totalInterest));
        LoanMonthAdapter adapter = new LoanMonthAdapter(this, detailsList);
        lvSchedule.setAdapter(adapter);
    }

    /**
     * Copies every input from the bundle stored under "ABCDONE". A missing bundle makes
     * getBundleExtra return null, so the first getInt throws NullPointerException. Missing keys
     * give 0 for numbers and null for the arrays.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("ABCDONE");
        repayType = bundle.getInt("type");
        subType = bundle.getInt("sType");
        loanYears=bundle.getInt("yyTime");
        commercialInterest = bundle.getDouble("dInterest");
        fundInterest = bundle.getDouble("dGjjInterest");
        commercialLoanAmount = bundle.getDouble("interestNum");
        fundLoanAmount = bundle.getDouble("gjjInterestNum");
        commercialRates = bundle.getStringArray("interest1");
        fundRates = bundle.getStringArray("gjjInterest1");
    }

    /**
     * 计算每月还款额
     *
     * @param rate 名义贷款利率
     */
    public double calcMonthlyPayment(double rate, int years, double amount) {
        double mRate = rate / 12.00 / 100.00; // 月利率
        double up = Math.pow(1 + mRate, years * 12);
        double down = up - 1;
        // Annuity formula P × r(1+r)^n / ((1+r)^n − 1). For example, 10000 at 12 percent over 1
        // year gives r = 0.01 and (1.01)^12 ≈ 1.1268, so the payment is about 888.49 per month. A
        // rate of 0 makes down zero and the result NaN.
        return (up * mRate / down) * amount;
    }

    /**
     * 计算等额本金法某月还款额
     *
     * @param rate       名义贷款利率
     * @param paidMonths 已还款期数（0表示1月）
     */
    public double calcEqualPrincipalPayment(double rate, int years, double amount, double paidMonths) {
        // paidMonths counts payments already made, so 0 means month 1, and each step lowers the
        // interest by mPrincipal × mRate. For example, 120000 over 10 years at 4.9 percent gives
        // 1490 at 0 and 1245 at 60.
        double mPrincipal = amount / (years * 12);
        double mRate = rate / 12.00 / 100; // 月利率
        double interest = (amount - (paidMonths * mPrincipal)) * mRate;
        return mPrincipal + interest;
    }

    /**
     * 简化格式化
     */
    public String formatAmount(final double amount) {
        // new BigDecimal(double) keeps the exact binary value, so 1.005, stored just below that,
        // rounds half up to 1.00. The pattern then forces two decimals (5 becomes 5.00) and uses
        // the default locale's decimal separator.
        BigDecimal bd = new BigDecimal(amount);
        BigDecimal rounded = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        double bigDecimalDouble = rounded.doubleValue();
        return new DecimalFormat("##0.00").format(bigDecimalDouble);
    }

    /**
     * 重置
     */
    public void resetTotals() {
        // Must run before every render because the equal-principal methods add into totalPayment;
        // otherwise a second radio click would add the new sum to the old one. fundPrincipal is
        // not cleared here but is reassigned before each combined render.
        totalPayment = 0;
        totalInterest = 0;
        monthlyPayment = 0;
        principal = 0;
    }


    /**
     * Chooses the rate and the table layout. The amounts arrive in ten-thousands and are
     * multiplied by 10000, so 50 becomes 500000. The annual rate is the array's base-rate string
     * times its multiplier, e.g. "4.9" × 1.1 = 5.39, and it is stored in principal (and in
     * fundPrincipal for combined loans), where the render methods read it. Unlisted terms hit
     * default and leave the current table as it was. The parameters shadow the fields of the same
     * names.
     */
    public void applyLoanOption( int loanYears, double commercialInterest, double fundInterest,
                                 double commercialLoanAmount,double fundLoanAmount1) {
        double commercialLoanAmount2 =commercialLoanAmount*10000;
        double fundLoanAmount2 = fundLoanAmount1*10000;
        Log.i("TAG","还款方式--》"+repayType);
        Log.i("TAG","贷款方式--》"+subType);
        Log.i("TAG","商业贷款额度--》"+commercialLoanAmount2);
        Log.i("TAG","公积金贷款额度--》"+fundLoanAmount2);
        // 999 and 1000 share the fixed-monthly-payment path, 1001 uses the equal-principal path,
        // and any other code only logs.
        switch (repayType) {
            case 999:
            case 1000:
                rbFirstType.setChecked(true);
                rbSecondType.setChecked(false);
                switch (subType) {
                    case 2000:
                        // Commercial rate index: 0 for 1 year, 3 for 5 years, 4 for 10 to 30
                        // years.
                        switch (loanYears) {
                            case 1:
                                resetTotals();
                                // Double.parseDouble throws NumberFormatException on a non-numeric
                                // entry and NullPointerException on a null one.
                                principal = Double.parseDouble(commercialRates[0]) * commercialInterest;
                                renderEqualInstallment(repayType, loanYears, principal,commercialLoanAmount2);
                                break;
                            case 5:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[3]) * commercialInterest;
                                renderEqualInstallment(repayType, loanYears, principal,commercialLoanAmount2);
                                break;
                            case 10:
                            case 15:
                            case 20:
                            case 25:
                            case 30:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[4]) * commercialInterest;
                                renderEqualInstallment(repayType, loanYears, principal,commercialLoanAmount2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2001:
                        // Fund rate index: 0 for 5 years, 1 for 10 to 30 years; a 1-year term
                        // falls to default.
                        switch (loanYears) {

                            case 5:
                                resetTotals();
                                principal = Double.parseDouble(fundRates[0]) * fundInterest;
                                renderEqualInstallment(repayType, loanYears, principal,commercialLoanAmount2);
                                break;
                            case 10:
                            case 15:
                            case 20:
                            case 25:
                            case 30:
                                resetTotals();
                                principal = Double.parseDouble(fundRates[1]) * fundInterest;
                                renderEqualInstallment(repayType, loanYears, principal,commercialLoanAmount2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2002:
                        switch (loanYears) {

                            case 5:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[3]) * commercialInterest;
                                fundPrincipal = Double.parseDouble(fundRates[0]) * fundInterest;
                                renderCombinedInstallment(repayType, loanYears, principal,commercialLoanAmount2, fundPrincipal,fundLoanAmount2);
                                break;
                            case 10:
                            case 15:
                            case 20:
                            case 25:
                            case 30:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[4]) * commercialInterest;
                                fundPrincipal = Double.parseDouble(fundRates[1]) * fundInterest;
                                renderCombinedInstallment(repayType, loanYears, principal,commercialLoanAmount2, fundPrincipal,fundLoanAmount2);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Same rate selection as the branch above, but with the second radio button checked
            // and the equal-principal render methods.
            case 1001:
                rbFirstType.setChecked(false);
                rbSecondType.setChecked(true);
                switch (subType) {
                    case 2000:
                        switch (loanYears) {
                            case 1:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[0]) * commercialInterest;
                                renderSingleSchedule(principal, loanYears,commercialLoanAmount2);
                                break;
                            case 5:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[3]) * commercialInterest;
                                renderSingleSchedule(principal, loanYears,commercialLoanAmount2);
                                break;
                            case 10:
                            case 15:
                            case 20:
                            case 25:
                            case 30:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[4]) * commercialInterest;
                                renderSingleSchedule(principal, loanYears,commercialLoanAmount2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2001:
                        switch (loanYears) {

                            case 5:
                                resetTotals();
                                principal = Double.parseDouble(fundRates[0]) * fundInterest;
                                renderSingleSchedule(principal, loanYears,commercialLoanAmount2);
                                break;
                            case 10:
                            case 15:
                            case 20:
                            case 25:
                            case 30:
                                resetTotals();
                                principal = Double.parseDouble(fundRates[1]) * fundInterest;
                                renderSingleSchedule(principal, loanYears,commercialLoanAmount2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2002:
                        switch (loanYears) {

                            case 5:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[3]) * commercialInterest;
                                fundPrincipal = Double.parseDouble(fundRates[0]) * fundInterest;
                                renderCombinedSchedule(principal, loanYears,commercialLoanAmount2, fundPrincipal,fundLoanAmount2);
                                break;
                            case 10:
                            case 15:
                            case 20:
                            case 25:
                            case 30:
                                resetTotals();
                                principal = Double.parseDouble(commercialRates[4]) * commercialInterest;
                                fundPrincipal = Double.parseDouble(fundRates[1]) * fundInterest;
                                renderCombinedSchedule(principal, loanYears,commercialLoanAmount2, fundPrincipal,fundLoanAmount2);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;

                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the fixed-payment table: each month's interest is charged on the outstanding balance,
     * and the rest of the fixed payment reduces principal. For example, 10000 at 12 percent for 1
     * year pays about 888.49, so month 1 has 100 interest and 788.49 principal, leaving 9211.51
     * and about 92.12 interest in month 2. totalPayment and totalInterest are stored in
     * ten-thousands. At every call here, the rate passed in equals the principal field that the
     * payment uses.
     */
    public void renderEqualInstallment(int repayType, int loanYears, double commercialInterest, double commercialLoanAmount) {
        //每月还款金额
        monthlyPayment = calcMonthlyPayment(principal, loanYears, commercialLoanAmount);
        //月供x12月
        totalPayment = (monthlyPayment * 12 * loanYears) / 10000;
        totalInterest = (totalPayment - commercialLoanAmount / 10000);
        //本金
        double benjin = 0.0;
        List<LoanD> detailsList = new ArrayList<LoanD>();
        // 第一个月欠款额
        double oldrest = commercialLoanAmount;
        for (int index = 0; index < loanYears * 12; index++) {
            LoanD detail = new LoanD();
            detail.setMonth((index + 1) + "");
            //利息 = 欠银行的钱 x (年利率 / 12个月) / 100 得到每月应还的利息
            double interest = (oldrest) * commercialInterest / 12.00 / 100.00;
            //本金 = (每月还款金额) - 利息
            double principalInPayment = (monthlyPayment) - interest;
            // 本金相加
            benjin += principalInPayment;
            //贷款剩余金额 = 贷款额 - （本金相加）
            oldrest = commercialLoanAmount - benjin;
            detail.setMonthI(formatAmount(interest));
            detail.setMonthB(formatAmount(principalInPayment));
            // The remaining column is total repayment, interest included, minus the payments so
            // far, so the last row is about zero.
            detail.setMonthY(formatAmount(totalPayment * 10000 - monthlyPayment * (index + 1)));
            detailsList.add(detail);
        }

        tvTotalPayment.setText(formatAmount(totalPayment));
        tvTotalInterest.setText(formatAmount(totalInterest));
        LoanMonthAdapter adapter = new LoanMonthAdapter(this, detailsList);
        lvSchedule.setAdapter(adapter);
    }

    /**
     * Runs the fixed-payment calculation for the commercial and fund loans side by side and shows
     * each row as their sum. Each loan keeps its own balance and cumulative principal, so their
     * interest shares fall independently. The totals are shown, in ten-thousands, before the list
     * is built.
     */
    public void renderCombinedInstallment(int repayType, int loanYears,double commercialInterest,
                                          double commercialLoanAmount, double fundInterest, double fundLoanAmount) {
        // 商业贷款主要金额详情初始化,月供的计算
        monthlyPayment = calcMonthlyPayment(principal, loanYears, commercialLoanAmount);
        //月供x12月
        totalPayment = (monthlyPayment * 12 * loanYears) / 10000;
        totalInterest = (totalPayment - commercialLoanAmount / 10000);
        // 住房公积金贷款主要金额详情初始化,月供的计算
        double fundMonthlyPayment = calcMonthlyPayment(fundPrincipal, loanYears, fundLoanAmount);
        //月供x12月
        double fundTotalPayment = (fundMonthlyPayment * 12 * loanYears) / 10000;
        // 加载详情单个数据
        tvTotalPayment.setText(formatAmount(totalPayment + fundTotalPayment) + "");
        // Interest total is the fund total minus the fund principal, plus the commercial interest,
        // all in ten-thousands.
        tvTotalInterest.setText(formatAmount(fundTotalPayment - fundLoanAmount / 10000 + totalInterest) + "");
        //本金
        double paidPrincipal = 0.0;
        List<LoanD> detailsList = new ArrayList<LoanD>();
        // 第一个月欠款额
        double oldrest = commercialLoanAmount;
        double oldgjjrest = fundLoanAmount;
        //本金
        double fundPaidPrincipal = 0.0;
        for (int index = 0; index < loanYears * 12; index++) {
            LoanD detail = new LoanD();
            detail.setMonth((index + 1) + "");
            //利息 = 欠银行的钱 x (年利率 / 12个月) / 100 得到每月应还的利息
            double interest = oldrest * commercialInterest / 12.00 / 100.00;
            //公积金利息
            double gjjinterest = oldgjjrest * fundInterest / 12.00 / 100.00;
            //本金 = (每月还款金额) - 利息
            double principalInPayment = (monthlyPayment) - interest;
            // 本金相加
            paidPrincipal += principalInPayment;
            //商业贷款剩余金额 = 商业贷款额 - （本金相加）
            oldrest = commercialLoanAmount - paidPrincipal;
            //本金 = （每月还款金额）- 利息
            double fundPaidPrincipalInPayment = fundMonthlyPayment - gjjinterest;
            // 本金相加
            fundPaidPrincipal += fundPaidPrincipalInPayment;
            //公积金贷款剩余金额
            oldgjjrest = (fundLoanAmount - fundPaidPrincipal);
            detail.setMonthI(String.valueOf(formatAmount(interest + gjjinterest)));
            detail.setMonthB(String.valueOf(formatAmount(principalInPayment + fundPaidPrincipalInPayment)));
            // Remaining amount for both loans: each loan's total repayment minus its payments
            // through this month.
            detail.setMonthY(String.valueOf(formatAmount(
                    totalPayment * 10000 - monthlyPayment * (index + 1) +
                            (fundTotalPayment * 10000 - fundMonthlyPayment * (index + 1)))));
            detailsList.add(detail);
        }
        LoanMonthAdapter adapter = new LoanMonthAdapter(this, detailsList);
        lvSchedule.setAdapter(adapter);
    }

    /**
     * Handles both radio buttons by id: sets repayType to 1000 or 1001 and redraws with the stored
     * values, which bindViews has already scaled to ten-thousands as applyLoanOption expects.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.rd_loan_details1_1:
                repayType = 1000;
                applyLoanOption(loanYears, commercialInterest, fundInterest,
                        commercialLoanAmount, fundLoanAmount);
                break;
            case R.id.rd_loan_details1_2:
                repayType = 1001;
                applyLoanOption(loanYears, commercialInterest, fundInterest,
                        commercialLoanAmount, fundLoanAmount);
                break;
        }
    }

    /**
     * Registers with AppManager, then runs readIntentExtras, bindViews and applyLoanOption in that
     * order, since each uses fields set by the step before; the exit area finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_details1);
        AppManager.getInstance().addActivity(this);
        readIntentExtras();
        bindViews();
        applyLoanOption( loanYears,commercialInterest, fundInterest, commercialLoanAmount, fundLoanAmount);

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
