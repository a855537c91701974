// Stand-in for the fund centre's server: the transaction codes for personal centre and real-name certification.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class PersonalTrades {

    /** The app's own password rule (InformationPassword). */
    private static final String PASSWORD_RULE = "^(?![^a-zA-Z]+$)(?!D+$).{6,16}$";

    private PersonalTrades() {
    }

    static void register(Trades t) {
        t.put("9003", r -> memberInfo(t, r));
        t.put("9008", r -> sendCode(t, r));
        t.put("9006", r -> changeInfo(t, r));
        t.put("9031", r -> bindCard(t, r));
        t.put("9030", r -> completeInfo(t, r));
        t.put("9020", r -> certify(t, r));
    }

    /** The member's data the personal centre shows. */
    private static JSONObject data(JSONObject m) {
        JSONObject b = Trades.copy(m, "certNo", "custName", "phone", "email", "userLevel", "smFlag");
        b.put("custAcct", m.getJSONObject("account").getString("custAcct"));
        return b;
    }

    /** A phone number that must be given, of 11 digits, and not another member's. */
    private static String phone(Trades t, Trades.Req r, String field, JSONObject m) {
        String phone = r.need(field, "手机号码");
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new Trades.Fail(Trades.BAD_FIELD, "手机号码格式不正确");
        }
        for (Object o : t.store().list("members")) {
            JSONObject other = (JSONObject) o;
            if (other != m && phone.equals(other.getString("phone"))) {
                throw new Trades.Fail(Trades.BAD_FIELD, "该手机号码已被其他用户使用");
            }
        }
        return phone;
    }

    /** The verification code (field) last sent to the phone, or a refusal. */
    private static void checkCode(Trades t, Trades.Req r, String field, String phone) {
        String code = r.need(field, "验证码");
        if (!t.store().checkSmsCode(phone, code)) {
            throw new Trades.Fail(Trades.BAD_FIELD, "验证码错误或已失效");
        }
    }

    /** A certNo given in the request must be the session member's. */
    private static JSONObject member(Trades.Req r) {
        JSONObject m = r.member();
        String certNo = r.str("certNo");
        if (!certNo.isEmpty() && !certNo.equalsIgnoreCase(m.getString("certNo"))) {
            throw new Trades.Fail(Trades.NO_RECORD, "证件号码与登录用户不一致");
        }
        return m;
    }

    /** 9003 member information: type "2" checks that the phone may be used; the session member's data. */
    private static JSONObject memberInfo(Trades t, Trades.Req r) {
        JSONObject m = r.member();
        if ("2".equals(r.str("type"))) {
            phone(t, r, "phone", m);
        }
        return data(m);
    }

    /** 9008 verification code: Phone (or the session member's phone) in; a new code for that phone. */
    private static JSONObject sendCode(Trades t, Trades.Req r) {
        String phone = r.str("Phone");
        String session = r.head.getString("SessionId");
        if (phone.isEmpty() && session != null && !session.isEmpty()) {
            phone = r.member().getString("phone");
        }
        if (!phone.matches("\\d{11}")) {
            throw new Trades.Fail(Trades.BAD_FIELD, "请输入正确的手机号码");
        }
        t.store().newSmsCode(phone);
        JSONObject b = new JSONObject(true);
        b.put("Phone", phone);
        return b;
    }

    /** 9006 change email and phone: a new phone needs the code sent to it. */
    private static JSONObject changeInfo(Trades t, Trades.Req r) {
        JSONObject m = member(r);
        String email = r.need("email", "电子邮箱");
        String phone = phone(t, r, "phone", m);
        if (!phone.equals(m.getString("phone"))) {
            checkCode(t, r, "identifyCode", phone);
        }
        m.put("email", email);
        m.put("phone", phone);
        return data(m);
    }

    /** 9031 bind or change the bank card: the member's own name, a bank of the dictionary, the code sent to the phone. */
    private static JSONObject bindCard(Trades t, Trades.Req r) {
        JSONObject m = member(r);
        String custName = r.need("custName", "户名");
        String bankCode = r.need("bankCode", "开户银行");
        String cardNo = r.need("cardNo", "卡号");
        String phone = r.need("phone", "手机号码");
        if (!custName.equals(m.getString("custName"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "户名与本人姓名不一致,请绑定本人的银行卡");
        }
        String bankName = null;
        for (Object o : t.store().data.getJSONObject("dict").getJSONArray("BANKCODE")) {
            JSONArray codeName = (JSONArray) o;
            if (bankCode.equals(codeName.getString(0))) {
                bankName = codeName.getString(1);
            }
        }
        if (bankName == null) {
            throw new Trades.Fail(Trades.BAD_FIELD, "不支持的开户银行");
        }
        if (!cardNo.matches("\\d{16,19}")) {
            throw new Trades.Fail(Trades.BAD_FIELD, "卡号格式不正确");
        }
        checkCode(t, r, "identityCode", phone);
        JSONObject link = new JSONObject(true);
        link.put("linkCard", cardNo);
        link.put("linkCardName", custName);
        link.put("linkCertNo", m.getString("certNo"));
        link.put("linkMobile", phone);
        link.put("bankName", bankName);
        link.put("bankCode", bankCode);
        m.put("link", link);
        // 绑定本人银行卡后自动完成实名
        m.put("smFlag", "1");
        return Trades.copy(link, "linkCard", "linkCardName", "bankName", "bankCode");
    }

    /** 9030 complete the user information: new password, security question and answer, phone with its code. */
    private static JSONObject completeInfo(Trades t, Trades.Req r) {
        JSONObject m = member(r);
        String pwd = r.need("pwd", "密码");
        if (!pwd.matches(PASSWORD_RULE)) {
            throw new Trades.Fail(Trades.BAD_FIELD, "密码长度为6到16个字符,且须包含字母");
        }
        if (!pwd.equals(r.str("pwd1"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "两次密码不一致");
        }
        String question = r.need("pquestion", "密保问题");
        String answer = r.need("panswer", "密保答案");
        String phone = phone(t, r, "phone", m);
        checkCode(t, r, "identityCode", phone);
        m.put("password", pwd);
        m.put("question", question);
        m.put("answer", answer);
        m.put("phone", phone);
        m.put("userLevel", "2");
        return data(m);
    }

    /** 9020 real-name certification: the phone reserved with the linked card and the code sent to it. */
    private static JSONObject certify(Trades t, Trades.Req r) {
        JSONObject m = r.member();
        String tel = r.need("tel", "手机号码");
        JSONObject link = m.getJSONObject("link");
        if (link == null || link.getString("linkCard").length() <= 2) {
            throw new Trades.Fail(Trades.BAD_FIELD, "未绑定联名卡,请先绑定联名卡");
        }
        if (!tel.equals(link.getString("linkMobile"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "手机号码与联名卡预留手机号码不一致");
        }
        checkCode(t, r, "identifyCode", tel);
        m.put("smFlag", "1");
        return data(m);
    }
}
