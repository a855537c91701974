// Stand-in for the fund centre's server: answers each transaction code (HEAD.TrsCode) from the store.
package gjjserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The dispatcher: one method per transaction code, each computing its reply BODY from the store and the request.
 * Replies are {"ROOT":{"HEAD":{"ResCode","ResMsg",...},"BODY":{...}}}. Result codes:
 * 000 success, 001 a missing or wrong request field, 002 wrong password, 003 unknown member,
 * 014 missing or stale SessionId (the app's login-timeout code), 024 no such record,
 * 999 an unreadable request or an unknown transaction code.
 */
class Trades {

    static final String OK = "000", BAD_FIELD = "001", BAD_PASSWORD = "002", NO_MEMBER = "003",
            TIMEOUT = "014", NO_RECORD = "024", BAD_REQUEST = "999";

    /** The app's own password rule (RegisterActivity, InformationPassword); a password failing it is weak. */
    private static final String STRONG_PASSWORD = "^(?![^a-zA-Z]+$)(?!D+$).{6,16}$";

    private final Store store;
    private final Map<String, Function<Req, JSONObject>> trades = new HashMap<>();
    /** Face log-ins handed to the verification provider and not yet completed: bizNo to certNo. */
    private final Map<String, String> faceBizNos = new HashMap<>();

    Trades(Store store) {
        this.store = store;
        trades.put("9009", this::dictionary);
        trades.put("9018", this::appVersion);
        trades.put("9029", this::banners);
        trades.put("9001", this::login);
        trades.put("5003", this::linkCard);
        trades.put("5001", this::accountInfo);
        trades.put("9010", this::newMessages);
        trades.put("9002s", this::faceVerify);
        trades.put("9001s", this::faceLogin);
        PasswordTrades.register(this);
        PersonalTrades.register(this);
        AccountTrades.register(this);
        ProgressTrades.register(this);
        DrawTrades.register(this);
        PurchaseDrawTrades.register(this);
        OtherDrawTrades.register(this);
        ElevatorRentTrades.register(this);
        LoanApplyTrades.register(this);
        LoanCalcTrades.register(this);
        InfoTrades.register(this);
        MaterialTrades.register(this);
    }

    /** Adds the trade for a transaction code (the group classes register theirs through this). */
    void put(String code, Function<Req, JSONObject> trade) {
        trades.put(code, trade);
    }

    Store store() {
        return store;
    }

    /** A refusal: the ResCode and message that the reply carries. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its HEAD and BODY, and the base URL the client reached this server at. */
    class Req {
        final JSONObject head, body;
        final String base;

        Req(JSONObject head, JSONObject body, String base) {
            this.head = head;
            this.body = body;
            this.base = base;
        }

        /** A BODY field, trimmed; "" when absent. */
        String str(String name) {
            String v = body.getString(name);
            return v == null ? "" : v.trim();
        }

        /** A BODY field that must be given. */
        String need(String name, String label) {
            String v = str(name);
            if (v.isEmpty()) {
                throw new Fail(BAD_FIELD, label + "不能为空");
            }
            return v;
        }

        int num(String name, int dflt) {
            try {
                return Math.max(1, Integer.parseInt(str(name)));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        /** The member of the request's session; a missing or stale SessionId is refused with 014. */
        JSONObject member() {
            JSONObject m = store.sessionMember(head.getString("SessionId"));
            if (m == null) {
                throw new Fail(TIMEOUT, "操作超时,请重新登录");
            }
            return m;
        }
    }

    /** Answers one request text with the reply text. */
    String handle(String request, String base) {
        synchronized (store) {
            String code = "";
            try {
                JSONObject root = JSON.parseObject(request, Feature.OrderedField).getJSONObject("ROOT");
                JSONObject head = root.getJSONObject("HEAD");
                JSONObject body = root.getJSONObject("BODY");
                code = head.getString("TrsCode") == null ? "" : head.getString("TrsCode");
                Function<Req, JSONObject> trade = trades.get(code);
                if (trade == null) {
                    return reply(code, BAD_REQUEST, "不支持的交易码:" + code, null);
                }
                return reply(code, OK, "交易成功", trade.apply(new Req(head, body != null ? body : new JSONObject(), base)));
            } catch (Fail f) {
                return reply(code, f.code, f.getMessage(), null);
            } catch (RuntimeException e) {
                System.out.println("[gjj-stub] unreadable request: " + e);
                return reply(code, BAD_REQUEST, "报文格式错误", null);
            }
        }
    }

    private static String reply(String trsCode, String resCode, String resMsg, JSONObject body) {
        JSONObject head = new JSONObject(true);
        head.put("TrsCode", trsCode);
        head.put("ResCode", resCode);
        head.put("ResMsg", resMsg);
        JSONObject root = new JSONObject(true);
        root.put("HEAD", head);
        root.put("BODY", body != null ? body : new JSONObject());
        JSONObject all = new JSONObject(true);
        all.put("ROOT", root);
        return all.toJSONString();
    }

    static JSONObject copy(JSONObject from, String... keys) {
        JSONObject to = new JSONObject(true);
        for (String k : keys) {
            to.put(k, from.getString(k) != null ? from.getString(k) : "");
        }
        return to;
    }

    /** Rows of one page (page from 1) of a list. */
    static JSONArray page(List<?> all, int page, int rows) {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * rows; i < all.size() && i < page * rows; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    // ---- launch ----

    /** 9009 dictionary: versionCode in; the whole dictionary (updateFlag "1") unless the app already has this version. */
    private JSONObject dictionary(Req r) {
        String version = store.data.getString("dictVersion");
        boolean update = !version.equals(r.str("versionCode"));
        JSONArray entries = update ? store.dictEntries() : new JSONArray();
        JSONObject b = new JSONObject(true);
        b.put("updateFlag", update ? "1" : "0");
        b.put("versionCode", version);
        b.put("totalNum", String.valueOf(entries.size()));
        b.put("dictEntry", entries);
        return b;
    }

    /** 9018 version check: versionNo in; the current version, its APK's URL and size in bytes, and what is new. */
    private JSONObject appVersion(Req r) {
        JSONObject v = store.data.getJSONObject("appVersion");
        File apk = new File(store.files, v.getString("apk"));
        JSONObject b = new JSONObject(true);
        b.put("versionNo", v.getString("versionNo"));
        b.put("url", r.base + "/files/" + v.getString("apk"));
        b.put("content", v.getString("content"));
        b.put("apkSize", String.valueOf(apk.length()));
        return b;
    }

    // ---- banners ----

    /** 9029 banners: versionCode in; flag "0" with the rows by rank when the app's banners are older, else flag "1". */
    private JSONObject banners(Req r) {
        String version = store.data.getString("bannerVersion");
        JSONArray rows = new JSONArray();
        store.list("banners").stream().map(o -> (JSONObject) o)
                .sorted(Comparator.comparingInt(o -> o.getIntValue("rank")))
                .forEach(o -> {
                    JSONObject row = copy(o, "rank", "imgTitle", "imgUrl", "clickType", "clickUrl", "clickContent");
                    row.put("imgUrl", r.base + "/files/" + o.getString("imgUrl"));
                    if (!o.getString("clickUrl").isEmpty()) {
                        row.put("clickUrl", r.base + "/files/" + o.getString("clickUrl"));
                    }
                    rows.add(row);
                });
        JSONObject b = new JSONObject(true);
        b.put("flag", version.equals(r.str("versionCode")) ? "1" : "0");
        b.put("version", version);
        b.put("row", rows);
        return b;
    }

    // ---- log in ----

    /** 9001 log in: certNo and password in; opens a session and returns what LoginActivity keeps. */
    private JSONObject login(Req r) {
        String certNo = r.need("certNo", "证件号码");
        String password = r.need("password", "密码");
        JSONObject m = store.member(certNo);
        if (m == null) {
            throw new Fail(NO_MEMBER, "该证件号码未注册,请先注册");
        }
        if (!password.equals(m.getString("password"))) {
            throw new Fail(BAD_PASSWORD, "证件号码或密码错误");
        }
        return loggedIn(m);
    }

    /** Opens a session for the member and returns what LoginActivity and FaceCheckActivity keep. */
    private JSONObject loggedIn(JSONObject m) {
        JSONObject b = copy(m, "certNo", "custName", "phone", "email", "centerCode", "userLevel", "smFlag");
        b.putAll(copy(m.getJSONObject("account"), "custAcct", "acctStatus", "bal", "bankCode", "compAcct", "compName",
                "lastYearAvgAmt", "monthPayAmt", "openDate"));
        b.put("weakpw", m.getString("password").matches(STRONG_PASSWORD) ? "1" : "0");
        b.put("sessionId", store.openSession(m.getString("certNo")));
        return b;
    }

    // ---- face log-in ----

    /**
     * 9002s face log-in, step 1: certNo, custName, returnUrl in; a new bizNo and the url of the verification
     * provider's page (the stand-in at /face, which hands back returnUrl with the bizNo and the result).
     */
    private JSONObject faceVerify(Req r) {
        String certNo = r.need("certNo", "身份证号码");
        String custName = r.need("custName", "姓名");
        String returnUrl = r.need("returnUrl", "返回地址");
        JSONObject m = store.member(certNo);
        if (m == null) {
            throw new Fail(NO_MEMBER, "该证件号码未注册,请先注册");
        }
        if (!custName.equals(m.getString("custName"))) {
            throw new Fail(BAD_FIELD, "姓名与身份证号码不符");
        }
        String bizNo = java.util.UUID.randomUUID().toString().replace("-", "");
        faceBizNos.put(bizNo, m.getString("certNo"));
        JSONObject b = new JSONObject(true);
        b.put("bizNo", bizNo);
        b.put("url", r.base + "/face?bizNo=" + bizNo + "&returnUrl="
                + java.net.URLEncoder.encode(returnUrl, java.nio.charset.StandardCharsets.UTF_8));
        return b;
    }

    /**
     * 9001s face log-in, step 2: certNo, bizNo and returnData (the callback URI the provider handed back) in;
     * a passed verification of that bizNo for that member logs in as 9001 does.
     */
    private JSONObject faceLogin(Req r) {
        String bizNo = r.need("bizNo", "认证编号");
        String returnData = r.need("returnData", "认证结果");
        String certNo = faceBizNos.get(bizNo);
        if (certNo == null || !certNo.equalsIgnoreCase(r.str("certNo"))) {
            throw new Fail(NO_RECORD, "认证信息不存在,请重新认证");
        }
        List<String> params = java.util.Arrays.asList(returnData.substring(returnData.indexOf('?') + 1).split("&"));
        if (!params.contains("bizNo=" + bizNo) || !params.contains("passed=T")) {
            throw new Fail(BAD_FIELD, "刷脸认证未通过");
        }
        faceBizNos.remove(bizNo);
        return loggedIn(store.member(certNo));
    }

    /** The session member's fund account; a custAcct given in the request must be that account. */
    private JSONObject account(Req r, JSONObject m) {
        JSONObject a = m.getJSONObject("account");
        String custAcct = r.str("custAcct");
        if (!custAcct.isEmpty() && !custAcct.equals(a.getString("custAcct"))) {
            throw new Fail(NO_RECORD, "查无此账户信息");
        }
        return a;
    }

    /** 5003 link card: bankCode and custAcct in; the member's bank card (linkCard "" when none is bound). */
    private JSONObject linkCard(Req r) {
        JSONObject m = r.member();
        JSONObject a = account(r, m);
        JSONObject b = copy(m.getJSONObject("link"), "linkCard", "linkCardName", "linkCertNo", "linkMobile", "bankName", "bankCode");
        b.put("custAcct", a.getString("custAcct"));
        return b;
    }

    /** 5001 fund account information: custAcct, page, rows in; custAcctInf (the member's accounts) and totalNum. */
    private JSONObject accountInfo(Req r) {
        JSONObject m = r.member();
        List<Object> accounts = List.of(account(r, m));
        JSONObject b = new JSONObject(true);
        b.put("totalNum", String.valueOf(accounts.size()));
        b.put("custAcctInf", page(accounts, r.num("page", 1), r.num("rows", 10)));
        return b;
    }

    /**
     * 9010 new messages: receiveId (the session member's certNo), page, rows in; the member's unread messages,
     * newest first, and totalNum. A message delivered here is read from the member's next 9010 on (9011 lists it):
     * the message centre asks 9010 and then 9011, and shows what 9010 gave as new.
     */
    private JSONObject newMessages(Req r) {
        String certNo = r.member().getString("certNo");
        if (!certNo.equalsIgnoreCase(r.str("receiveId"))) {
            throw new Fail(BAD_FIELD, "接收人与登录用户不符");
        }
        List<JSONObject> mine = store.list("messages").stream().map(o -> (JSONObject) o)
                .filter(o -> certNo.equals(o.getString("receiveId"))).collect(Collectors.toList());
        mine.stream().filter(o -> o.getBooleanValue("delivered")).forEach(o -> o.put("unread", false));
        List<JSONObject> unread = mine.stream().filter(o -> o.getBooleanValue("unread"))
                .sorted(Comparator.comparing((JSONObject o) -> o.getString("inputTime")).reversed())
                .collect(Collectors.toList());
        JSONArray info = new JSONArray();
        for (Object o : page(unread, r.num("page", 1), r.num("rows", 10))) {
            info.add(copy((JSONObject) o, "id", "infoType", "infoTitle", "content", "chanCode", "subSystem", "receiveId", "inputTime"));
            ((JSONObject) o).put("delivered", true);
        }
        JSONObject b = new JSONObject(true);
        b.put("totalNum", String.valueOf(unread.size()));
        b.put("info", info);
        return b;
    }
}
