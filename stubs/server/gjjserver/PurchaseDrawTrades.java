// Stand-in for the fund centre's server: the transaction codes for withdrawals for buying a house and for repaying loans.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;

final class PurchaseDrawTrades {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private PurchaseDrawTrades() {
    }

    static void register(Trades t) {
        Store store = t.store();
        t.put("5006", r -> marriageCheck(store, r));
        t.put("7005", r -> fundLoans(store, r));
        t.put("6002", r -> draw(store, r, "6002", "11", PurchaseDrawTrades::thisCityHouse));
        t.put("6025", r -> draw(store, r, "6025", "11", PurchaseDrawTrades::otherHouse));
        t.put("6023", r -> draw(store, r, "6023", "11", PurchaseDrawTrades::guaranteeOrLevy));
        t.put("6024", r -> draw(store, r, "6024", "11", PurchaseDrawTrades::guaranteeOrLevy));
        t.put("6012", r -> draw(store, r, "6012", "21", PurchaseDrawTrades::repayLoan));
        t.put("6013", r -> draw(store, r, "6013", "22", PurchaseDrawTrades::repayCommercialLoan));
    }

    /** The checks of one kind of application, on top of those every withdrawal gets. */
    private interface Rules {
        void check(Store store, Trades.Req r, JSONObject member);
    }

