// Stand-in for the fund centre's server: the transaction codes for loan progress and schedule, withdrawal progress.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Loans: the seeded loans on which the member is a borrower (member.loan, its handling dates in data.json
 * "loanProgress") and the member's applications of kind "loan" (store.apply("loan", member, body) by the loan
 * application trades).
 * A "loan" application is shown with: loanCode (else its serialNo), houseAddr or fwzl, applyGjjDkAmt,
 * yearLimit, busDkAmt, bankName or the BANKCODE name of busDkBankCode, applyCustName, and optionally
 * loanStatus/loanStatusName (default "01" 已受理), doneSteps (handling steps finished, default 1), cancelCnt.
 * <p>
 * Withdrawals: the member's applications of kind "draw" plus the member's past ones in data.json "drawHistory".
 * A "draw" application is the request BODY of a withdrawal code (ApiParams.buildCloseParams: custAcct, custName,
 * custIdNo, acctKind, closeFlag, traninAcct, traninAcctName, traninBank, traninBankCode, bankCode, certType;
 * plus drawReason, a ZQYY code) kept with store.apply("draw", member, body) and these fields: drawType (the
 * withdrawal's TrsCode, e.g. "6001"), drawTypeName (default: the ZQYY name of drawReason + "提取"), drawAmt
 * (default: the account balance when closeFlag is "1", else "0.00"), and as it is handled apprStatus
 * ("1" 已受理 (default), "2" 审批通过, "3" 已入账, "5" 审批不通过), apprTime, acctTime, apprUser, apprOption.
 */
final class ProgressTrades {

    private static final String[] DRAW_STATUS = {"", "已受理", "审批通过", "已入账", "", "审批不通过"};

    private ProgressTrades() {
    }

    static void register(Trades t) {
        Store s = t.store();
        t.put("7003", r -> loanProgress(s, r));
        t.put("6100", r -> draws(s, r));
        t.put("6101", r -> drawApprovals(s, r));
    }

    private static String dictName(Store s, String type, String code) {
        for (Object o : s.data.getJSONObject("dict").getJSONArray(type)) {
            JSONArray codeName = (JSONArray) o;
            if (codeName.getString(0).equals(code)) {
                return codeName.getString(1);
            }
        }
        return "";
    }

    private static String or(JSONObject o, String key, String dflt) {
        String v = o.getString(key);
        return v == null || v.isEmpty() ? dflt : v;
    }

    // ---- loan progress ----

    /** The member's loans as 7008 lists them: the loans on which the member is a borrower, then the applications. */
    private static List<JSONObject> loanRows(Store s, JSONObject m) {
        List<JSONObject> rows = new ArrayList<>(AccountTrades.loansOf(s, m));
        rows.addAll(applicationRows(s, m));
        return rows;
    }

    /** The member's loan applications as 7008 rows (AccountTrades lists them after the member's loans). */
    static List<JSONObject> applicationRows(Store s, JSONObject m) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : s.applications("loan", m)) {
            JSONObject row = new JSONObject(true);
            row.put("loanCode", or(a, "loanCode", a.getString("serialNo")));
            row.put("idNo", m.getString("certNo"));
            row.put("mainBorrower", or(a, "applyCustName", m.getString("custName")));
            row.put("mainBorrowerMate", "");
            row.put("thirdBorrower", "");
            row.put("thirdBorrowerMate", "");
            row.put("loanPrincipal", or(a, "applyGjjDkAmt", ""));
            row.put("loanLimit", a.getString("yearLimit") != null ? String.valueOf(a.getIntValue("yearLimit") * 12) : "");
            boolean group = !or(a, "busDkAmt", "0").matches("0*(\\.0*)?");
            row.put("busiPubFlag", group ? "2" : "1");
            row.put("busiPubFlagName", group ? "组合贷款" : "公积金贷款");
            row.put("busiAmt", or(a, "busDkAmt", "0.00"));
            row.put("bankCode", or(a, "busDkBankCode", ""));
            row.put("bankName", or(a, "bankName", dictName(s, "BANKCODE", or(a, "busDkBankCode", ""))));
            row.put("houseAddr", or(a, "houseAddr", or(a, "fwzl", "")));
            row.put("beginDate", "");
            row.put("loanStatus", or(a, "loanStatus", "01"));
            row.put("loanStatusName", or(a, "loanStatusName", "已受理"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * 7003 loan progress: loanCode in; cancelCnt and loanFlow, one row per handling step of data.json
     * "loanProgress".steps (finishFlag "1" when done, processName, processMsg with space-separated lines).
     */
    private static JSONObject loanProgress(Store s, Trades.Req r) {
        JSONObject m = r.member();
        String loanCode = r.need("loanCode", "贷款编号");
        JSONObject loan = loanRows(s, m).stream().filter(o -> loanCode.equals(o.getString("loanCode")))
                .findFirst().orElseThrow(() -> new Trades.Fail(Trades.NO_RECORD, "查无此贷款信息"));
        JSONObject progress = s.data.getJSONObject("loanProgress");
        JSONObject seeded = progress.getJSONObject(loanCode);
        JSONObject applied = s.applications("loan", m).stream()
                .filter(a -> loanCode.equals(or(a, "loanCode", a.getString("serialNo")))).findFirst().orElse(null);
        List<String> dates = new ArrayList<>();
        String cancelCnt = "0";
        if (seeded != null) {
            seeded.getJSONArray("done").forEach(d -> dates.add((String) d));
            cancelCnt = seeded.getString("cancelCnt");
        } else if (applied != null) {
            int done = Integer.parseInt(or(applied, "doneSteps", "1"));
            for (int i = 0; i < done; i++) {
                dates.add(applied.getString("inputTime").substring(0, 8));
            }
            cancelCnt = or(applied, "cancelCnt", "0");
        }
        String place = or(loan, "branchName", "厦门市住房公积金管理中心");
        JSONArray flow = new JSONArray();
        JSONArray steps = progress.getJSONArray("steps");
        for (int i = 0; i < steps.size(); i++) {
            boolean done = i < dates.size();
            JSONObject step = new JSONObject(true);
            step.put("finishFlag", done ? "1" : "0");
            step.put("processName", steps.getString(i));
            step.put("processMsg", done ? "办理日期:" + dates.get(i).substring(0, 4) + "年" + dates.get(i).substring(4, 6) + "月"
                    + dates.get(i).substring(6, 8) + "日 办理机构:" + place : "待办理");
            flow.add(step);
        }
        JSONObject b = new JSONObject(true);
        b.put("cancelCnt", cancelCnt);
        b.put("loanFlow", flow);
        return b;
    }

    // ---- withdrawal progress ----

    /** The member's withdrawals, newest first: the applications of kind "draw" and the seeded "drawHistory". */
    private static List<JSONObject> drawApps(Store s, JSONObject m) {
        List<JSONObject> all = new ArrayList<>(s.applications("draw", m));
        for (Object o : s.list("drawHistory")) {
            if (m.getString("certNo").equals(((JSONObject) o).getString("certNo"))) {
                all.add((JSONObject) o);
            }
        }
        all.sort(Comparator.comparing((JSONObject a) -> a.getString("inputTime") + a.getString("serialNo")).reversed());
        return all;
    }

    private static String apprStatus(JSONObject a) {
        return or(a, "apprStatus", "1");
    }

    /** The approval records of a withdrawal: 已受理, then 审批通过 or 审批不通过, then 已入账 (not for a refusal). */
    private static JSONArray approvals(JSONObject a) {
        int status = Integer.parseInt(apprStatus(a));
        JSONArray recs = new JSONArray();
        String[][] steps = status == 5
                ? new String[][] {{"1", a.getString("inputTime")}, {"5", or(a, "apprTime", "")}}
                : new String[][] {{"1", a.getString("inputTime")}, {"2", or(a, "apprTime", "")}, {"3", or(a, "acctTime", "")}};
        for (String[] step : steps) {
            int st = Integer.parseInt(step[0]);
            boolean done = st <= status;
            JSONObject rec = new JSONObject(true);
            rec.put("drawSerial", a.getString("serialNo"));
            rec.put("apprStatus", step[0]);
            rec.put("apprStatusName", DRAW_STATUS[st]);
            rec.put("apprFlag", done ? "1" : "0");
            rec.put("apprTime", done ? step[1] : "");
            rec.put("apprUser", st == 1 || !done ? "" : or(a, "apprUser", ""));
            rec.put("apprOption", st == 5 ? or(a, "apprOption", "") : "");
            recs.add(rec);
        }
        return recs;
    }

    /** 6100 withdrawals: custAcct, custIdNo in; "body.drawInfo" (the key the app reads), one row per withdrawal. */
    private static JSONObject draws(Store s, Trades.Req r) {
        JSONObject m = r.member();
        JSONObject acct = m.getJSONObject("account");
        String custIdNo = r.str("custIdNo"), custAcct = r.str("custAcct");
        if (!custIdNo.isEmpty() && !custIdNo.equalsIgnoreCase(m.getString("certNo"))
                || !custAcct.isEmpty() && !custAcct.equals(acct.getString("custAcct"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "查无此账户信息");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject a : drawApps(s, m)) {
            JSONObject row = Trades.copy(a, "custAcct", "custName", "custIdNo", "acctKind", "drawReason", "closeFlag",
                    "traninAcct", "traninAcctName", "traninBank", "traninBankCode", "inputTime", "drawType");
            String status = apprStatus(a);
            JSONArray recs = approvals(a);
            row.put("drawSerial", a.getString("serialNo"));
            row.put("drawAmt", or(a, "drawAmt", "1".equals(a.getString("closeFlag")) ? acct.getString("bal") : "0.00"));
            row.put("drawCode", a.getString("drawReason"));
            row.put("apprStatus", status);
            row.put("apprStatusName", DRAW_STATUS[Integer.parseInt(status)]);
            row.put("apprType", "1");
            row.put("apprTypeName", "网上申请");
            row.put("drawTypeName", or(a, "drawTypeName", dictName(s, "ZQYY", a.getString("drawReason")) + "提取"));
            String last = "";
            for (Object rec : recs) {
                last = "1".equals(((JSONObject) rec).getString("apprFlag")) ? ((JSONObject) rec).getString("apprTime") : last;
            }
            row.put("lastUpdateTime", last);
            rows.add(row);
        }
        JSONObject b = new JSONObject(true);
        b.put("body.drawInfo", rows);
        return b;
    }

    /** 6101 approval records: drawSerial in; "body.drawApprRec" (the key the app reads). */
    private static JSONObject drawApprovals(Store s, Trades.Req r) {
        String serial = r.need("drawSerial", "提取流水号");
        JSONObject a = drawApps(s, r.member()).stream().filter(o -> serial.equals(o.getString("serialNo"))).findFirst()
                .orElseThrow(() -> new Trades.Fail(Trades.NO_RECORD, "查无此提取业务"));
        JSONObject b = new JSONObject(true);
        b.put("body.drawApprRec", approvals(a));
        return b;
    }
}
