// Stand-in for the fund centre's server: the transaction codes for loan application and acceptance.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Loan application, as data.json "loanApply" describes it: the houses of 5005 (qzinfo property certificates, htinfo
 * purchase contracts, each with its owners in qsr; also those of a "houseProperties" list) and the rules: a loan
 * ends by endAge of its oldest quota user and lasts at most maxYears; each quota user (a member with a normal account
 * and no outstanding fund loan) may borrow bal x balTimes, together at most capOne (one user) or capTwo (two users).
 * <p>
 * Two ways to apply, both stored with store.apply("loan", member, fields) for the loan progress (7008/7003):
 * the acceptance screen (7010 saved application or 5005 houses, then 7002 term, 7001 limit, 7004 interest and
 * 7009 submit, kept with the request's fields: htno, fwzl, applyGjjDkAmt, yearLimit, busDkAmt, busDkBankCode,
 * loanPersonInfo, ...), and the three steps 7011 borrower (opens a draft and answers its loanCode), 7002 with that
 * loanCode (housing), 7013 (loan data, which files the draft). 7019 answers the member's latest application.
 */
final class LoanApplyTrades {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String ID_NO = "^[1-9]\\d{5}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$";

    private LoanApplyTrades() {
    }

    static void register(Trades t) {
        Store s = t.store();
        t.put("5005", r -> houses(s, r));
        t.put("7010", r -> acceptance(s, r));
        t.put("7002", r -> r.body.containsKey("loanCode") || r.body.containsKey("contractNo")
                ? housing(s, r) : loanPeriod(s, r));
        t.put("7009", r -> submit(s, r));
        t.put("7011", r -> borrower(s, r));
        t.put("7013", r -> loanData(s, r));
        t.put("7019", r -> latest(s, r));
    }

    private static JSONObject rules(Store s) {
        return s.data.getJSONObject("loanApply");
    }

    private static Trades.Fail fail(String message) {
        return new Trades.Fail(Trades.BAD_FIELD, message);
    }

    private static String dictName(Store s, String type, String code) {
        JSONArray entries = s.data.getJSONObject("dict").getJSONArray(type);
        for (Object o : entries != null ? entries : new JSONArray()) {
            if (((JSONArray) o).getString(0).equals(code)) {
                return ((JSONArray) o).getString(1);
            }
        }
        return "";
    }

    /** The code must be one of the dictionary type's codes. */
    private static String dictCode(Store s, String type, String code, String label) {
        if (dictName(s, type, code).isEmpty()) {
            throw fail("请选择" + label);
        }
        return code;
    }

    private static String idNo(String v, String label) {
        if (!v.matches(ID_NO)) {
            throw fail(label + "格式错误");
        }
        return v.toUpperCase();
    }

    private static BigDecimal amount(String v, String label) {
        try {
            BigDecimal a = new BigDecimal(v);
            if (a.signum() < 0) {
                throw fail(label + "不能小于0");
            }
            return a;
        } catch (NumberFormatException e) {
            throw fail(label + "格式错误");
        }
    }

    private static BigDecimal positive(Trades.Req r, String name, String label) {
        BigDecimal a = amount(r.need(name, label), label);
        if (a.signum() == 0) {
            throw fail(label + "须大于0");
        }
        return a;
    }

