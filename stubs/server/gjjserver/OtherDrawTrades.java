// Stand-in for the fund centre's server: the transaction codes for withdrawals on death, building, renovating, disease, and the other hardship cases.
package gjjserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Withdrawals that keep the account or settle a deceased member's account: 6021 death, 6017 building,
 * 6018 rebuilding or overhauling, 6020 major disease, 6022 settling abroad (出境定居), 6006 loss of work ability,
 * 6005 subsistence allowance, 6004 low income (property fees), 6007 natural disaster. The checks the
 * low-income screen asks first are LoanApplyTrades' 5005 (the houses a person owns, which 6004 checks against)
 * and PurchaseDrawTrades' 5006 (the marriage check). Each application is stored as kind "draw" with drawType =
 * its code and replies drawSerial (its serialNo).
 */
final class OtherDrawTrades {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private OtherDrawTrades() {
    }

    static void register(Trades t) {
        t.put("6021", r -> death(t, r));
        t.put("6017", r -> house(t, r, "6017", "12", Set.of("0", "1")));
        t.put("6018", r -> house(t, r, "6018", "14", Set.of("0", "1", "2", "3")));
        t.put("6020", r -> hardship(t, r, "6020", "18", Set.of("0", "1", "2", "3")));
        t.put("6022", r -> hardship(t, r, "6022", "33", null));
        t.put("6006", r -> hardship(t, r, "6006", "42", null));
        t.put("6005", r -> subsistence(t, r));
        t.put("6004", r -> lowIncome(t, r));
        t.put("6007", r -> hardship(t, r, "6007", "36", Set.of("0", "1")));
    }

    private static Trades.Fail bad(String message) {
        return new Trades.Fail(Trades.BAD_FIELD, message);
    }

