// Stand-in for the fund centre's server: the transaction codes for fund account, account details, loan information.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

final class AccountTrades {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private AccountTrades() {
    }

    static void register(Trades t) {
        t.put("5002", AccountTrades::accountDetails);
        t.put("7008", r -> loans(t.store(), r));
        t.put("7006", r -> loanDetails(t.store(), r));
        t.put("7007", r -> overdue(t.store(), r));
    }

    /** A yyyyMMdd date field that must be given. */
    private static String date(Trades.Req r, String name, String label) {
        String v = r.need(name, label);
        if (!v.matches("\\d{8}")) {
            throw new Trades.Fail(Trades.BAD_FIELD, label + "格式错误");
        }
        return v;
    }

    private static JSONObject list(String key, List<Object> all, Trades.Req r) {
        JSONObject b = new JSONObject(true);
        b.put("totalNum", String.valueOf(all.size()));
        b.put(key, Trades.page(all, r.num("page", 1), r.num("rows", 10)));
        return b;
    }

    /**
     * 5002 account details: custAcct (the member's own), beginDate, endDate (yyyyMMdd, inclusive), page, rows in;
     * the account's lines of the period, oldest first, as custDetail, and totalNum.
     */
    private static JSONObject accountDetails(Trades.Req r) {
        JSONObject m = r.member();
        String custAcct = r.need("custAcct", "账号");
        JSONObject a = m.getJSONObject("account");
        if (!custAcct.equals(a.getString("custAcct"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "查无此账户信息");
        }
        String begin = date(r, "beginDate", "起始日期");
        String end = date(r, "endDate", "截止日期");
        List<Object> lines = m.getJSONArray("details").stream().map(o -> (JSONObject) o)
                .filter(d -> d.getString("bankAcctDate").compareTo(begin) >= 0 && d.getString("bankAcctDate").compareTo(end) <= 0)
                .map(d -> {
                    JSONObject row = Trades.copy(a, "custAcct", "custName");
                    row.putAll(Trades.copy(d, "bankAcctDate", "centSumyCode", "centSumy", "amt", "bal", "voucherNo"));
                    return (Object) row;
                })
                .collect(Collectors.toList());
        return list("custDetail", lines, r);
    }

    /** The loans on which the member is a borrower (main, mate, third or third's mate). */
    static List<JSONObject> loansOf(Store store, JSONObject m) {
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : store.list("members")) {
            JSONObject loan = ((JSONObject) o).getJSONObject("loan");
            if (loan != null && (m.getString("certNo").equals(loan.getString("idNo"))
                    || List.of(loan.getString("mainBorrower"), loan.getString("mainBorrowerMate"),
                            loan.getString("thirdBorrower"), loan.getString("thirdBorrowerMate")).contains(m.getString("custName")))) {
                mine.add(loan);
            }
        }
        return mine;
    }

    private static JSONObject loanOf(Store store, JSONObject m, String field, String value) {
        for (JSONObject loan : loansOf(store, m)) {
            if (value.equals(loan.getString(field))) {
                return loan;
            }
        }
        throw new Trades.Fail(Trades.NO_RECORD, "查无此贷款信息");
    }

    /** The terms of the loan's repayment plan due by today that are not in its unpaidTerms (the repaid ones). */
    private static List<JSONObject> repaid(JSONObject loan) {
        String today = LocalDate.now().format(DAY);
        List<String> unpaid = unpaidTerms(loan);
        return Store.repayPlan(loan).stream().map(o -> (JSONObject) o)
                .filter(p -> p.getString("payDate").compareTo(today) <= 0 && !unpaid.contains(p.getString("payNum")))
                .collect(Collectors.toList());
    }

    private static List<String> unpaidTerms(JSONObject loan) {
        JSONArray a = loan.getJSONArray("unpaidTerms");
        return a == null ? List.of() : a.toJavaList(String.class);
    }

