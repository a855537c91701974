// Stand-in for the fund centre's server: the transaction codes for lift and housing-reconstruction withdrawals; the rent-payment agreement.
package gjjserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

/**
 * Lift and reconstruction withdrawals (6003, one code for three kinds told apart by HEAD.TrsChildCode): the
 * filed projects are data.json "houseProjects" (trsCode of the look-up that finds them, kind, propertyCertNo and
 * the owners, each {idNo, name}); parents and children are data.json "parentChild". 5006 (spouse) is
 * PurchaseDrawTrades'.
 * <p>
 * The rent-payment agreement: kind "rent" in the store, the request BODY of 6014 plus signStatus ("1" signed,
 * "2" stopped) and signDate; its serialNo is the agreement's signSerial. 6026 finds the member's latest one.
 */
final class ElevatorRentTrades {

    /** TrsChildCode of 6003: the look-up code of its projects, its drawReason, the relations it offers, its name. */
    private static final Map<String, String[]> KINDS = Map.of(
            "600301", new String[] {"5008", "37", "012", "加装电梯提取"},
            "600302", new String[] {"5009", "37", "0123", "老旧电梯更新改造提取"},
            "600303", new String[] {"5010", "19", "0123", "预制板房集资改造提取"});

    private ElevatorRentTrades() {
    }

    static void register(Trades t) {
        Store s = t.store();
        t.put("5007", r -> childCheck(s, r));
        t.put("5008", r -> project(s, r, "5008"));
        t.put("5009", r -> project(s, r, "5009"));
        t.put("5010", r -> project(s, r, "5010"));
        t.put("6003", r -> houseDraw(s, r));
        t.put("6014", r -> sign(s, r));
        t.put("6026", r -> findAgreement(s, r));
        t.put("6015", r -> changeAgreement(s, r));
        t.put("6016", r -> stopAgreement(s, r));
    }

    private static boolean isChild(Store s, String parentIdNo, String childIdNo) {
        return s.list("parentChild").stream().map(o -> (JSONObject) o)
                .anyMatch(p -> p.getString("parentIdNo").equalsIgnoreCase(parentIdNo)
                        && p.getString("childIdNo").equalsIgnoreCase(childIdNo));
    }

    /** 5007 child check: parentIdNo and childrenIdNo (the member's own) in; checkFlag "1" when recorded as parent and child. */
    private static JSONObject childCheck(Store s, Trades.Req r) {
        JSONObject m = r.member();
        String parent = r.need("parentIdNo", "父母证件号码");
        if (!r.need("childrenIdNo", "子女证件号码").equalsIgnoreCase(m.getString("certNo"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "子女证件号码与登录用户不符");
        }
        JSONObject b = new JSONObject(true);
        b.put("checkFlag", isChild(s, parent, m.getString("certNo")) ? "1" : "0");
        return b;
    }

    /** The filed project of the look-up code with this property certificate, of which idNo is an owner; or null. */
    private static JSONObject findProject(Store s, String code, String certNo, String idNo) {
        for (Object o : s.list("houseProjects")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("trsCode").equals(code) && p.getString("propertyCertNo").equals(certNo)
                    && p.getJSONArray("owners").stream().anyMatch(w -> ((JSONObject) w).getString("idNo").equalsIgnoreCase(idNo))) {
                return p;
            }
        }
        return null;
    }

    /** 5008 lift, 5009 lift renewal, 5010 reconstruction: propertyManIdNo and propertyCertNo in; the filed project, else 024. */
    private static JSONObject project(Store s, Trades.Req r, String code) {
        r.member();
        String idNo = r.need("propertyManIdNo", "产权人身份证号");
        JSONObject p = findProject(s, code, r.need("propertyCertNo", "产权证号"), idNo);
        if (p == null) {
            throw new Trades.Fail(Trades.NO_RECORD, "没有找到对应的备案信息");
        }
        JSONObject b = Trades.copy(p, "kind", "projectName", "propertyCertNo", "address", "recordDate");
        b.put("propertyManIdNo", idNo);
        return b;
    }

