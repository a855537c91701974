// Stand-in for the fund centre's server: the transaction codes for register, retrieve and change a password.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

/**
 * 9002 register, 9013 security question, 9004 retrieve a password, 9005 change it.
 * Registering needs a fund account that the centre keeps (the data file's fundAccounts, or none) under the
 * same name and ID number; a reset password is "sent" to the member's phone, that is, written to the log.
 */
final class PasswordTrades {

    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordTrades() {
    }

    static void register(Trades t) {
        t.put("9002", r -> register(t, r));
        t.put("9013", r -> question(t, r));
        t.put("9004", r -> retrieve(t, r));
        t.put("9005", r -> change(t, r));
    }

    /**
     * 9002 register: custAcct, custName, certNo, password, pquestion, panswer, email, phone and identifyCode in;
     * adds the member with the centre's fund account of that name and ID number.
     */
    private static JSONObject register(Trades t, Trades.Req r) {
        String custAcct = r.need("custAcct", "公积金账号");
        String custName = r.need("custName", "个人姓名");
        String certNo = r.need("certNo", "证件号码");
        String password = r.need("password", "密码");
        String question = r.need("pquestion", "安全问题");
        String answer = r.need("panswer", "答案");
        String phone = r.need("phone", "手机号码");
        String code = r.need("identifyCode", "验证码");
        Store store = t.store();
        if (store.member(certNo) != null) {
            throw new Trades.Fail(Trades.BAD_FIELD, "该证件号码已注册,请直接登录");
        }
        JSONObject account = null;
        for (Object o : store.list("fundAccounts")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("custAcct").equals(custAcct) && a.getString("idNo").equalsIgnoreCase(certNo)
                    && a.getString("custName").equals(custName)) {
                account = a;
            }
        }
        if (account == null) {
            throw new Trades.Fail(Trades.NO_RECORD, "公积金账号、姓名与证件号码不符");
        }
        if (!store.checkSmsCode(phone, code)) {
            throw new Trades.Fail(Trades.BAD_FIELD, "验证码错误或已失效");
        }
        JSONObject m = new JSONObject(true);
        m.put("certNo", account.getString("idNo"));
        m.put("password", password);
        m.put("custName", custName);
        m.put("phone", phone);
        m.put("email", r.str("email"));
        m.put("centerCode", "01");
        m.put("userLevel", "2");
        m.put("smFlag", "0");
        m.put("question", question);
        m.put("answer", answer);
        m.put("link", Trades.copy(new JSONObject(), "linkCard", "linkCardName", "linkCertNo", "linkMobile", "bankName", "bankCode"));
        m.put("account", account);
        m.put("details", new JSONArray());
        store.data.getJSONArray("members").add(m);
        return new JSONObject(true);
    }

    // face log-in
    /** 9013 security question: certNo in; the member's question as pquestion. */
    private static JSONObject question(Trades t, Trades.Req r) {
        JSONObject m = known(t, r.need("certNo", "证件号码"));
        String question = m.getString("question");
        if (question == null || question.isEmpty()) {
            throw new Trades.Fail(Trades.NO_RECORD, "您未设置安全问题,请通过手机号码找回密码");
        }
        JSONObject b = new JSONObject(true);
        b.put("pquestion", question);
        return b;
    }

    /**
     * 9004 retrieve a password: certNo and type in; type 1 with pquestion and panswer, type 2 with phone and
     * identifyCode (without a code, one is sent to the phone first). A new password goes to the member's phone.
     */
    private static JSONObject retrieve(Trades t, Trades.Req r) {
        JSONObject m = known(t, r.need("certNo", "证件号码"));
        String type = r.str("type");
        if ("1".equals(type)) {
            String question = m.getString("question");
            if (question == null || question.isEmpty() || !question.equals(r.str("pquestion"))
                    || !r.need("panswer", "答案").equals(m.getString("answer"))) {
                throw new Trades.Fail(Trades.BAD_FIELD, "安全问题答案错误");
            }
        } else if ("2".equals(type)) {
            String phone = r.need("phone", "手机号码");
            if (!phone.equals(m.getString("phone"))) {
                throw new Trades.Fail(Trades.BAD_FIELD, "手机号码与预留手机号码不符");
            }
            if (r.str("identifyCode").isEmpty()) {
                t.store().newSmsCode(phone);
                throw new Trades.Fail(Trades.BAD_FIELD, "验证码已发送至您的手机,请输入验证码后重新提交");
            }
            if (!t.store().checkSmsCode(phone, r.str("identifyCode"))) {
                throw new Trades.Fail(Trades.BAD_FIELD, "验证码错误或已失效");
            }
        } else {
            throw new Trades.Fail(Trades.BAD_FIELD, "找回方式不正确");
        }
        String password = "gjj" + String.format("%06d", RANDOM.nextInt(1000000));
        m.put("password", password);
        System.out.println("[gjj-stub][短信] 发送至 " + m.getString("phone") + " 的新密码: " + password);
        return new JSONObject(true);
    }

    /** 9005 change the password: SessionId, certNo, oldPwd, newPwd and newPwd1 in; the session member's new password. */
    private static JSONObject change(Trades t, Trades.Req r) {
        JSONObject m = r.member();
        if (!m.getString("certNo").equalsIgnoreCase(r.str("certNo"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "证件号码与登录用户不符");
        }
        String newPwd = r.need("newPwd", "新密码");
        if (!r.need("oldPwd", "当前密码").equals(m.getString("password"))) {
            throw new Trades.Fail(Trades.BAD_PASSWORD, "当前密码错误");
        }
        if (!newPwd.equals(r.str("newPwd1"))) {
            throw new Trades.Fail(Trades.BAD_FIELD, "两次输入的新密码不一致");
        }
        m.put("password", newPwd);
        return new JSONObject(true);
    }

    private static JSONObject known(Trades t, String certNo) {
        JSONObject m = t.store().member(certNo);
        if (m == null) {
            throw new Trades.Fail(Trades.NO_MEMBER, "该证件号码未注册");
        }
        return m;
    }
}
