// Stand-in for the fund centre's server: the transaction codes for withdrawal menu; leaving or moving from the city, losing work, moving residence out, retiring.
package gjjserver;

import com.alibaba.fastjson.JSONObject;

final class DrawTrades {

    private DrawTrades() {
    }

    static void register(Trades t) {
        t.put("5004", r -> hukouCheck(t, r));
        t.put("5011", r -> retireCheck(t, r));
        t.put("6001", r -> closingDraw(t, r, "6001", "34", false));
        t.put("6009", r -> closingDraw(t, r, "6009", "32", true));
        t.put("6011", r -> closingDraw(t, r, "6011", "17", false));
        t.put("6010", r -> closingDraw(t, r, "6010", "35", true));
        t.put("6008", r -> closingDraw(t, r, "6008", "41", false));
    }

    /** The member's facts that the withdrawal checks read (data.json "drawChecks": hukouInCity, retired). */
    private static JSONObject facts(Trades t, JSONObject m) {
        JSONObject all = t.store().data.getJSONObject("drawChecks");
        JSONObject f = all == null ? null : all.getJSONObject(m.getString("certNo"));
        return f != null ? f : new JSONObject();
    }

    private static boolean hukouInCity(Trades t, JSONObject m) {
        return !"0".equals(facts(t, m).getString("hukouInCity"));
    }

    private static boolean retired(Trades t, JSONObject m) {
        return "1".equals(facts(t, m).getString("retired"));
    }

    /** The ID number in the request must be the session member's own. */
    private static void ownCertNo(JSONObject m, String certNo) {
        if (!certNo.equalsIgnoreCase(m.getString("certNo"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "证件号码与登录用户不符");
        }
    }

    /** 5004 identity check for leaving the city: certNo in; checkFlag "0" when the member's hukou is not in this city. */
    private static JSONObject hukouCheck(Trades t, Trades.Req r) {
        JSONObject m = r.member();
        ownCertNo(m, r.need("certNo", "证件号码"));
        JSONObject b = new JSONObject(true);
        b.put("checkFlag", hukouInCity(t, m) ? "1" : "0");
        return b;
    }

    /** 5011 retirement check: custIdNo and custName in; checkFlag "1" when the member is retired. */
    private static JSONObject retireCheck(Trades t, Trades.Req r) {
        JSONObject m = r.member();
        ownCertNo(m, r.need("custIdNo", "证件号码"));
        if (!r.need("custName", "姓名").equals(m.getString("custName"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "姓名与登录用户不符");
        }
        JSONObject b = new JSONObject(true);
        b.put("checkFlag", retired(t, m) ? "1" : "0");
        return b;
    }

    /**
     * A withdrawal that closes the account (6001 leaving the city, 6009 moving from the city, 6011 losing work,
     * 6010 moving residence out, 6008 retiring): the member's own account and ID number, the withdrawal reason of
     * the code, the account to pay into in the member's name, the uploaded materials where the screen asks for
     * them; stored as a "draw" application with drawType = the code and the whole balance as drawAmt.
     * Replies drawSerial.
     */
    private static JSONObject closingDraw(Trades t, Trades.Req r, String code, String reason, boolean materials) {
        JSONObject m = r.member();
        JSONObject a = m.getJSONObject("account");
        if (!r.need("custAcct", "个人账号").equals(a.getString("custAcct"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "查无此账户信息");
        }
        ownCertNo(m, r.need("custIdNo", "证件号码"));
        if ("9".equals(a.getString("acctStatus"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "您的账户已销户,无法办理此业务");
        }
        if (!reason.equals(r.str("drawReason")) || !"1".equals(r.str("closeFlag"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "提取原因与业务不符");
        }
        r.need("traninAcct", "转入账号");
        r.need("traninBank", "转入银行");
        if (!r.need("traninAcctName", "转入账户户名").equals(m.getString("custName"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "转入账户户名须为本人姓名");
        }
        if ("6001".equals(code) && hukouInCity(t, m)) {
            throw new Trades.Fail(Trades.BAD_FIELD, "您的户口在本市,不能办理离开本市提取");
        }
        if ("6008".equals(code) && !retired(t, m)) {
            throw new Trades.Fail(Trades.BAD_FIELD, "您并非离退休状态,不能办理离退休提取");
        }
        if (materials && t.store().uploads(r.need("uniqueNo", "材料编号")).isEmpty()) {
            throw new Trades.Fail(Trades.BAD_FIELD, "请上传证明材料");
        }
        JSONObject fields = new JSONObject(true);
        fields.putAll(r.body);
        fields.put("drawType", code);
        fields.put("drawAmt", a.getString("bal"));
        JSONObject b = new JSONObject(true);
        b.put("drawSerial", t.store().apply("draw", m, fields).getString("serialNo"));
        return b;
    }
}