    /**
     * A withdrawal application: the session member's own fund account, not closed, the kind's drawReason, a bank
     * account to pay into, then the kind's own fields; stored as a "draw" application with drawType = the TrsCode.
     * Replies drawSerial, the serial number the screens show.
     */
    private static JSONObject draw(Store store, Trades.Req r, String trsCode, String drawReason, Rules rules) {
        JSONObject m = r.member();
        JSONObject account = m.getJSONObject("account");
        if (!r.need("custAcct", "个人账号").equals(account.getString("custAcct"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "查无此账户信息");
        }
        if ("9".equals(account.getString("acctStatus"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "您的账户已销户,无法办理此业务");
        }
        if (!drawReason.equals(r.str("drawReason"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "提取原因有误");
        }
        r.need("traninAcct", "收款账号");
        rules.check(store, r, m);
        JSONObject fields = new JSONObject(true);
        fields.putAll(r.body);
        fields.put("drawType", trsCode);
        JSONObject a = store.apply("draw", m, fields);
        JSONObject b = new JSONObject(true);
        b.put("drawSerial", a.getString("serialNo"));
        return b;
    }

    /** 6002 this city: the house's certificate number, its type if given, and the owner (the member or the spouse). */
    private static void thisCityHouse(Store store, Trades.Req r, JSONObject m) {
        r.need("houseNo", "房屋证件号码");
        oneOf(r, "houseNoType", "房屋证件类型", "", "0", "1", "2");
        owner(store, r, m);
    }

    /** 6025 other houses: relation, where the house is built and whether it has a certificate, and the materials. */
    private static void otherHouse(Store store, Trades.Req r, JSONObject m) {
        oneOf(r, "relation", "与职工关系", "0", "1");
        oneOf(r, "houseBuildPlace", "房屋建筑地", "0", "1", "2");
        oneOf(r, "isHouseWarrant", "是否有产权证", "0", "1");
        materials(store, r);
    }

    /** 6023 guaranteed housing, 6024 levied house: relation and the materials. */
    private static void guaranteeOrLevy(Store store, Trades.Req r, JSONObject m) {
        oneOf(r, "relation", "与职工关系", "0", "1");
        materials(store, r);
    }

    /** 6012 fund loan or loan elsewhere: what the withdrawal is for, the owner, the loan account and its balance. */
    private static void repayLoan(Store store, Trades.Req r, JSONObject m) {
        oneOf(r, "drawUse", "提取用途", "0", "1");
        owner(store, r, m);
        r.need("cqName", "借款人姓名");
        r.need("loanAcctNo", "贷款账号");
        amount(r, "loanBal", "贷款余额");
    }

    /** 6013 commercial loan: use, relation, loan type, the loan account, the bank paid into, and the materials. */
    private static void repayCommercialLoan(Store store, Trades.Req r, JSONObject m) {
        oneOf(r, "drawUse", "提取用途", "0", "1");
        oneOf(r, "relation", "与职工关系", "0", "1");
        oneOf(r, "loanType", "贷款类别", "0", "1");
        r.need("loanAcctNo", "还贷账号");
        r.need("loanAcctName", "还贷账户姓名");
        r.need("traninBank", "收款银行");
        materials(store, r);
    }

    /** relation "1": cqIdNo must be a valid ID number of the member's recorded spouse. */
    private static void owner(Store store, Trades.Req r, JSONObject m) {
        if (oneOf(r, "relation", "与职工关系", "0", "1").equals("1")) {
            String idNo = r.need("cqIdNo", "配偶证件号码");
            if (!validId(idNo)) {
                throw new Trades.Fail(Trades.BAD_FIELD, "配偶证件号码有误");
            }
            JSONObject mate = spouse(store, m);
            if (mate == null || !mate.getString("idNo").equalsIgnoreCase(idNo)) {
                throw new Trades.Fail(Trades.BAD_FIELD, "该证件号码不是职工配偶");
            }
        }
    }

    /** The uniqueNo of the materials, under which files have been uploaded. */
    private static void materials(Store store, Trades.Req r) {
        if (store.uploads(r.need("uniqueNo", "证明材料编号")).isEmpty()) {
            throw new Trades.Fail(Trades.BAD_FIELD, "未收到证明材料,请先上传");
        }
    }

    private static String oneOf(Trades.Req r, String name, String label, String... allowed) {
        String v = r.str(name);
        if (!Set.of(allowed).contains(v)) {
            throw new Trades.Fail(Trades.BAD_FIELD, v.isEmpty() ? label + "不能为空" : label + "有误");
        }
        return v;
    }

    private static void amount(Trades.Req r, String name, String label) {
        try {
            if (new BigDecimal(r.need(name, label)).signum() < 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw new Trades.Fail(Trades.BAD_FIELD, label + "有误");
        }
    }

    /** The member's recorded spouse as {idNo, name}, or null. */
    static JSONObject spouse(Store store, JSONObject m) {
        String certNo = m.getString("certNo");
        for (Object o : store.list("marriages")) {
            JSONObject pair = (JSONObject) o;
            JSONObject mate = new JSONObject(true);
            if (pair.getString("certNo").equalsIgnoreCase(certNo)) {
                mate.put("idNo", pair.getString("mateIdNo"));
                mate.put("name", pair.getString("mateName"));
                return mate;
            }
            if (pair.getString("mateIdNo").equalsIgnoreCase(certNo)) {
                mate.put("idNo", pair.getString("certNo"));
                mate.put("name", pair.getString("custName"));
                return mate;
            }
        }
        return null;
    }

    /** 5006 marriage check: mateIdNo and mateName in; checkFlag "1" when they are the member's recorded spouse, else "0". */
    private static JSONObject marriageCheck(Store store, Trades.Req r) {
        JSONObject m = r.member();
        String idNo = r.need("mateIdNo", "配偶证件号码");
        String name = r.need("mateName", "配偶姓名");
        JSONObject mate = spouse(store, m);
        boolean match = mate != null && mate.getString("idNo").equalsIgnoreCase(idNo) && mate.getString("name").equals(name);
        JSONObject b = new JSONObject(true);
        b.put("checkFlag", match ? "1" : "0");
        return b;
    }

    /**
     * 7005 fund loans: custIdNo and custName of the member or of the member's spouse in; loanAcctInfo, each loan
     * with its balance and what has been paid as of today by its repayment plan, and totalNum.
     */
    private static JSONObject fundLoans(Store store, Trades.Req r) {
        JSONObject m = r.member();
        String idNo = r.need("custIdNo", "证件号码");
        String name = r.need("custName", "姓名");
        JSONObject mate = spouse(store, m);
        boolean self = idNo.equalsIgnoreCase(m.getString("certNo"));
        if (!self && (mate == null || !mate.getString("idNo").equalsIgnoreCase(idNo))) {
            throw new Trades.Fail(Trades.NO_RECORD, "只能查询本人或配偶的贷款信息");
        }
        if (!name.equals(self ? m.getString("custName") : mate.getString("name"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "姓名与证件号码不符");
        }
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        JSONArray rows = new JSONArray();
        for (Object o : store.list("members")) {
            JSONObject loan = ((JSONObject) o).getJSONObject("loan");
            if (loan == null || !idNo.equalsIgnoreCase(loan.getString("idNo"))) {
                continue;
            }
            JSONObject row = Trades.copy(loan, "loanAcct", "loanCode", "idNo", "loanPrincipal", "loanLimit", "rate",
                    "beginDate", "endDate", "payType", "payTypeName", "bankCode", "bankName", "sdnxFlag", "sdnxFlagName");
            row.put("custName", loan.getString("mainBorrower"));
            row.put("loanNo", loan.getString("loanCode"));
            row.put("loanDate", loan.getString("beginDate"));
            row.put("acctStatus", loan.getString("loanStatus"));
            row.put("acctStatusName", loan.getString("loanStatusName"));
            BigDecimal bal = loan.getBigDecimal("loanPrincipal"), interest = BigDecimal.ZERO;
            int paid = 0;
            JSONObject next = null;
            for (Object p : Store.repayPlan(loan)) {
                JSONObject term = (JSONObject) p;
                if (term.getString("payDate").compareTo(today) > 0) {
                    next = term;
                    break;
                }
                paid++;
                bal = term.getBigDecimal("resPincipal");
                interest = interest.add(term.getBigDecimal("mthPayInterest"));
            }
            row.put("loanBal", bal.toPlainString());
            row.put("paidPrincipal", loan.getBigDecimal("loanPrincipal").subtract(bal).toPlainString());
            row.put("paidInterest", interest.toPlainString());
            row.put("paidTerm", String.valueOf(paid));
            row.put("curtTerm", String.valueOf(next != null ? paid + 1 : paid));
            row.put("dueDate", next != null ? next.getString("payDate") : "");
            row.put("needAmt", next != null ? next.getString("mthPayAmt") : "0.00");
            rows.add(row);
        }
        JSONObject b = new JSONObject(true);
        b.put("totalNum", String.valueOf(rows.size()));
        b.put("loanAcctInfo", rows);
        return b;
    }

    /** An 18-digit resident ID number with a real birth date and the right check digit. */
    static boolean validId(String id) {
        if (!id.toUpperCase().matches("[1-9]\\d{16}[0-9X]")) {
            return false;
        }
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