    private static BigDecimal sum(List<JSONObject> terms, String field) {
        return terms.stream().map(p -> p.getBigDecimal(field)).reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2);
    }

    /**
     * 7008 loans: page, rows and loanStatus (the status codes wanted, e.g. "13"; empty for all) in; the member's
     * loans as loanInfo, with the limit in years, the rate in ‰ a month and the repayment state as of today.
     */
    private static JSONObject loans(Store store, Trades.Req r) {
        JSONObject m = r.member();
        String statuses = r.str("loanStatus");
        String today = LocalDate.now().format(DAY);
        List<Object> rows = new ArrayList<>();
        for (JSONObject loan : loansOf(store, m)) {
            if (!statuses.isEmpty() && !statuses.contains(loan.getString("loanStatus"))) {
                continue;
            }
            JSONObject row = Trades.copy(loan, "loanAcct", "loanCode", "idNo", "mainBorrower", "mainBorrowerMate",
                    "thirdBorrower", "thirdBorrowerMate", "houseAddr", "busiPubFlag", "busiPubFlagName", "loanStatus",
                    "loanStatusName", "loanPrincipal", "payType", "payTypeName", "busiAmt", "groupAmt", "beginDate",
                    "sdnxFlag", "sdnxFlagName", "bankCode", "bankName", "branchCode", "branchName");
            List<JSONObject> paid = repaid(loan);
            BigDecimal paidPrincipal = sum(paid, "mthPayPincipal");
            JSONArray plan = Store.repayPlan(loan);
            long due = plan.stream().filter(p -> ((JSONObject) p).getString("payDate").compareTo(today) <= 0).count();
            row.put("loanLimit", String.valueOf(loan.getIntValue("loanLimit") / 12));
            row.put("rate", loan.getBigDecimal("rate").divide(BigDecimal.valueOf(1.2), 3, RoundingMode.HALF_UP).toPlainString());
            row.put("dueDate", loan.getString("endDate"));
            row.put("endDate", "");
            row.put("loanBal", loan.getBigDecimal("loanPrincipal").subtract(paidPrincipal).toPlainString());
            row.put("paidPrincipal", paidPrincipal.toPlainString());
            row.put("paidInterest", sum(paid, "mthPayInterest").toPlainString());
            row.put("paidTerm", String.valueOf(paid.size()));
            row.put("curtTerm", String.valueOf(due));
            row.put("needAmt", due < plan.size() ? plan.getJSONObject((int) due).getString("mthPayAmt") : "0.00");
            rows.add(row);
        }
        for (JSONObject row : ProgressTrades.applicationRows(store, m)) {
            if (statuses.isEmpty() || statuses.contains(row.getString("loanStatus"))) {
                rows.add(row);
            }
        }
        return list("loanInfo", rows, r);
    }

    /**
     * 7006 loan account details: loanAcct (a loan of the member), beginDate, endDate, page, rows in; the repaid
     * terms of the period as loanDetail, oldest first, and totalNum.
     */
    private static JSONObject loanDetails(Store store, Trades.Req r) {
        JSONObject loan = loanOf(store, r.member(), "loanAcct", r.need("loanAcct", "贷款账号"));
        String begin = date(r, "beginDate", "起始日期");
        String end = date(r, "endDate", "截止日期");
        List<Object> rows = new ArrayList<>();
        for (JSONObject p : repaid(loan)) {
            String day = p.getString("payDate");
            if (day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
                JSONObject row = Trades.copy(loan, "loanAcct", "bankCode", "bankName");
                row.put("bankAcctDate", day);
                row.put("bankSerno", loan.getString("loanAcct") + String.format("%03d", p.getIntValue("payNum")));
                row.put("bankSumyCode", "01");
                row.put("bankSumy", "第" + p.getString("payNum") + "期正常还款");
                row.put("amount", p.getString("mthPayAmt"));
                row.put("loanBal", p.getString("resPincipal"));
                rows.add(row);
            }
        }
        return list("loanDetail", rows, r);
    }

    /**
     * 7007 overdue case: loanCode (a loan of the member) in; the loan's overdue terms (due by today, not repaid):
     * the principal and interest in arrears, the current run of overdue terms, their total, the longest run and the
     * date the current run began (all zero and empty when none is overdue).
     */
    private static JSONObject overdue(Store store, Trades.Req r) {
        JSONObject loan = loanOf(store, r.member(), "loanCode", r.need("loanCode", "贷款编号"));
        String today = LocalDate.now().format(DAY);
        List<String> unpaid = unpaidTerms(loan);
        List<JSONObject> late = new ArrayList<>();
        int run = 0, high = 0;
        String runBegin = "";
        for (Object o : Store.repayPlan(loan)) {
            JSONObject p = (JSONObject) o;
            if (p.getString("payDate").compareTo(today) > 0) {
                break;
            }
            if (unpaid.contains(p.getString("payNum"))) {
                late.add(p);
                runBegin = run == 0 ? p.getString("payDate") : runBegin;
                high = Math.max(high, ++run);
            } else {
                run = 0;
                runBegin = "";
            }
        }
        BigDecimal paidPrincipal = sum(repaid(loan), "mthPayPincipal");
        JSONObject b = Trades.copy(loan, "loanCode", "loanAcct", "idNo", "loanPrincipal", "bankCode", "bankName");
        b.put("custName", loan.getString("mainBorrower"));
        b.put("loanBal", loan.getBigDecimal("loanPrincipal").subtract(paidPrincipal).toPlainString());
        b.put("delayPrincipal", sum(late, "mthPayPincipal").toPlainString());
        b.put("delayInterest", sum(late, "mthPayInterest").toPlainString());
        b.put("curtDelayTimes", String.valueOf(run));
        b.put("totalDelayTimes", String.valueOf(late.size()));
        b.put("highDelayTimes", String.valueOf(high));
        b.put("delayBeginDate", runBegin);
        return b;
    }
}
