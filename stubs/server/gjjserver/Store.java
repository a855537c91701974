// Stand-in for the fund centre's server: its in-memory store, seeded from data.json beside it.
package gjjserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Members (with fund account, account details, link card and loan), the dictionary, messages, banners, branches,
 * guides, policies, notices and the current app version, as read from the data file; plus what the server makes
 * while it runs: sessions, verification codes and uploaded files. All access goes through {@link Trades#handle}
 * or {@link #upload}, which are synchronized on this store.
 */
public class Store {

    /** Idle seconds after which a session is stale (system property gjj.sessionSeconds). */
    static final long SESSION_SECONDS = Long.getLong("gjj.sessionSeconds", 1800);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    final JSONObject data;
    /** The folder served at /files/. */
    final File files;
    private final Map<String, String> sessionMember = new HashMap<>();
    private final Map<String, Long> sessionSeen = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, List<JSONObject>> uploads = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> applications = new LinkedHashMap<>();
    private int serial;

    private Store(JSONObject data, File files) {
        this.data = data;
        this.files = files;
    }

    static Store load(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return new Store(JSON.parseObject(text, Feature.OrderedField), new File(dataFile.getAbsoluteFile().getParentFile(), "files"));
    }

    JSONArray list(String key) {
        JSONArray a = data.getJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    /** The member with this ID number (an "x" check digit matches "X"), or null. */
    public JSONObject member(String certNo) {
        for (Object o : list("members")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("certNo").equalsIgnoreCase(certNo)) {
                return m;
            }
        }
        return null;
    }

    /** Opens a session for the member; an earlier session of the same member becomes stale. */
    synchronized String openSession(String certNo) {
        sessionMember.values().removeIf(certNo::equals);
        sessionSeen.keySet().retainAll(sessionMember.keySet());
        String id = UUID.randomUUID().toString().replace("-", "");
        sessionMember.put(id, certNo);
        sessionSeen.put(id, System.currentTimeMillis());
        return id;
    }

    /** The member of a live session (and keeps it alive), or null for a missing, unknown or timed-out id. */
    synchronized JSONObject sessionMember(String sessionId) {
        String certNo = sessionId == null ? null : sessionMember.get(sessionId);
        if (certNo == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - sessionSeen.get(sessionId) > SESSION_SECONDS * 1000) {
            sessionMember.remove(sessionId);
            sessionSeen.remove(sessionId);
            return null;
        }
        sessionSeen.put(sessionId, now);
        return member(certNo);
    }

    /** The dictionary as the app's 9009 reads it: one entry per code, seqno counting within its dictType. */
    JSONArray dictEntries() {
        JSONArray entries = new JSONArray();
        for (Map.Entry<String, Object> type : data.getJSONObject("dict").entrySet()) {
            int seq = 0;
            for (Object o : (JSONArray) type.getValue()) {
                JSONArray codeName = (JSONArray) o;
                JSONObject e = new JSONObject(true);
                e.put("dictType", type.getKey());
                e.put("code", codeName.getString(0));
                e.put("name", codeName.getString(1));
                e.put("seqno", String.valueOf(++seq));
                entries.add(e);
            }
        }
        return entries;
    }

    /** Makes a 6-digit verification code for the phone, keeps it for 5 minutes and "sends" it to the log. */
    synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[gjj-stub][短信] 发送至 " + phone + " 的验证码: " + code + " (5分钟内有效)");
        return code;
    }

    /** True once for the code last sent to the phone, within 5 minutes. */
    synchronized boolean checkSmsCode(String phone, String code) {
        String[] sent = smsCodes.get(phone);
        boolean ok = sent != null && sent[0].equals(code)
                && System.currentTimeMillis() - Long.parseLong(sent[1]) <= 5 * 60 * 1000;
        if (ok) {
            smsCodes.remove(phone);
        }
        return ok;
    }

    /** The code last sent to the phone (what the member would read on the phone), or null. */
    public synchronized String lastSmsCode(String phone) {
        String[] sent = smsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** The member's current password (e.g. the one a reset "sent" to the phone), or null for an unknown ID number. */
    public synchronized String password(String certNo) {
        JSONObject m = member(certNo);
        return m == null ? null : m.getString("password");
    }

    /** Keeps uploaded files under the request's uniqueNo; answers {"resCode","resMsg",...} as the upload callers read it. */
    synchronized String upload(Map<String, String> fields, Map<String, byte[]> parts) {
        JSONObject reply = new JSONObject(true);
        String uniqueNo = fields.getOrDefault("uniqueNo", "").trim();
        if (uniqueNo.isEmpty() || parts.isEmpty()) {
            reply.put("resCode", "001");
            reply.put("resMsg", uniqueNo.isEmpty() ? "业务编号不能为空" : "未收到上传文件");
            return reply.toJSONString();
        }
        List<JSONObject> kept = uploads.computeIfAbsent(uniqueNo, k -> new ArrayList<>());
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            JSONObject f = new JSONObject(true);
            f.putAll(fields);
            f.put("fileName", part.getKey());
            f.put("size", part.getValue().length);
            f.put("bytes", part.getValue());
            kept.add(f);
        }
        reply.put("resCode", "000");
        reply.put("resMsg", "上传成功");
        reply.put("uniqueNo", uniqueNo);
        reply.put("fileCount", String.valueOf(kept.size()));
        return reply.toJSONString();
    }

    /**
     * Keeps an application of a kind ("draw", "loan", "rent", ...) for the member: the given fields plus a new
     * serialNo, the member's certNo and the inputTime (yyyyMMddHHmmss); returns it.
     */
    public synchronized JSONObject apply(String kind, JSONObject member, JSONObject fields) {
        JSONObject a = new JSONObject(true);
        a.putAll(fields);
        a.put("serialNo", String.format("%s%08d", LocalDate.now().format(DAY), ++serial));
        a.put("certNo", member.getString("certNo"));
        a.put("inputTime", java.time.LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        applications.computeIfAbsent(kind, k -> new ArrayList<>()).add(a);
        return a;
    }

    /** The member's applications of a kind, oldest first. */
    public synchronized List<JSONObject> applications(String kind, JSONObject member) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject a : applications.getOrDefault(kind, new ArrayList<>())) {
            if (a.getString("certNo").equals(member.getString("certNo"))) {
                mine.add(a);
            }
        }
        return mine;
    }

    /** The files uploaded so far under uniqueNo (fields of the upload, fileName, size, bytes). */
    public synchronized List<JSONObject> uploads(String uniqueNo) {
        return uploads.getOrDefault(uniqueNo, new ArrayList<>());
    }

    /**
     * The repayment plan of a loan from its terms (loanPrincipal, rate % a year, loanLimit months, beginDate,
     * payType 1 = equal instalments, 2 = equal principal): payNum, payDate, mthPayAmt, mthPayPincipal,
     * mthPayInterest, resPincipal for each month.
     */
    static JSONArray repayPlan(JSONObject loan) {
        BigDecimal rest = loan.getBigDecimal("loanPrincipal");
        BigDecimal r = loan.getBigDecimal("rate").divide(BigDecimal.valueOf(1200), 12, RoundingMode.HALF_UP);
        int n = loan.getIntValue("loanLimit");
        LocalDate begin = LocalDate.parse(loan.getString("beginDate"), DAY);
        BigDecimal flat = rest.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
        BigDecimal annuity = rest.multiply(r).multiply(r.add(BigDecimal.ONE).pow(n))
                .divide(r.add(BigDecimal.ONE).pow(n).subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
        JSONArray plan = new JSONArray();
        for (int i = 1; i <= n; i++) {
            BigDecimal interest = rest.multiply(r).setScale(2, RoundingMode.HALF_UP);
            BigDecimal principal = i == n ? rest
                    : "2".equals(loan.getString("payType")) ? flat : annuity.subtract(interest);
            rest = rest.subtract(principal);
            JSONObject row = new JSONObject(true);
            row.put("payNum", String.valueOf(i));
            row.put("payDate", begin.plusMonths(i).format(DAY));
            row.put("mthPayAmt", principal.add(interest).toPlainString());
            row.put("mthPayPincipal", principal.toPlainString());
            row.put("mthPayInterest", interest.toPlainString());
            row.put("resPincipal", rest.toPlainString());
            plan.add(row);
        }
        return plan;
    }
}