    private static int years(Trades.Req r, String name, String label, int max) {
        try {
            int y = Integer.parseInt(r.need(name, label));
            if (y >= 1 && y <= max) {
                return y;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw fail(label + "须为1至" + max + "年");
    }

    private static String money(BigDecimal a) {
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean owesLoan(JSONObject m) {
        JSONObject loan = m.getJSONObject("loan");
        return loan != null && !String.valueOf(loan.getString("loanStatusName")).contains("结清");
    }

    /** The session member may apply: a normal account and no outstanding fund loan. */
    private static void mayApply(JSONObject m) {
        if ("9".equals(m.getJSONObject("account").getString("acctStatus"))) {
            throw fail("您的账户已销户，无法办理该业务");
        }
        if (owesLoan(m)) {
            throw fail("您有未结清的公积金贷款，暂不能申请");
        }
    }

    /** The member of a quota user's ID number, refused unless the fund would lend on that account. */
    private static JSONObject quotaUser(Store s, String certNo) {
        JSONObject u = s.member(idNo(certNo, "使用额度人证件号码"));
        if (u == null) {
            throw fail(certNo + "未缴存住房公积金，不能使用额度");
        }
        String name = u.getString("custName");
        if ("9".equals(u.getJSONObject("account").getString("acctStatus"))) {
            throw fail(name + "的公积金账户已销户，不能使用额度");
        }
        if (owesLoan(u)) {
            throw fail(name + "有未结清的公积金贷款，不能使用额度");
        }
        return u;
    }

    /** The quota users custIdNo and (optional) custIdNo1 of 7002/7001. */
    private static List<JSONObject> quotaUsers(Store s, Trades.Req r) {
        List<JSONObject> users = new ArrayList<>();
        users.add(quotaUser(s, r.need("custIdNo", "使用额度人证件号码")));
        if (!r.str("custIdNo1").isEmpty()) {
            users.add(quotaUser(s, r.str("custIdNo1")));
        }
        return users;
    }

    /** The longest term for the quota users: maxYears, and ending before the oldest reaches endAge. */
    private static int maxYears(Store s, List<JSONObject> users) {
        int years = rules(s).getIntValue("maxYears");
        for (JSONObject u : users) {
            String id = u.getString("certNo");
            int age = Period.between(LocalDate.parse(id.substring(6, 14), DAY), LocalDate.now()).getYears();
            years = Math.min(years, rules(s).getIntValue("endAge") - age);
        }
        if (years < 1) {
            throw fail("借款人年龄已超过贷款年龄上限");
        }
        return years;
    }

    /** The most the quota users may borrow: the sum of bal x balTimes, capped for one or two users. */
    private static BigDecimal maxAmount(Store s, List<JSONObject> users) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject u : users) {
            sum = sum.add(u.getJSONObject("account").getBigDecimal("bal").multiply(rules(s).getBigDecimal("balTimes")));
        }
        return sum.min(rules(s).getBigDecimal(users.size() > 1 ? "capTwo" : "capOne"));
    }

    // ---- houses ----

    /** All houses: data.json "loanApply" qzinfo and htinfo, and any "houseProperties" (a warrant has a qzh). */
    private static List<JSONObject> allHouses(Store s) {
        List<JSONObject> all = new ArrayList<>();
        JSONArray[] lists = {rules(s).getJSONArray("qzinfo"), rules(s).getJSONArray("htinfo"), s.list("houseProperties")};
        for (JSONArray list : lists) {
            for (Object o : list) {
                all.add((JSONObject) o);
            }
        }
        return all;
    }

    /** The houses of a kind ("qzh" warrants, "hth" contracts) of which certNo is an owner (5005; 6004 checks them). */
    static JSONArray housesOf(Store s, String key, String certNo) {
        JSONArray out = new JSONArray();
        for (JSONObject h : allHouses(s)) {
            for (Object q : h.containsKey(key) ? h.getJSONArray("qsr") : new JSONArray()) {
                if (certNo.equalsIgnoreCase(((JSONObject) q).getString("zjhm"))) {
                    out.add(h);
                    break;
                }
            }
        }
        return out;
    }

    /** 5005 houses: custIdNo in; qzinfo and htinfo of which that person is an owner; 024 when none. */
    private static JSONObject houses(Store s, Trades.Req r) {
        r.member();
        String certNo = idNo(r.need("custIdNo", "证件号码"), "证件号码");
        JSONObject b = new JSONObject(true);
        b.put("qzinfo", housesOf(s, "qzh", certNo));
        b.put("htinfo", housesOf(s, "hth", certNo));
        if (b.getJSONArray("qzinfo").isEmpty() && b.getJSONArray("htinfo").isEmpty()) {
            throw new Trades.Fail(Trades.NO_RECORD, "无房产信息");
        }
        return b;
    }

    // ---- the acceptance screen: 7010, 7002, 7001, 7004, 7009 ----

    /** The member's application of the acceptance screen (7009) that is still being handled, or null. */
    private static JSONObject pending(Store s, JSONObject m) {
        JSONObject found = null;
        for (JSONObject a : s.applications("loan", m)) {
            String status = a.getString("loanStatus") != null ? a.getString("loanStatus") : "01";
            if (a.containsKey("htno") && "01".equals(status)) {
                found = a;
            }
        }
        return found;
    }

    /** 7010 acceptance: applyIdNo, applyCustName in; the member's pending application, or 024 when there is none. */
    private static JSONObject acceptance(Store s, Trades.Req r) {
        JSONObject m = r.member();
        ownApplicant(m, r);
        mayApply(m);
        JSONObject a = pending(s, m);
        if (a == null) {
            throw new Trades.Fail(Trades.NO_RECORD, "暂无贷款受理信息");
        }
        JSONObject b = Trades.copy(a, "applyCustName", "applyGjjDkAmt", "applyIdNo", "barq", "busDkAmt", "busDkBankCode",
                "djrq", "firstAmt", "fwyt", "fwzl", "gjjDkRate", "htTotalAmt", "htno", "jyje", "jzjg", "jzmj", "wqDate",
                "yearLimit", "yszh", "zcs");
        b.put("loanPersonInfo", a.getJSONArray("loanPersonInfo"));
        return b;
    }

    private static void ownApplicant(JSONObject m, Trades.Req r) {
        if (!r.need("applyIdNo", "申请人证件号码").equalsIgnoreCase(m.getString("certNo"))
                || !r.need("applyCustName", "申请人姓名").equals(m.getString("custName"))) {
            throw fail("申请人与登录用户不符");
        }
    }

    /** 7002 term: custIdNo and custIdNo1 (the quota users) in; loanLimitPeriod, the longest term in years. */
    private static JSONObject loanPeriod(Store s, Trades.Req r) {
        r.member();
        JSONObject b = new JSONObject(true);
        b.put("loanLimitPeriod", String.valueOf(maxYears(s, quotaUsers(s, r))));
        return b;
    }

    /** 7001 limit: custIdNo, custIdNo1, backTime, loanPeriod in; loanLimitAmt and loanLimitAge (the longest term). */
    static JSONObject loanLimit(Store s, Trades.Req r) {
        r.member();
        List<JSONObject> users = quotaUsers(s, r);
        int max = maxYears(s, users);
        years(r, "loanPeriod", "贷款年限", max);
        JSONObject b = new JSONObject(true);
        b.put("loanLimitAmt", money(maxAmount(s, users)));
        b.put("loanLimitAge", String.valueOf(max));
        return b;
    }

    /**
     * 7004 interest: gjjAmt, loanPeriod (years), gjjRate (a fraction a year, or per cent when 1 or more), repayment
     * (1001 equal instalments, 1002 equal principal) in; loanAmtSum (all repaid), interestSum, monthSum (the first
     * month's payment) and monthDecreasing (how much less each month pays under equal principal).
     */
    static JSONObject interest(Trades.Req r) {
        r.member();
        BigDecimal p = positive(r, "gjjAmt", "公积金贷款金额");
        int n = years(r, "loanPeriod", "贷款年限", 30) * 12;
        BigDecimal rate = positive(r, "gjjRate", "贷款利率");
        BigDecimal mr = (rate.compareTo(BigDecimal.ONE) >= 0 ? rate.movePointLeft(2) : rate)
                .divide(BigDecimal.valueOf(12), MathContext.DECIMAL64);
        BigDecimal first, total, less = BigDecimal.ZERO;
        if ("1002".equals(r.str("repayment"))) {
            BigDecimal principal = p.divide(BigDecimal.valueOf(n), MathContext.DECIMAL64);
            first = principal.add(p.multiply(mr));
            less = principal.multiply(mr);
            total = p.add(p.multiply(mr).multiply(BigDecimal.valueOf(n + 1))
                    .divide(BigDecimal.valueOf(2), MathContext.DECIMAL64));
        } else if ("1001".equals(r.str("repayment"))) {
            BigDecimal grow = mr.add(BigDecimal.ONE).pow(n, MathContext.DECIMAL64);
            first = p.multiply(mr).multiply(grow).divide(grow.subtract(BigDecimal.ONE), MathContext.DECIMAL64);
            total = first.multiply(BigDecimal.valueOf(n));
        } else {
            throw fail("请选择还贷方式");
        }
        JSONObject b = new JSONObject(true);
        b.put("loanAmtSum", money(total));
        b.put("interestSum", money(total.subtract(p)));
        b.put("monthSum", money(first));
        b.put("monthDecreasing", money(less));
        return b;
    }

    private static JSONObject house(Store s, String htno) {
        for (JSONObject h : allHouses(s)) {
            if (htno.equals(h.getString("qzh")) || htno.equals(h.getString("hth"))) {
                return h;
            }
        }
        throw new Trades.Fail(Trades.NO_RECORD, "查无此房产信息");
    }

    /**
     * 7009 submit: the applicant (the member), the house (htno, fwzl), the amounts (htTotalAmt = firstAmt +
     * applyGjjDkAmt + busDkAmt), yearLimit, busDkBankCode, gjjDkRate, wqDate and loanPersonInfo (idNo, custName, isCqr,
     * isEd, custType) in. One main borrower, one or two quota users, the fund loan within their limit and term;
     * the applicant among the persons. Stored as a "loan" application (a pending one for the same house is updated).
     */
    private static JSONObject submit(Store s, Trades.Req r) {
        JSONObject m = r.member();
        ownApplicant(m, r);
        mayApply(m);
        JSONObject h = house(s, r.need("htno", "合同号"));
        r.need("fwzl", "房屋坐落");
        JSONArray persons = r.body.getJSONArray("loanPersonInfo");
        List<JSONObject> users = new ArrayList<>();
        int main = 0;
        boolean applicant = false;
        for (Object o : persons != null ? persons : new JSONArray()) {
            JSONObject p = (JSONObject) o;
            String id = idNo(p.getString("idNo") != null ? p.getString("idNo") : "", "借款人证件号码");
            if (p.getString("custName") == null || p.getString("custName").trim().isEmpty()) {
                throw fail("借款人姓名不能为空");
            }
            dictCode(s, "PERSONTYPE", p.getString("custType"), "借款人身份");
            dictCode(s, "YESNO", p.getString("isEd"), "是否使用额度");
            main += "1".equals(p.getString("custType")) ? 1 : 0;
            applicant |= id.equalsIgnoreCase(m.getString("certNo"));
            if ("1".equals(p.getString("isEd"))) {
                users.add(quotaUser(s, id));
            }
        }
        if (main != 1) {
            throw fail("请确定一位主借款人");
        }
        if (!applicant) {
            throw fail("申请人须为借款人之一");
        }
        if (users.isEmpty() || users.size() > 2) {
            throw fail(users.isEmpty() ? "请至少选择一个产权人或者借款人使用额度" : "使用额度最多只能两人");
        }
        years(r, "yearLimit", "贷款年限", maxYears(s, users));
        BigDecimal total = positive(r, "htTotalAmt", "合同总价");
        BigDecimal first = amount(r.need("firstAmt", "首付款"), "首付款");
        BigDecimal gjj = positive(r, "applyGjjDkAmt", "公积金贷款金额");
        BigDecimal bus = amount(r.str("busDkAmt").isEmpty() ? "0" : r.str("busDkAmt"), "商业贷款金额");
        if (gjj.compareTo(maxAmount(s, users)) > 0) {
            throw fail("公积金贷款金额超过可贷额度" + money(maxAmount(s, users)) + "元");
        }
        if (first.add(gjj).add(bus).subtract(total).abs().compareTo(new BigDecimal("0.01")) > 0) {
            throw fail("首付款与贷款金额之和应等于合同总价");
        }
        String bank = dictCode(s, "BANKCODE", r.str("busDkBankCode"), "申请银行");
        JSONObject fields = new JSONObject(true);
        fields.putAll(r.body);
        fields.put("bankName", dictName(s, "BANKCODE", bank));
        fields.put("houseAddr", h.getString("fwzl"));
        JSONObject a = pending(s, m);
        if (a != null && r.str("htno").equals(a.getString("htno"))) {
            a.putAll(fields);
        } else {
            a = s.apply("loan", m, fields);
        }
        JSONObject b = new JSONObject(true);
        b.put("serialNo", a.getString("serialNo"));
        return b;
    }

    // ---- the three steps: 7011 borrower, 7002 housing, 7013 loan data ----

    private static JSONObject drafts(Store s) {
        if (s.data.getJSONObject("loanDrafts") == null) {
            s.data.put("loanDrafts", new JSONObject(true));
        }
        return s.data.getJSONObject("loanDrafts");
    }

    private static JSONObject draft(Store s, Trades.Req r, JSONObject m) {
        JSONObject d = drafts(s).getJSONObject(r.need("loanCode", "贷款编号"));
        if (d == null || !m.getString("certNo").equals(d.getString("certNo"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "查无此贷款申请");
        }
        return d;
    }

    /**
     * 7011 borrower: loanCode (empty for a new application), branchCode, busiPubFlag, groupLoanFlag and
     * loanPersonInfo (one borrower: personType, certType, certNo, custName, industryFlag, useQuotaFlag,
     * busiTotalDelayCnt, busiHighDelayCnt, personRelation) in; the draft's loanCode.
     */
    private static JSONObject borrower(Store s, Trades.Req r) {
        JSONObject m = r.member();
        mayApply(m);
        dictCode(s, "BANKCODE", r.str("branchCode"), "贷款银行");
        dictCode(s, "LOANVARIETY", r.str("busiPubFlag"), "贷款品种");
        dictCode(s, "YESNO", r.str("groupLoanFlag"), "是否组合贷款");
        JSONArray persons = r.body.getJSONArray("loanPersonInfo");
        if (persons == null || persons.isEmpty()) {
            throw fail("借款人信息不能为空");
        }
        for (Object o : persons) {
            JSONObject p = (JSONObject) o;
            idNo(p.getString("certNo") != null ? p.getString("certNo") : "", "借款人证件号码");
            if (p.getString("custName") == null || p.getString("custName").trim().isEmpty()) {
                throw fail("借款人姓名不能为空");
            }
            dictCode(s, "PERSONTYPE", p.getString("personType"), "借款人身份");
            dictCode(s, "CERTTYPE", p.getString("certType"), "证件类型");
            dictCode(s, "YESNO", p.getString("useQuotaFlag"), "是否使用额度");
            for (String cnt : new String[] {"busiTotalDelayCnt", "busiHighDelayCnt"}) {
                String v = p.getString(cnt) != null ? p.getString(cnt).trim() : "";
                if (!v.isEmpty() && !v.matches("\\d{1,3}")) {
                    throw fail("逾期次数应为数字");
                }
            }
        }
        JSONObject d;
        if (r.str("loanCode").isEmpty()) {
            d = new JSONObject(true);
            d.put("loanCode", String.format("DK%s%04d", LocalDate.now().format(DAY), drafts(s).size() + 1));
            d.put("certNo", m.getString("certNo"));
            d.put("persons", new JSONArray());
            drafts(s).put(d.getString("loanCode"), d);
        } else {
            d = draft(s, r, m);
        }
        d.put("busDkBankCode", r.str("branchCode"));
        d.put("busiPubFlag", r.str("busiPubFlag"));
        d.put("groupLoanFlag", r.str("groupLoanFlag"));
        d.getJSONArray("persons").addAll(persons);
        JSONObject b = new JSONObject(true);
        b.put("loanCode", d.getString("loanCode"));
        return b;
    }

    /**
     * 7002 housing (a request with loanCode): the draft's building, guarantee and purchase: contractNo, houseAddr,
     * totalPrice and firstPayAmt must be given, the down payment within the price; the other fields are kept as sent.
     */
    private static JSONObject housing(Store s, Trades.Req r) {
        JSONObject m = r.member();
        JSONObject d = draft(s, r, m);
        r.need("contractNo", "购房合同号");
        r.need("houseAddr", "房屋坐落");
        BigDecimal price = positive(r, "totalPrice", "房屋总价");
        if (amount(r.need("firstPayAmt", "首付款"), "首付款").compareTo(price) > 0) {
            throw fail("首付款不能大于房屋总价");
        }
        if (!r.str("houseArea").isEmpty()) {
            amount(r.str("houseArea"), "房屋面积");
        }
        JSONObject house = new JSONObject(true);
        house.putAll(r.body);
        house.remove("loanCode");
        d.put("house", house);
        JSONObject b = new JSONObject(true);
        b.put("loanCode", d.getString("loanCode"));
        return b;
    }

    /**
     * 7013 loan data: loanCode, gjjAmt, gjjPeriod (years), gjjRepay, bankAmt, bankPeriod, bankRepay and the rest in;
     * the fund loan (and, for a combined loan, the bank loan) within the price less the down payment, the fund loan
     * at most capTwo. Files the draft as a "loan" application.
     */
    private static JSONObject loanData(Store s, Trades.Req r) {
        JSONObject m = r.member();
        JSONObject d = draft(s, r, m);
        JSONObject house = d.getJSONObject("house");
        if (house == null) {
            throw fail("请先补充购房信息");
        }
        BigDecimal gjj = positive(r, "gjjAmt", "公积金贷款金额");
        years(r, "gjjPeriod", "公积金贷款年限", rules(s).getIntValue("maxYears"));
        BigDecimal bank = BigDecimal.ZERO;
        if ("1".equals(d.getString("groupLoanFlag"))) {
            bank = positive(r, "bankAmt", "商业贷款金额");
            years(r, "bankPeriod", "商业贷款年限", rules(s).getIntValue("maxYears"));
        }
        if (gjj.compareTo(rules(s).getBigDecimal("capTwo")) > 0) {
            throw fail("公积金贷款金额超过最高贷款额度");
        }
        BigDecimal rest = house.getBigDecimal("totalPrice").subtract(house.getBigDecimal("firstPayAmt"));
        if (gjj.add(bank).compareTo(rest) > 0) {
            throw fail("贷款金额不能超过房屋总价减首付款");
        }
        JSONObject fields = new JSONObject(true);
        fields.putAll(house);
        fields.putAll(r.body);
        fields.put("loanCode", d.getString("loanCode"));
        fields.put("applyCustName", m.getString("custName"));
        fields.put("applyGjjDkAmt", money(gjj));
        fields.put("yearLimit", r.str("gjjPeriod"));
        fields.put("busDkAmt", money(bank));
        fields.put("busDkBankCode", d.getString("busDkBankCode"));
        fields.put("busiPubFlag", d.getString("busiPubFlag"));
        fields.put("loanPersonInfo", d.getJSONArray("persons"));
        s.apply("loan", m, fields);
        drafts(s).remove(d.getString("loanCode"));
        JSONObject b = new JSONObject(true);
        b.put("loanCode", d.getString("loanCode"));
        return b;
    }

    /** 7019 acceptance information: certNo, custName in; the member's latest loan application, 024 when none. */
    private static JSONObject latest(Store s, Trades.Req r) {
        JSONObject m = r.member();
        if (!r.need("certNo", "证件号码").equalsIgnoreCase(m.getString("certNo"))
                || !r.need("custName", "姓名").equals(m.getString("custName"))) {
            throw fail("证件号码或姓名与登录用户不符");
        }
        List<JSONObject> all = s.applications("loan", m);
        if (all.isEmpty()) {
            throw new Trades.Fail(Trades.NO_RECORD, "暂无贷款受理信息");
        }
        JSONObject a = all.get(all.size() - 1);
        BigDecimal gjj = amount(a.getString("applyGjjDkAmt"), "公积金贷款金额");
        BigDecimal bank = amount(a.getString("busDkAmt") != null ? a.getString("busDkAmt") : "0", "商业贷款金额");
        String status = a.getString("loanStatus") != null ? a.getString("loanStatus") : "01";
        JSONObject b = new JSONObject(true);
        b.put("loanCode", a.getString("loanCode") != null ? a.getString("loanCode") : a.getString("serialNo"));
        b.put("bankCode", a.getString("busDkBankCode"));
        b.put("bankName", dictName(s, "BANKCODE", a.getString("busDkBankCode")));
        b.put("certNo", m.getString("certNo"));
        b.put("custName", m.getString("custName"));
        b.put("gjjAmt", money(gjj));
        b.put("gjjPeriod", a.getString("yearLimit"));
        b.put("gjjRepay", a.getString("gjjRepay") != null ? a.getString("gjjRepay") : "");
        b.put("gjjRepayName", dictName(s, "REPAYTYPE", b.getString("gjjRepay")));
        b.put("bankAmt", money(bank));
        b.put("bankPeriod", a.getString("bankPeriod") != null ? a.getString("bankPeriod") : "");
        b.put("bankRepay", a.getString("bankRepay") != null ? a.getString("bankRepay") : "");
        b.put("bankRepayName", dictName(s, "REPAYTYPE", b.getString("bankRepay")));
        b.put("totalAmt", money(gjj.add(bank)));
        b.put("loanStatus", status);
        b.put("loanStatusName", a.getString("loanStatusName") != null ? a.getString("loanStatusName") : "已受理");
        return b;
    }
}
