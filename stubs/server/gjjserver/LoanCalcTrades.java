// Stand-in for the fund centre's server: the transaction codes for loan capacity, repayment trial; low-income interest subsidy.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Loan capacity (7001) from data.json "loanLimitRule", the fund loan rate (7018) from "gjjRates" and the repayment
 * trial (7004, the plan of {@link Store#repayPlan}); repay types 1001 equal instalments, 1002 equal principal.
 * <p>
 * Low-income interest subsidy: applications of kind "lowIncome", kept under the borrower (a member with a fund
 * loan) with txApplyCode, txStatus (TXSTATUS: "01" saved, "02" submitted for review), familyMember, selectDoc.
 * The member saves (7028) and submits (7029) their own; the handling staff look up (1060), save (1062), submit
 * (1063), list the saved ones (1058) and open one (1059) for any borrower.
 */
final class LoanCalcTrades {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String KIND = "lowIncome", SAVED = "01", SUBMITTED = "02";
    private static final String[] RECORD = {"txApplyCode", "custIdNo", "custName", "custAcct", "compName", "familyNum",
        "familyYearIncome", "housePhone", "telphone", "civilAffairsCode", "civilAffairsCodeName", "lastYear",
        "buildAddr", "loanBank", "loanBankCodeName", "loanAcct", "loanDate", "region", "street", "village", "remark",
        "uniqueNo", "inputDate", "txTime", "txStatus", "txStatusName"};
    private static final String[] MEMBER = {"memberIdNo", "memberName", "custAcct", "telphone", "housePhone",
        "compName", "memberIncome", "personRelation"};

    private LoanCalcTrades() {
    }

    static void register(Trades t) {
        Store s = t.store();
        // The capacity estimate (LoanLimitActivity) sends the member's custAcct and the repayment trial
        // (LoanRepaymentActivity) gjjRepay; the loan application screen's limit and interest sum are LoanApplyTrades'.
        t.put("7001", r -> r.body.containsKey("custAcct") ? loanLimit(s, r) : LoanApplyTrades.loanLimit(s, r));
        t.put("7018", r -> rate(s, r));
        t.put("7004", r -> r.body.containsKey("gjjRepay") ? trial(s, r) : LoanApplyTrades.interest(r));
        t.put("7025", r -> myApplication(s, r));
        t.put("7026", r -> myLoan(s, r));
        t.put("7027", r -> familyMember(s, r));
        t.put("7028", r -> save(s, r, r.member()));
        t.put("7029", r -> submit(s, r, r.member()));
        t.put("1060", r -> borrower(s, r));
        t.put("1061", r -> familyMember(s, r));
        t.put("1062", r -> save(s, r, null));
        t.put("1063", r -> submit(s, r, null));
        t.put("1058", r -> savedList(s, r));
        t.put("1059", r -> detail(s, r));
        t.put("2612", r -> docList(s, r));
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

    private static BigDecimal amount(String text, String label) {
        try {
            BigDecimal v = new BigDecimal(text.replace(",", ""));
            if (v.signum() > 0) {
                return v;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Trades.Fail(Trades.BAD_FIELD, label + "格式不正确");
    }

    private static int years(String text, String label, int max) {
        try {
            int y = Integer.parseInt(text);
            if (y >= 1 && y <= max) {
                return y;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Trades.Fail(Trades.BAD_FIELD, label + "须为1至" + max + "年");
    }

    // ---- loan capacity, rate, repayment trial ----

    /** Years a member may still borrow on the day: the rule's age limit (by the ID number's sex digit) less the age. */
    private static int yearsLeft(JSONObject rule, String certNo, LocalDate day) {
        LocalDate birth = LocalDate.parse(certNo.substring(6, 14), DAY);
        boolean male = (certNo.charAt(16) - '0') % 2 == 1;
        int limitAge = rule.getIntValue(male ? "maxAgeMale" : "maxAgeFemale");
        return (int) (limitAge - ChronoUnit.YEARS.between(birth, day));
    }

    /** The member and the spouse (data.json "marriages") where the spouse is a member. */
    private static List<JSONObject> family(Store s, JSONObject m) {
        List<JSONObject> family = new ArrayList<>();
        family.add(m);
        for (Object o : s.list("marriages")) {
            JSONObject pair = (JSONObject) o;
            String mate = m.getString("certNo").equals(pair.getString("certNo")) ? pair.getString("mateIdNo")
                    : m.getString("certNo").equals(pair.getString("mateIdNo")) ? pair.getString("certNo") : null;
            if (mate != null && s.member(mate) != null) {
                family.add(s.member(mate));
            }
        }
        return family;
    }

    /**
     * 7001 loan limit: custIdNo (the applicant, default the session member), custIdNo1 (a co-applicant, optional),
     * backTime (yyyyMMdd, default today) and loanPeriod (years) in. Applicants must be members with a normal
     * account and no fund loan in their family (self and spouse); the years are the period, at most the largest
     * years any applicant may still borrow (loanLimitAge). Per applicant: base = monthPayAmt / (custRate × 2),
     * part = (base × 12 × years × coefficient + balance) × liquidity; the sum cut to thousands, at least the
     * floor. Replies loanLimitAmt, loanLimitAge.
     */
    private static JSONObject loanLimit(Store s, Trades.Req r) {
        JSONObject me = r.member();
        JSONObject rule = s.data.getJSONObject("loanLimitRule");
        int period = years(r.need("loanPeriod", "贷款期限"), "贷款期限", rule.getIntValue("maxYears"));
        LocalDate day;
        try {
            day = r.str("backTime").isEmpty() ? LocalDate.now() : LocalDate.parse(r.str("backTime"), DAY);
        } catch (DateTimeParseException e) {
            throw new Trades.Fail(Trades.BAD_FIELD, "查询日期格式不正确");
        }
        List<JSONObject> applicants = new ArrayList<>();
        applicants.add(r.str("custIdNo").isEmpty() ? me : s.member(r.str("custIdNo")));
        if (applicants.get(0) == null) {
            throw new Trades.Fail(Trades.NO_MEMBER, "申请人未在本中心缴存住房公积金");
        }
        String other = r.str("custIdNo1");
        if (!other.isEmpty() && !other.equalsIgnoreCase(applicants.get(0).getString("certNo"))) {
            if (s.member(other) == null) {
                throw new Trades.Fail(Trades.NO_MEMBER, "共同申请人身份证号有误或未在本中心缴存住房公积金");
            }
            applicants.add(s.member(other));
        }
        int ageYears = 0;
        for (JSONObject m : applicants) {
            if (!"0".equals(m.getJSONObject("account").getString("acctStatus"))) {
                throw new Trades.Fail(Trades.BAD_FIELD, m.getString("custName") + "的公积金账户状态不正常,不能测算");
            }
            for (JSONObject f : family(s, m)) {
                if (f.getJSONObject("loan") != null) {
                    throw new Trades.Fail(Trades.BAD_FIELD, "借款人家庭在我市尚有住房公积金贷款余额,不能申请");
                }
            }
            ageYears = Math.max(ageYears, yearsLeft(rule, m.getString("certNo"), day));
        }
        ageYears = Math.min(ageYears, rule.getIntValue("maxYears"));
        if (ageYears < 1) {
            throw new Trades.Fail(Trades.BAD_FIELD, "申请人已超过可贷款年龄");
        }
        BigDecimal useYears = BigDecimal.valueOf(Math.min(period, ageYears));
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject m : applicants) {
            JSONObject a = m.getJSONObject("account");
            BigDecimal rate = new BigDecimal(a.getString("custRate").replace("%", "")).divide(BigDecimal.valueOf(100));
            BigDecimal base = a.getBigDecimal("monthPayAmt").divide(rate.multiply(BigDecimal.valueOf(2)), 2, RoundingMode.HALF_UP);
            sum = sum.add(base.multiply(BigDecimal.valueOf(12)).multiply(useYears).multiply(rule.getBigDecimal("coefficient"))
                    .add(a.getBigDecimal("bal")).multiply(rule.getBigDecimal("liquidity")));
        }
        BigDecimal limit = sum.divide(BigDecimal.valueOf(1000), 0, RoundingMode.DOWN).multiply(BigDecimal.valueOf(1000))
                .max(rule.getBigDecimal("floor"));
        JSONObject b = new JSONObject(true);
        b.put("loanLimitAmt", limit.setScale(2).toPlainString());
        b.put("loanLimitAge", String.valueOf(ageYears));
        return b;
    }

    /** The fund loan's yearly rate (%) for a term of years, from data.json "gjjRates" (upTo5, over5). */
    private static BigDecimal tableRate(Store s, int years) {
        return s.data.getJSONObject("gjjRates").getBigDecimal(years <= 5 ? "upTo5" : "over5");
    }

    /** 7018 fund loan rate: gjjPeriod (years) in; gjjMrate, the yearly rate in percent. */
    private static JSONObject rate(Store s, Trades.Req r) {
        int years = years(r.need("gjjPeriod", "贷款期限"), "贷款期限", 30);
        JSONObject b = new JSONObject(true);
        b.put("gjjMrate", tableRate(s, years).toPlainString());
        return b;
    }

    /** A yearly rate in percent; a fraction below 1 (0.031) is taken as 3.1%. */
    private static BigDecimal percent(String text, String label) {
        BigDecimal v = amount(text.replace("%", ""), label);
        return v.compareTo(BigDecimal.ONE) < 0 ? v.movePointRight(2) : v;
    }

    private static JSONArray plan(BigDecimal principal, BigDecimal rate, int years, String payType) {
        JSONObject loan = new JSONObject();
        loan.put("loanPrincipal", principal);
        loan.put("rate", rate);
        loan.put("loanLimit", years * 12);
        loan.put("beginDate", LocalDate.now().format(DAY));
        loan.put("payType", payType);
        return Store.repayPlan(loan);
    }

    /**
     * 7004 repayment trial: gjjAmt (yuan), loanPeriod (years), gjjRepay or repayment (1001 equal instalments, 1002
     * equal principal), gjjRate (percent, or a fraction; empty or 0: the rate of 7018), and optionally a commercial
     * part busiAmt with busiRate (percent, same repay type) in. Replies payInfo (payNum, payDate, mthPayAmt,
     * mthPayPincipal, mthPayInterest, resPincipal; both parts added month by month), totalNum, monthSum (the first
     * month's payment), interestSum and loanAmtSum (all payments).
     */
    private static JSONObject trial(Store s, Trades.Req r) {
        BigDecimal gjj = amount(r.need("gjjAmt", "公积金贷款金额"), "公积金贷款金额");
        int years = years(r.need("loanPeriod", "贷款期限"), "贷款期限", 30);
        String repay = !r.str("gjjRepay").isEmpty() ? r.str("gjjRepay") : r.need("repayment", "还款方式");
        if (!"1001".equals(repay) && !"1002".equals(repay)) {
            throw new Trades.Fail(Trades.BAD_FIELD, "还款方式不正确");
        }
        String payType = "1001".equals(repay) ? "1" : "2";
        String gjjRate = r.str("gjjRate");
        BigDecimal rate = gjjRate.matches("(null|0*(\\.0*)?)") ? tableRate(s, years) : percent(gjjRate, "公积金贷款利率");
        JSONArray rows = plan(gjj, rate, years, payType);
        String busiAmt = r.str("busiAmt");
        if (!busiAmt.matches("0*(\\.0*)?")) {
            JSONArray busi = plan(amount(busiAmt, "商业贷款金额"), percent(r.need("busiRate", "商业贷款利率"), "商业贷款利率"),
                    years, payType);
            for (int i = 0; i < rows.size(); i++) {
                for (String k : new String[] {"mthPayAmt", "mthPayPincipal", "mthPayInterest", "resPincipal"}) {
                    rows.getJSONObject(i).put(k, rows.getJSONObject(i).getBigDecimal(k)
                            .add(busi.getJSONObject(i).getBigDecimal(k)).toPlainString());
                }
            }
        }
        BigDecimal all = BigDecimal.ZERO, interest = BigDecimal.ZERO;
        for (Object o : rows) {
            all = all.add(((JSONObject) o).getBigDecimal("mthPayAmt"));
            interest = interest.add(((JSONObject) o).getBigDecimal("mthPayInterest"));
        }
        JSONObject b = new JSONObject(true);
        b.put("totalNum", String.valueOf(rows.size()));
        b.put("monthSum", rows.getJSONObject(0).getString("mthPayAmt"));
        b.put("interestSum", interest.toPlainString());
        b.put("loanAmtSum", all.toPlainString());
        b.put("payInfo", rows);
        return b;
    }

    // ---- low-income interest subsidy ----

    private static List<JSONObject> applications(Store s) {
        List<JSONObject> all = new ArrayList<>();
        for (Object m : s.list("members")) {
            all.addAll(s.applications(KIND, (JSONObject) m));
        }
        return all;
    }

    private static JSONObject application(Store s, String txApplyCode) {
        return applications(s).stream().filter(a -> txApplyCode.equals(a.getString("txApplyCode"))).findFirst()
                .orElseThrow(() -> new Trades.Fail(Trades.NO_RECORD, "未查询到该低收入贴息申请"));
    }

    /** An application as its screens read it: the record fields, txstatus (LowIncome), familyMember and selectDoc. */
    private static JSONObject shown(JSONObject a) {
        JSONObject b = Trades.copy(a, RECORD);
        b.put("txstatus", a.getString("txStatus"));
        b.put("familyMember", a.getJSONArray("familyMember"));
        b.put("selectDoc", a.getJSONArray("selectDoc"));
        return b;
    }

    /** The borrower's loan facts a new application starts from; a member without a fund loan is refused. */
    private static JSONObject loanFacts(Store s, String certNo) {
        JSONObject m = s.member(certNo);
        if (m == null) {
            throw new Trades.Fail(Trades.NO_MEMBER, "该证件号码未在本中心缴存住房公积金");
        }
        JSONObject loan = m.getJSONObject("loan");
        if (loan == null) {
            throw new Trades.Fail(Trades.NO_RECORD, "未查询到借款人的住房公积金贷款信息");
        }
        JSONObject b = new JSONObject(true);
        b.put("custIdNo", m.getString("certNo"));
        b.put("custName", m.getString("custName"));
        b.put("custAcct", m.getJSONObject("account").getString("custAcct"));
        b.put("compName", m.getJSONObject("account").getString("compName"));
        b.put("familyNum", "1");
        b.put("lastYear", String.valueOf(LocalDate.now().getYear() - 1));
        b.put("buildAddr", loan.getString("houseAddr"));
        b.put("loanBank", loan.getString("bankCode"));
        b.put("loanBankName", loan.getString("bankName"));
        b.put("loanBankCodeName", loan.getString("bankName"));
        b.put("loanAcct", loan.getString("loanAcct"));
        b.put("loanDate", loan.getString("beginDate"));
        return b;
    }

    /** 7025 the member's low-income application: custIdNo (own) in; the latest application, else 024. */
    private static JSONObject myApplication(Store s, Trades.Req r) {
        JSONObject m = r.member();
        if (!r.need("custIdNo", "证件号码").equalsIgnoreCase(m.getString("certNo"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "证件号码与登录用户不符");
        }
        List<JSONObject> mine = s.applications(KIND, m);
        if (mine.isEmpty()) {
            throw new Trades.Fail(Trades.NO_RECORD, "未查询到低收入贴息申请信息");
        }
        return shown(mine.get(mine.size() - 1));
    }

    /** 7026 the member's loan for a new application: custIdNo (own) in; txApplyInf, one row of the loan facts. */
    private static JSONObject myLoan(Store s, Trades.Req r) {
        JSONObject m = r.member();
        if (!r.need("custIdNo", "证件号码").equalsIgnoreCase(m.getString("certNo"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "证件号码与登录用户不符");
        }
        JSONArray rows = new JSONArray();
        rows.add(loanFacts(s, m.getString("certNo")));
        JSONObject b = new JSONObject(true);
        b.put("txApplyInf", rows);
        return b;
    }

    /** 1060 a borrower's loan facts (the handling staff): custIdNo in. */
    private static JSONObject borrower(Store s, Trades.Req r) {
        r.member();
        return loanFacts(s, r.need("custIdNo", "借款人身份证"));
    }

    /** 7027 / 1061 a family member: memberIdNo in; the member's name, account, phone and company. */
    private static JSONObject familyMember(Store s, Trades.Req r) {
        r.member();
        JSONObject m = s.member(r.need("memberIdNo", "身份证号"));
        if (m == null) {
            throw new Trades.Fail(Trades.NO_RECORD, "该家庭成员未在本中心缴存住房公积金");
        }
        JSONObject b = new JSONObject(true);
        b.put("memberIdNo", m.getString("certNo"));
        b.put("memberName", m.getString("custName"));
        b.put("custAcct", m.getJSONObject("account").getString("custAcct"));
        b.put("telphone", m.getString("phone"));
        b.put("housePhone", "");
        b.put("compName", m.getJSONObject("account").getString("compName"));
        return b;
    }

    /**
     * 7028 (the member, own application, with uploaded materials under uniqueNo) / 1062 (the staff, any borrower,
     * with selectDoc and remark for "05"): saves an application. Checks the borrower's account and loan, the
     * required fields, the phone, the REGIONTYPE codes, each family member (a member, a RELATIVE code, an income).
     * With txApplyCode updates that saved application with the fields the request carries (the member's form
     * keeps the staff's materials list), else keeps a new one (txStatus "01"). Replies txApplyCode.
     */
    private static JSONObject save(Store s, Trades.Req r, JSONObject me) {
        if (me == null) {
            r.member();
        }
        String certNo = r.need("custIdNo", "借款人身份证");
        if (me != null && !certNo.equalsIgnoreCase(me.getString("certNo"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "证件号码与登录用户不符");
        }
        JSONObject facts = loanFacts(s, certNo);
        if (!facts.getString("custAcct").equals(r.str("custAcct")) || !facts.getString("loanAcct").equals(r.str("loanAcct"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "账号与借款人的公积金账户或贷款不符");
        }
        r.need("compName", "工作单位");
        r.need("buildAddr", "购房地址");
        amount(r.need("familyYearIncome", "年收入"), "年收入");
        if (!r.need("telphone", "手机号码").matches("1[3-9]\\d{9}")) {
            throw new Trades.Fail(Trades.BAD_FIELD, "手机号码格式不正确");
        }
        for (String k : new String[] {"civilAffairsCode", "region"}) {
            if (dictName(s, "REGIONTYPE", r.str(k)).isEmpty()) {
                throw new Trades.Fail(Trades.BAD_FIELD, ("region".equals(k) ? "购房时户籍所属区域" : "低收入证明来源") + "不正确");
            }
        }
        r.need("street", "购房时户籍所属街道");
        r.need("village", "购房时户籍所属居委会");
        JSONArray family = r.body.getJSONArray("familyMember") != null ? r.body.getJSONArray("familyMember") : new JSONArray();
        JSONArray members = new JSONArray();
        for (Object o : family) {
            JSONObject f = (JSONObject) o;
            if (s.member(f.getString("memberIdNo")) == null || dictName(s, "RELATIVE", f.getString("personRelation")).isEmpty()) {
                throw new Trades.Fail(Trades.BAD_FIELD, "家庭成员" + f.getString("memberName") + "的信息不正确");
            }
            amount(f.getString("memberIncome") == null ? "" : f.getString("memberIncome"), "家庭成员年收入");
            members.add(Trades.copy(f, MEMBER));
        }
        if (me != null && s.uploads(r.need("uniqueNo", "材料编号")).isEmpty()) {
            throw new Trades.Fail(Trades.BAD_FIELD, "请上传申请材料");
        }
        JSONArray docs = new JSONArray();
        JSONArray selected = r.body.getJSONArray("selectDoc") != null ? r.body.getJSONArray("selectDoc") : new JSONArray();
        for (Object o : selected) {
            String doc = ((JSONObject) o).getString("docCode");
            if (dictName(s, "DOCLOANTX", doc).isEmpty()) {
                throw new Trades.Fail(Trades.BAD_FIELD, "初审材料不正确");
            }
            if ("05".equals(doc)) {
                r.need("remark", "其他资料");
            }
            docs.add(Trades.copy((JSONObject) o, "docCode"));
        }
        String code = r.str("txApplyCode");
        JSONObject a = code.isEmpty() || "null".equals(code) ? null : application(s, code);
        if (a != null && (!certNo.equalsIgnoreCase(a.getString("certNo")) || !SAVED.equals(a.getString("txStatus")))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "该申请已提交审核,不能修改");
        }
        JSONObject fields = new JSONObject(true);
        for (String k : RECORD) {
            if (r.body.containsKey(k)) {
                fields.put(k, r.str(k));
            }
        }
        fields.putAll(Trades.copy(facts, "custName", "custAcct", "loanAcct", "loanDate", "loanBank", "loanBankCodeName"));
        fields.put("familyYearIncome", r.str("familyYearIncome").replace(",", ""));
        fields.put("civilAffairsCodeName", dictName(s, "REGIONTYPE", r.str("civilAffairsCode")));
        fields.put("familyMember", members);
        if (me == null || a == null) {
            fields.put("selectDoc", docs);
            fields.put("remark", r.str("remark"));
        }
        fields.put("txStatus", SAVED);
        fields.put("txStatusName", dictName(s, "TXSTATUS", SAVED));
        fields.put("txTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        if (a != null) {
            fields.put("txApplyCode", code);
            a.putAll(fields);
        } else {
            JSONObject borrower = s.member(certNo);
            if (s.applications(KIND, borrower).stream().anyMatch(o -> !SAVED.equals(o.getString("txStatus")))) {
                throw new Trades.Fail(Trades.BAD_FIELD, "借款人已有在审批中的低收入贴息申请");
            }
            a = s.apply(KIND, borrower, fields);
            a.put("txApplyCode", "TX" + a.getString("serialNo"));
            a.put("inputDate", a.getString("inputTime").substring(0, 8));
        }
        JSONObject b = new JSONObject(true);
        b.put("txApplyCode", a.getString("txApplyCode"));
        return b;
    }

    /** 7029 (the member's own) / 1063 (the staff) submit a saved application for review: txApplyCode in. */
    private static JSONObject submit(Store s, Trades.Req r, JSONObject me) {
        if (me == null) {
            r.member();
        }
        JSONObject a = application(s, r.need("txApplyCode", "申请编号"));
        if (me != null && !a.getString("certNo").equalsIgnoreCase(me.getString("certNo"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "未查询到该低收入贴息申请");
        }
        if (!SAVED.equals(a.getString("txStatus"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "该申请已提交审核");
        }
        a.put("txStatus", SUBMITTED);
        a.put("txStatusName", dictName(s, "TXSTATUS", SUBMITTED));
        a.put("txTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        return new JSONObject();
    }

    /**
     * 1058 applications for the staff: txStatus, loanBank (code, optional), inputBeginDate / inputEndDate (yyyyMMdd,
     * optional), page, rows in; totalNum, txApplyInf (one page, by inputDate) and isLast, "true" when no rows
     * follow the page.
     */
    private static JSONObject savedList(Store s, Trades.Req r) {
        r.member();
        String status = r.need("txStatus", "业务状态");
        String bank = r.str("loanBank"), from = r.str("inputBeginDate"), to = r.str("inputEndDate");
        List<Object> rows = applications(s).stream()
                .filter(a -> status.equals(a.getString("txStatus")))
                .filter(a -> bank.isEmpty() || bank.equals(a.getString("loanBank")))
                .filter(a -> from.isEmpty() || a.getString("inputDate").compareTo(from) >= 0)
                .filter(a -> to.isEmpty() || a.getString("inputDate").compareTo(to) <= 0)
                .sorted(Comparator.comparing((JSONObject a) -> a.getString("txTime")))
                .map(a -> {
                    JSONObject row = Trades.copy(a, "txApplyCode", "custIdNo", "custName", "custAcct", "compName",
                            "familyNum", "familyYearIncome", "loanAcct", "inputDate", "txStatus", "txStatusName", "txTime");
                    row.put("loanBankName", a.getString("loanBankCodeName"));
                    return (Object) row;
                })
                .collect(Collectors.toList());
        int pageNo = r.num("page", 1), size = r.num("rows", 10);
        JSONArray page = Trades.page(rows, pageNo, size);
        JSONObject b = new JSONObject(true);
        b.put("totalNum", String.valueOf(rows.size()));
        b.put("isLast", pageNo * size >= rows.size() ? "true" : "false");
        b.put("txApplyInf", page);
        return b;
    }

    /** 1059 one application for the staff: txApplyCode in; the application (IncomeInfo). */
    private static JSONObject detail(Store s, Trades.Req r) {
        r.member();
        return shown(application(s, r.need("txApplyCode", "申请编号")));
    }

    /** 2612 the materials list: dictTypeCd in; loanAcceptDoc, the dictionary's docCode and docName. */
    private static JSONObject docList(Store s, Trades.Req r) {
        r.member();
        JSONArray entries = s.data.getJSONObject("dict").getJSONArray(r.need("dictTypeCd", "字典类型"));
        if (entries == null) {
            throw new Trades.Fail(Trades.NO_RECORD, "未查询到材料清单");
        }
        JSONArray docs = new JSONArray();
        for (Object o : entries) {
            JSONObject d = new JSONObject(true);
            d.put("docCode", ((JSONArray) o).getString(0));
            d.put("docName", ((JSONArray) o).getString(1));
            docs.add(d);
        }
        JSONObject b = new JSONObject(true);
        b.put("loanAcceptDoc", docs);
        return b;
    }
}