    /**
     * 6003 lift or reconstruction withdrawal: the member's own account, the kind's drawReason, an account to pay
     * into, the relation to the owner (0 self, 1 spouse, 2 owner's child, 3 owner's parent) holding, and the owner
     * cqIdNo/cqName among the owners of a project of the kind under houseWarrantNo. Stored as a "draw" application
     * with drawType "6003"; replies drawSerial.
     */
    private static JSONObject houseDraw(Store s, Trades.Req r) {
        JSONObject m = r.member();
        String[] kind = KINDS.get(r.head.getString("TrsChildCode"));
        if (kind == null) {
            throw new Trades.Fail(Trades.BAD_FIELD, "交易子代码有误");
        }
        JSONObject account = ownAccount(m, r);
        if (!kind[1].equals(r.str("drawReason"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "提取原因与业务不符");
        }
        r.need("traninAcct", "收款账号");
        String relation = r.str("relation");
        if (relation.length() != 1 || !kind[2].contains(relation)) {
            throw new Trades.Fail(Trades.BAD_FIELD, relation.isEmpty() ? "与产权人关系不能为空" : "与产权人关系有误");
        }
        String idNo = r.need("cqIdNo", "产权人身份证号");
        String name = r.need("cqName", "产权人姓名");
        String own = m.getString("certNo");
        JSONObject mate = PurchaseDrawTrades.spouse(s, m);
        boolean related = "0".equals(relation) ? idNo.equalsIgnoreCase(own)
                : "1".equals(relation) ? mate != null && mate.getString("idNo").equalsIgnoreCase(idNo)
                : "2".equals(relation) ? isChild(s, idNo, own) : isChild(s, own, idNo);
        if (!related) {
            throw new Trades.Fail(Trades.BAD_FIELD, "提取人与产权人关系不符");
        }
        JSONObject p = findProject(s, kind[0], r.need("houseWarrantNo", "产权证号"), idNo);
        if (p == null || p.getJSONArray("owners").stream().map(w -> (JSONObject) w)
                .noneMatch(w -> w.getString("idNo").equalsIgnoreCase(idNo) && w.getString("name").equals(name))) {
            throw new Trades.Fail(Trades.NO_RECORD, "没有找到对应的备案信息");
        }
        JSONObject fields = new JSONObject(true);
        fields.putAll(r.body);
        fields.put("drawType", "6003");
        fields.put("drawTypeName", kind[3]);
        fields.put("projectName", p.getString("projectName"));
        fields.put("acctStatus", account.getString("acctStatus"));
        JSONObject b = new JSONObject(true);
        b.put("drawSerial", s.apply("draw", m, fields).getString("serialNo"));
        return b;
    }

    /** The session member's account, which custAcct (and custIdNo, when given) must name, and which must be open. */
    private static JSONObject ownAccount(JSONObject m, Trades.Req r) {
        JSONObject a = m.getJSONObject("account");
        if (!r.need("custAcct", "个人账号").equals(a.getString("custAcct"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "查无此账户信息");
        }
        if (!r.str("custIdNo").isEmpty() && !r.str("custIdNo").equalsIgnoreCase(m.getString("certNo"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "证件号码与登录用户不符");
        }
        if ("9".equals(a.getString("acctStatus"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "您的账户已销户,无法办理此业务");
        }
        return a;
    }

    private static boolean inDict(Store s, String type, String code) {
        return s.data.getJSONObject("dict").getJSONArray(type).stream().anyMatch(e -> ((List<?>) e).get(0).equals(code));
    }

    /**
     * The terms of an agreement (6014, 6015): houseType (HOUSETYPE), mthAmt, marrayStatus (SMK_HYZK; "20" married
     * needs the recorded spouse's mateName and mateIdNo), mobile and the account paid into; returns them.
     */
    private static JSONObject terms(Store s, Trades.Req r, JSONObject m) {
        String houseType = r.need("houseType", "住房类型");
        if (!inDict(s, "HOUSETYPE", houseType)) {
            throw new Trades.Fail(Trades.BAD_FIELD, "住房类型有误");
        }
        try {
            if (new BigDecimal(r.need("mthAmt", "月租金")).signum() < 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw new Trades.Fail(Trades.BAD_FIELD, "月租金有误");
        }
        String marriage = r.need("marrayStatus", "婚姻状况");
        if (!inDict(s, "SMK_HYZK", marriage)) {
            throw new Trades.Fail(Trades.BAD_FIELD, "婚姻状况有误");
        }
        JSONObject t = Trades.copy(r.body, "houseType", "mthAmt", "marrayStatus", "mobile", "traninAcct",
                "traninAcctName", "traninBank", "traninBankCode", "bankCode");
        if ("20".equals(marriage)) {
            String idNo = r.need("mateIdNo", "配偶证件号码");
            String name = r.need("mateName", "配偶姓名");
            if (!PurchaseDrawTrades.validId(idNo)) {
                throw new Trades.Fail(Trades.BAD_FIELD, "配偶证件号码有误");
            }
            JSONObject mate = PurchaseDrawTrades.spouse(s, m);
            if (mate == null || !mate.getString("idNo").equalsIgnoreCase(idNo) || !mate.getString("name").equals(name)) {
                throw new Trades.Fail(Trades.BAD_FIELD, "配偶信息与婚姻登记信息不符");
            }
            t.put("mateIdNo", idNo);
            t.put("mateName", name);
        } else {
            t.put("mateIdNo", "");
            t.put("mateName", "");
        }
        if (!r.need("mobile", "手机号码").matches("1[3-9]\\d{9}")) {
            throw new Trades.Fail(Trades.BAD_FIELD, "手机号码有误");
        }
        r.need("traninAcct", "收款账号");
        return t;
    }

    /** The member's latest agreement, or null. */
    private static JSONObject latest(Store s, JSONObject m) {
        List<JSONObject> all = s.applications("rent", m);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The member's signed (not stopped) agreement that signSerial names; else 024. */
    private static JSONObject signed(Store s, Trades.Req r, JSONObject m) {
        JSONObject a = latest(s, m);
        if (a == null || !"1".equals(a.getString("signStatus")) || !a.getString("serialNo").equals(r.str("signSerial"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "未查询到账户有效签约信息");
        }
        return a;
    }

    private static JSONObject serial(JSONObject a) {
        JSONObject b = new JSONObject(true);
        b.put("signSerial", a.getString("serialNo"));
        return b;
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** 6014 sign: the member's own open account, no signed agreement yet, the terms; replies signSerial. */
    private static JSONObject sign(Store s, Trades.Req r) {
        JSONObject m = r.member();
        JSONObject account = ownAccount(m, r);
        JSONObject a = latest(s, m);
        if (a != null && "1".equals(a.getString("signStatus"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "您已签订委托支付房租协议,请勿重复签约");
        }
        JSONObject fields = new JSONObject(true);
        fields.put("custAcct", account.getString("custAcct"));
        fields.put("custName", m.getString("custName"));
        fields.putAll(terms(s, r, m));
        fields.put("signStatus", "1");
        fields.put("signDate", today());
        return serial(s.apply("rent", m, fields));
    }

    /** 6026 find: custAcct in; the member's latest agreement (signSatus "2" once stopped), else 024. */
    private static JSONObject findAgreement(Store s, Trades.Req r) {
        JSONObject m = r.member();
        JSONObject account = ownAccount(m, r);
        JSONObject a = latest(s, m);
        if (a == null) {
            throw new Trades.Fail(Trades.NO_RECORD, "未查询到账户有效签约信息");
        }
        JSONObject b = serial(a);
        b.put("signSatus", a.getString("signStatus"));
        b.putAll(Trades.copy(a, "signDate", "custAcct", "custName", "houseType", "mthAmt", "marrayStatus", "mateName",
                "mateIdNo", "mobile", "traninAcct", "traninAcctName", "traninBankCode"));
        b.put("acctStatus", account.getString("acctStatus"));
        return b;
    }

    /** 6015 change: the signed agreement's signSerial and new terms in; the agreement takes the terms. */
    private static JSONObject changeAgreement(Store s, Trades.Req r) {
        JSONObject m = r.member();
        ownAccount(m, r);
        JSONObject a = signed(s, r, m);
        a.putAll(terms(s, r, m));
        a.put("changeDate", today());
        return serial(a);
    }

    /** 6016 stop: the signed agreement's signSerial in; the agreement is stopped (signStatus "2"). */
    private static JSONObject stopAgreement(Store s, Trades.Req r) {
        JSONObject m = r.member();
        ownAccount(m, r);
        JSONObject a = signed(s, r, m);
        a.put("signStatus", "2");
        a.put("stopDate", today());
        return serial(a);
    }
}
