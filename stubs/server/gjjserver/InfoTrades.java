// Stand-in for the fund centre's server: the transaction codes for convenience services, messages and notices, about us.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Branches (9014), service guides (9015 kinds, 9016 documents), policies (9017), public notices (9028) and the
 * member's message list (9011). The documents' pages are served at /info/{guides|policies|notices}/{index}.
 */
final class InfoTrades {

    private InfoTrades() {
    }

    static void register(Trades t) {
        Store s = t.store();
        t.put("9014", r -> branches(s, r));
        t.put("9015", r -> guideKinds(s, r));
        t.put("9016", r -> {
            String busType = r.need("busType", "业务类别"), busKind = r.need("busKind", "业务种类");
            return documents(s, r, "guides", o -> busType.equals(o.getString("busType")) && busKind.equals(o.getString("busKind")));
        });
        t.put("9017", r -> {
            String type = r.need("type", "文件类别");
            return documents(s, r, "policies", o -> type.equals(o.getString("type")));
        });
        t.put("9028", r -> {
            String type = r.need("type", "公示类别");
            return documents(s, r, "notices", o -> type.equals(o.getString("type")));
        });
        t.put("9011", r -> messages(s, r));
    }

    /** 9014 branches: bankCode, busType (01 deposit/withdrawal, 02 repayment, 03 loans), page, rows in. */
    private static JSONObject branches(Store s, Trades.Req r) {
        String bankCode = r.need("bankCode", "银行");
        String busType = r.need("busType", "业务类型");
        List<Object> found = s.list("branches").stream().map(o -> (JSONObject) o)
                .filter(o -> bankCode.equals(o.getString("bankCode")) && o.getJSONArray("busTypes").contains(busType))
                .map(o -> (Object) Trades.copy(o, "bankOrgName", "linkTel", "orgAddr", "bankName", "bankCode"))
                .collect(Collectors.toList());
        if (found.isEmpty()) {
            throw new Trades.Fail(Trades.NO_RECORD, "未查询到相关网点信息");
        }
        int page = r.num("page", 1), rows = r.num("rows", 20);
        int pages = (found.size() + rows - 1) / rows;
        JSONObject b = new JSONObject(true);
        b.put("isLast", page >= pages ? "1" : "0");
        b.put("totalNum", String.valueOf(found.size()));
        b.put("totalPage", String.valueOf(pages));
        b.put("row", Trades.page(found, page, rows));
        return b;
    }

    /** 9015 business kinds of a category: busType ("0"-"3") in; one row per kind, by rank. */
    private static JSONObject guideKinds(Store s, Trades.Req r) {
        String busType = r.need("busType", "业务类别");
        JSONArray rows = new JSONArray();
        s.list("guides").stream().map(o -> (JSONObject) o).filter(o -> busType.equals(o.getString("busType")))
                .sorted(Comparator.comparingInt(o -> o.getIntValue("rank")))
                .forEach(o -> rows.add(Trades.copy(o, "operDate", "rank", "name", "busKind")));
        return rows(rows);
    }

    /** The documents of a list that match, by rank, each with the address of its page on this server. */
    private static JSONObject documents(Store s, Trades.Req r, String key, Predicate<JSONObject> match) {
        JSONArray all = s.list(key), rows = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (match.test(o)) {
                JSONObject row = Trades.copy(o, "operDate", "rank", "name");
                row.put("name", o.getString(o.containsKey("name") ? "name" : "title"));
                row.put("url", r.base + "/info/" + key + "/" + i);
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("rank")));
        return rows(rows);
    }

    private static JSONObject rows(JSONArray rows) {
        if (rows.isEmpty()) {
            throw new Trades.Fail(Trades.NO_RECORD, "未查询到相关信息");
        }
        JSONObject b = new JSONObject(true);
        b.put("totalNum", String.valueOf(rows.size()));
        b.put("row", rows);
        return b;
    }

    /** 9011 the member's messages already read (the unread ones come by 9010), newest first: page, rows in. */
    private static JSONObject messages(Store s, Trades.Req r) {
        String certNo = r.member().getString("certNo");
        List<Object> read = s.list("messages").stream().map(o -> (JSONObject) o)
                .filter(o -> certNo.equals(o.getString("receiveId")) && !o.getBooleanValue("unread"))
                .sorted(Comparator.comparing((JSONObject o) -> o.getString("inputTime")).reversed())
                .map(o -> (Object) Trades.copy(o, "id", "infoType", "infoTitle", "content", "chanCode", "subSystem", "receiveId", "inputTime"))
                .collect(Collectors.toList());
        JSONObject b = new JSONObject(true);
        b.put("totalNum", String.valueOf(read.size()));
        b.put("info", Trades.page(read, r.num("page", 1), r.num("rows", 15)));
        return b;
    }

    /** The HTML page of a guide, policy or notice ("guides/2"), or null when there is none. */
    static String page(Store s, String path) {
        String[] p = path.split("/");
        if (p.length != 2 || !List.of("guides", "policies", "notices").contains(p[0]) || !p[1].matches("\\d{1,4}")) {
            return null;
        }
        JSONArray all = s.list(p[0]);
        int i = Integer.parseInt(p[1]);
        if (i >= all.size()) {
            return null;
        }
        JSONObject o = all.getJSONObject(i);
        String title = o.getString(o.containsKey("name") ? "name" : "title");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><p>" + esc(o.getString("operDate")) + "</p><p>" + esc(o.getString("content")) + "</p></body></html>";
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