    /** A resident ID number: 18 characters with a right check digit and a real birth date. */
    private static boolean validId(String id) {
        String s = id.toUpperCase();
        if (!s.matches("[1-9]\\d{16}[0-9X]")) {
            return false;
        }
        try {
            LocalDate.parse(s.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == s.charAt(17);
    }

    private static String needId(Trades.Req r, String name, String label) {
        String id = r.need(name, label);
        if (!validId(id)) {
            throw bad(label + "格式错误");
        }
        return id;
    }

    private static void own(JSONObject m, String certNo) {
        if (!certNo.equalsIgnoreCase(m.getString("certNo"))) {
            throw bad("证件号码与登录用户不符");
        }
    }

    private static void oneOf(Trades.Req r, String name, String label, Set<String> codes) {
        if (!codes.contains(r.str(name))) {
            throw bad(label + "有误");
        }
    }

    /** The materials uploaded under the request's uniqueNo. */
    private static void materials(Trades t, Trades.Req r) {
        if (t.store().uploads(r.need("uniqueNo", "材料编号")).isEmpty()) {
            throw bad("请上传证明材料");
        }
    }

    /**
     * The fields ApiParams.buildCloseParams gives every withdrawal: the member's own account (not closed) and ID
     * number, the withdrawal reason of the code, and the member's link card as the account to pay into.
     */
    private static JSONObject account(Trades.Req r, JSONObject m, String reason) {
        JSONObject a = m.getJSONObject("account");
        if (!r.need("custAcct", "个人账号").equals(a.getString("custAcct"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "查无此账户信息");
        }
        own(m, r.need("custIdNo", "证件号码"));
        if ("9".equals(a.getString("acctStatus"))) {
            throw bad("您的账户已销户,无法办理此业务");
        }
        if (!reason.equals(r.str("drawReason"))) {
            throw bad("提取原因与业务不符");
        }
        oneOf(r, "closeFlag", "销户标志", Set.of("0", "1"));
        if (!r.need("traninAcct", "转入账号").equals(m.getJSONObject("link").getString("linkCard"))) {
            throw bad("转入账号须为本人的公积金联名卡");
        }
        return a;
    }

    /** Stores the application with its code as drawType (the whole balance when it closes the account). */
    private static JSONObject store(Trades t, Trades.Req r, JSONObject m, String code, JSONObject extra) {
        JSONObject fields = new JSONObject(true);
        fields.putAll(r.body);
        fields.putAll(extra);
        fields.put("drawType", code);
        if ("1".equals(fields.getString("closeFlag"))) {
            fields.put("drawAmt", m.getJSONObject("account").getString("bal"));
        }
        JSONObject b = new JSONObject(true);
        b.put("drawSerial", t.store().apply("draw", m, fields).getString("serialNo"));
        return b;
    }

    /**
     * 6021 death: the deceased member's ID number and name, the bank account of the heir to pay into (traninAcct,
     * traninAcctName, traninBank, traninBankCode), the applicant's ID number and mobile, uniqueNo of the
     * uploaded materials. Settles the whole account.
     */
    private static JSONObject death(Trades t, Trades.Req r) {
        JSONObject m = r.member();
        JSONObject a = m.getJSONObject("account");
        own(m, r.need("custIdNo", "职工身份证号"));
        if (!r.need("custName", "职工姓名").equals(m.getString("custName"))) {
            throw bad("职工姓名与证件号码不符");
        }
        if ("9".equals(a.getString("acctStatus"))) {
            throw bad("该账户已销户,无法办理此业务");
        }
        r.need("traninAcct", "转入账号");
        r.need("traninAcctName", "转入户名");
        r.need("traninBank", "转入银行");
        needId(r, "applyIdNo", "申请人身份证号");
        if (!r.need("mobile", "手机号码").matches("1[3-9]\\d{9}")) {
            throw bad("手机号码格式错误");
        }
        materials(t, r);
        JSONObject extra = new JSONObject(true);
        extra.put("custAcct", a.getString("custAcct"));
        extra.put("drawReason", "43");
        extra.put("closeFlag", "1");
        return store(t, r, m, "6021", extra);
    }

    /**
     * 6017 building, 6018 rebuilding or overhauling a house: relation to the owner (0 self, 1 spouse; for 6018
     * also 2 child, 3 parent when the house must be made safe, isUnsafeBuild 1), the owner's ID number and name,
     * housePlace and houseCityArea (0/1), a house warrant or planning licence number, the address, the total
     * price and the approval date (yyyyMMdd, not in the future), uniqueNo of the uploaded materials.
     */
    private static JSONObject house(Trades t, Trades.Req r, String code, String reason, Set<String> relations) {
        JSONObject m = r.member();
        account(r, m, reason);
        oneOf(r, "relation", "与产权人关系", relations);
        String relation = r.str("relation");
        if ("6018".equals(code)) {
            oneOf(r, "isUnsafeBuild", "是否需要排危", Set.of("0", "1"));
            if (("2".equals(relation) || "3".equals(relation)) && !"1".equals(r.str("isUnsafeBuild"))) {
                throw bad("与产权人关系只能选自己或配偶");
            }
        }
        String cqIdNo = needId(r, "cqIdNo", "产权人身份证号");
        r.need("cqName", "产权人姓名");
        if ("0".equals(relation)) {
            own(m, cqIdNo);
        } else if ("1".equals(relation) && !married(t, m.getString("certNo"), cqIdNo)) {
            throw bad("提取人与产权人非配偶关系");
        } else if (cqIdNo.equalsIgnoreCase(m.getString("certNo"))) {
            throw bad("产权人身份证号与关系不符");
        }
        oneOf(r, "housePlace", "房屋所在地点", Set.of("0", "1"));
        oneOf(r, "houseCityArea", "城市规划区", Set.of("0", "1"));
        if (r.str("houseWarrantNo").isEmpty() && r.str("planLicenceNo").isEmpty()) {
            throw bad("房屋权证号、规划许可号两个必须输入一个");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(r.need("buildTotalPrice", "工程金额"));
        } catch (NumberFormatException e) {
            throw bad("工程金额格式错误");
        }
        if (price.signum() <= 0) {
            throw bad("工程金额须大于零");
        }
        LocalDate approved;
        try {
            approved = LocalDate.parse(r.need("apprPassTime", "批准时间"), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw bad("批准时间格式错误");
        }
        if (approved.isAfter(LocalDate.now())) {
            throw bad("批准时间不能晚于今天");
        }
        materials(t, r);
        return store(t, r, m, code, new JSONObject());
    }

    /**
     * 6020 major disease (relation to the patient 0-3), 6022 settling abroad (closes the account), 6006 loss of work ability,
     * 6007 natural disaster (relation 0/1): the account fields and uniqueNo of the uploaded materials.
     */
    private static JSONObject hardship(Trades t, Trades.Req r, String code, String reason, Set<String> relations) {
        JSONObject m = r.member();
        account(r, m, reason);
        if (relations != null) {
            oneOf(r, "relation", "关系", relations);
        }
        if ("6022".equals(code) && !"1".equals(r.str("closeFlag"))) {
            throw bad("出境定居提取须销户");
        }
        materials(t, r);
        return store(t, r, m, code, new JSONObject());
    }

    /** 6005 subsistence allowance: the account fields, relation (a RELATIVE code: 0 self, 1 spouse), dbIdNo, dbName. */
    private static JSONObject subsistence(Trades t, Trades.Req r) {
        JSONObject m = r.member();
        account(r, m, "16");
        oneOf(r, "relation", "与低保职工关系", Set.of("0", "1"));
        r.need("dbIdNo", "低保职工身份证号");
        r.need("dbName", "低保职工姓名");
        return store(t, r, m, "6005", new JSONObject());
    }

    /**
     * 6004 property fees of a low-income family: relation (0 self, 1 spouse), houseType 0 a commercial house
     * (houseContractNo: a contract or warrant number of a house the owner cqIdNo/cqName holds) or 1 a
     * subsidised rented one (houseGuarNo, czIdNo, czName); uniqueNo of the uploaded materials.
     */
    private static JSONObject lowIncome(Trades t, Trades.Req r) {
        JSONObject m = r.member();
        account(r, m, "38");
        oneOf(r, "relation", "与产权人或承租人关系", Set.of("0", "1"));
        oneOf(r, "houseType", "房屋种类", Set.of("0", "1"));
        boolean own = "0".equals(r.str("houseType"));
        String idNo = own ? needId(r, "cqIdNo", "产权人身份证号") : needId(r, "czIdNo", "承租人身份证号");
        r.need(own ? "cqName" : "czName", own ? "产权人姓名" : "承租人姓名");
        if ("0".equals(r.str("relation"))) {
            own(m, idNo);
        } else if (!married(t, m.getString("certNo"), idNo)) {
            throw bad("提取人与产权人或承租人非配偶关系");
        }
        if (own) {
            String no = r.need("houseContractNo", "购房合同编号或土地房屋权证号");
            boolean held = false;
            for (JSONObject h : owned(t, idNo)) {
                held |= no.equals(h.getString("qzh")) || no.equals(h.getString("hth"));
            }
            if (!held) {
                throw bad("购房合同编号或土地房屋权证号与产权人不符");
            }
        } else {
            r.need("houseGuarNo", "保障性住房租赁合同号");
        }
        materials(t, r);
        return store(t, r, m, "6004", new JSONObject());
    }

    /** The houses of 5005 (LoanApplyTrades' list) of which idNo is an owner: the warrants, then the contracts. */
    private static List<JSONObject> owned(Trades t, String idNo) {
        List<JSONObject> out = new ArrayList<>();
        for (String key : new String[] {"qzh", "hth"}) {
            LoanApplyTrades.housesOf(t.store(), key, idNo).forEach(h -> out.add((JSONObject) h));
        }
        return out;
    }

    private static boolean married(Trades t, String a, String b) {
        for (Object o : t.store().list("marriages")) {
            JSONObject pair = (JSONObject) o;
            if (a.equalsIgnoreCase(pair.getString("certNo")) && b.equalsIgnoreCase(pair.getString("mateIdNo"))
                    || b.equalsIgnoreCase(pair.getString("certNo")) && a.equalsIgnoreCase(pair.getString("mateIdNo"))) {
                return true;
            }
        }
        return false;
    }
}
