// Stand-in for the fund centre's server: the transaction codes for the sample images of a material and deleting an uploaded one.
package gjjserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * The materials that a withdrawal attaches are uploaded to /upload under the application's uniqueNo
 * (kept by {@link Store#upload}); 9027 deletes one of them again, 9026 lists the sample images of a material type
 * (served from files/ at /files/).
 */
final class MaterialTrades {

    private MaterialTrades() {
    }

    static void register(Trades t) {
        t.put("9026", r -> samples(t, r));
        t.put("9027", r -> deleteUpload(t, r));
    }

    /** 9026 sample images: imgTypeNo (the material's fileType) in; files[].filePath, the URLs of its samples. */
    private static JSONObject samples(Trades t, Trades.Req r) {
        JSONArray names = t.store().data.getJSONObject("sampleImages").getJSONArray(r.need("imgTypeNo", "材料类型"));
        if (names == null || names.isEmpty()) {
            throw new Trades.Fail(Trades.NO_RECORD, "该材料暂无样图");
        }
        JSONArray files = new JSONArray();
        for (Object name : names) {
            JSONObject f = new JSONObject(true);
            f.put("filePath", r.base + "/files/" + name);
            files.add(f);
        }
        JSONObject b = new JSONObject(true);
        b.put("files", files);
        return b;
    }

    /** 9027 delete an uploaded file: uniqueNo, fileType and fileName (as uploaded) in, for the session's member. */
    private static JSONObject deleteUpload(Trades t, Trades.Req r) {
        r.member();
        String uniqueNo = r.need("uniqueNo", "材料编号");
        String fileType = r.need("fileType", "材料类型");
        String fileName = r.need("fileName", "文件名");
        List<JSONObject> kept = t.store().uploads(uniqueNo);
        if (!kept.removeIf(f -> fileType.equals(f.getString("fileType")) && fileName.equals(f.getString("fileName")))) {
            throw new Trades.Fail(Trades.NO_RECORD, "该文件不存在或已删除");
        }
        JSONObject b = new JSONObject(true);
        b.put("fileCount", String.valueOf(kept.size()));
        return b;
    }
}
