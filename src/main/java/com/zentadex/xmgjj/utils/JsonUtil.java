/*
 * Converts between string maps and the backend's JSON envelope
 * {"ROOT":{"HEAD":{...},"BODY":{...}}}. Each build method copies the head map into HEAD and copies
 * the body map into BODY, leaving BODY as {} when that map is null. It then adds any list arrays
 * to BODY and returns the envelope as a string. extractHead and extractBody take a response apart
 * again, and checkResult combines them to read the outcome. JSON errors are printed and swallowed,
 * so callers get partial JSON or a fallback string instead of an exception.
 */
package com.zentadex.xmgjj.utils;

import android.util.Log;

import com.zentadex.xmgjj.entity.Acceptance;
import com.zentadex.xmgjj.entity.LowIncome;
import com.zentadex.xmgjj.neishen.FamilyMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 提取返回数据中BODY内容
     */
    public static String extractBody(String info) {
        // ROOT is read as text and parsed again, so a response without ROOT yields "", which fails
        // to parse. The exception is caught and "" is returned. A missing BODY also gives "",
        // while a null response returns the text 传入数据为空 instead of JSON.
        String result = "";
        try {
            if (info != null) {
                JSONObject jsonRoot = new JSONObject(info);
                JSONObject jsonBack = new JSONObject(jsonRoot.optString("ROOT"));
                JSONObject jsonBody = jsonBack.optJSONObject("BODY");
                result = jsonBody != null ? jsonBody.toString() : "";
            } else {
                result = "传入数据为空";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 构造请求数据
     */
    public static String buildRequest(Map<String, String> headValue, Map<String, String> bodyValue) {
        JSONObject jsonHead = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonRoot = new JSONObject();
        JSONObject jsonReturn = new JSONObject();

        // 构造头部HEAD内容
        for (Iterator<Map.Entry<String, String>> iterator = headValue.entrySet().iterator(); iterator.hasNext(); ) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iterator.next();
            try {
                // Each head value is cast to String. An entry that fails is printed and skipped
                // while the other entries are still copied.
                jsonHead.put(entry.getKey().toString(), (String) entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null body map leaves BODY as an empty object, so the result is still a complete
        // envelope.
        if (bodyValue != null) {
            // 构造主体内容
            for (@SuppressWarnings("rawtypes") Iterator iterator = bodyValue.entrySet().iterator(); iterator.hasNext(); ) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry) iterator.next();
                try {
                    jsonBody.put(entry.getKey().toString(), (String) entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 构造根节点
        try {
            jsonRoot.put("HEAD", jsonHead);
            jsonRoot.put("BODY", jsonBody);
            jsonReturn.put("ROOT", jsonRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, head {ChanCode: APP} with a null body gives
        // {"ROOT":{"HEAD":{"ChanCode":"APP"},"BODY":{}}}.
        return jsonReturn.toString();
    }

    /**
     * Body values are stored as given, not cast to String. The entry whose key equals str must
     * hold a HashMap. Its entries are copied into one JSON object and that key becomes a
     * one-element array, so {items: {a: 1}} with str "items" ends as "items":[{"a":1}].
     */
    public static String buildRequestWithList(HashMap<String, String> headValue,
                                              HashMap<String, Object> bodyValue, String str) {
        JSONObject jsonHead = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonRoot = new JSONObject();
        JSONObject jsonReturn = new JSONObject();
        JSONObject jsonMap = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        for (Iterator<Map.Entry<String, String>> iterator = headValue.entrySet().iterator(); iterator.hasNext(); ) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iterator.next();
            try {
                jsonHead.put(entry.getKey().toString(), (String) entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 任一字段构造失败时不再生成根节点
        try {
            if (bodyValue != null) {
                for (@SuppressWarnings("rawtypes") Iterator iterator = bodyValue.entrySet().iterator(); iterator
                        .hasNext(); ) {
                    @SuppressWarnings("rawtypes")
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Puts the raw value first; for the key matching str it is overwritten below
                    // once the nested map has been converted.
                    jsonBody.put(entry.getKey().toString(), entry.getValue());

                    // A null str, or no key equal to it, leaves every body value as put above.
                    if (str != null && entry.getKey().toString().equals(str)) {
                        HashMap<String, Object> map = (HashMap<String, Object>) bodyValue.get(str);
                        Log.i("TAG", "list entry " + str);
                        // When the matched value is null, no array is built for that key.
                        if (map != null) {
                            for (@SuppressWarnings("rawtypes") Iterator iterator2 = map.entrySet().iterator(); iterator2
                                    .hasNext(); ) {
                                @SuppressWarnings("rawtypes")
                                Map.Entry entry2 = (Map.Entry) iterator2.next();
                                jsonMap.put(entry2.getKey().toString(), entry2.getValue());
                            }

                            Log.i("TAG", "list entry " + str + " built");
                            jsonArray.put(jsonMap);
                            jsonBody.put(entry.getKey().toString(), jsonArray);
                        }
                    }
                }
            }

            jsonRoot.put("HEAD", jsonHead);
            jsonRoot.put("BODY", jsonBody);
            jsonReturn.put("ROOT", jsonRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonReturn.toString();
    }

    public static String buildRequestWithFamily(HashMap<String, String> headValue,
                                                HashMap<String, String> bodyValue, ArrayList<LowIncome.FamilyMemberBean> familyMems) {
        JSONObject jsonHead = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonRoot = new JSONObject();
        JSONObject jsonReturn = new JSONObject();

        // 构造头部HEAD内容
        for (Iterator<Map.Entry<String, String>> iterator = headValue.entrySet().iterator(); iterator.hasNext(); ) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iterator.next();
            try {
                jsonHead.put(entry.getKey().toString(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (bodyValue != null) {
            // 构造主体内容
            for (@SuppressWarnings("rawtypes") Iterator iterator = bodyValue.entrySet().iterator(); iterator.hasNext(); ) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry) iterator.next();
                try {
                    jsonBody.put(entry.getKey().toString(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 构造familyMember
        try {
            // If a JSON error happens inside this loop, familyMember is left out of BODY, but the
            // next block still builds the envelope.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < familyMems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("memberIdNo", familyMems.get(i).getMemberIdNo());
                jsonObject.put("memberName", familyMems.get(i).getMemberName());
                jsonObject.put("personRelation", familyMems.get(i).getPersonRelation());
                jsonObject.put("custAcct", familyMems.get(i).getCustAcct());
                jsonObject.put("telphone", familyMems.get(i).getTelphone());
                jsonObject.put("housePhone", familyMems.get(i).getHousePhone());
                jsonObject.put("compName", familyMems.get(i).getCompName());
                // Thousands separators are removed from the income, so "12,500.00" is sent as
                // "12500.00". buildRequestWithDocs sends the income unchanged.
                jsonObject.put("memberIncome", familyMems.get(i).getMemberIncome().replace(",", ""));

                // Putting at index i has the same effect as appending here, because i counts up
                // from 0 without gaps.
                jsonArray.put(i, jsonObject);
            }

            jsonBody.put("familyMember", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 构造根节点
        try {
            jsonRoot.put("HEAD", jsonHead);
            jsonRoot.put("BODY", jsonBody);
            jsonReturn.put("ROOT", jsonRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonReturn.toString();
    }

    /**
     * Merges both lists into BODY.loanPersonInfo with the same five fields per person.
     * loanPersonInfo entries fill indexes 0 to n-1 and nLoanInfo entries are appended after them,
     * so two plus one persons give indexes 0, 1 and 2.
     */
    public static String buildLoanRequest(HashMap<String, String> headValue,
                                          HashMap<String, String> bodyValue, ArrayList<Acceptance.LoanPersonInfoBean> loanPersonInfo,
                                          ArrayList<Acceptance.LoanPersonInfoBean> nLoanInfo) {
        JSONObject jsonHead = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonRoot = new JSONObject();
        JSONObject jsonReturn = new JSONObject();

        // 构造头部HEAD内容
        for (Iterator<Map.Entry<String, String>> iterator = headValue.entrySet().iterator(); iterator.hasNext(); ) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iterator.next();
            try {
                jsonHead.put(entry.getKey().toString(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (bodyValue != null) {
            // 构造主体内容
            for (@SuppressWarnings("rawtypes") Iterator iterator = bodyValue.entrySet().iterator(); iterator.hasNext(); ) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry) iterator.next();
                try {
                    jsonBody.put(entry.getKey().toString(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 构造loanPersonInfo
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < loanPersonInfo.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("idNo", loanPersonInfo.get(i).getIdNo());
                jsonObject.put("custName", loanPersonInfo.get(i).getCustName());
                jsonObject.put("isCqr", loanPersonInfo.get(i).getIsCqr());
                jsonObject.put("isEd", loanPersonInfo.get(i).getIsEd());
                jsonObject.put("custType", loanPersonInfo.get(i).getCustType());

                jsonArray.put(i, jsonObject);
            }

            for (int i = 0; i < nLoanInfo.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("idNo", nLoanInfo.get(i).getIdNo());
                jsonObject.put("custName", nLoanInfo.get(i).getCustName());
                jsonObject.put("isCqr", nLoanInfo.get(i).getIsCqr());
                jsonObject.put("isEd", nLoanInfo.get(i).getIsEd());
                jsonObject.put("custType", nLoanInfo.get(i).getCustType());

                jsonArray.put(jsonObject);
            }

            jsonBody.put("loanPersonInfo", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 构造根节点
        try {
            jsonRoot.put("HEAD", jsonHead);
            jsonRoot.put("BODY", jsonBody);
            jsonReturn.put("ROOT", jsonRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonReturn.toString();
    }

    /**
     * Adds BODY.familyMember as buildRequestWithFamily does, without removing commas from the
     * income. It also adds BODY.selectDoc with each code wrapped in an object, so codes
     * ["A1","B2"] become [{"docCode":"A1"},{"docCode":"B2"}].
     */
    public static String buildRequestWithDocs(HashMap<String, String> headValue,
                                              HashMap<String, String> bodyValue, ArrayList<FamilyMember> familyMems, List<String> docCodes) {
        JSONObject jsonHead = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonRoot = new JSONObject();
        JSONObject jsonReturn = new JSONObject();

        // 构造头部HEAD内容
        for (Iterator<Map.Entry<String, String>> iterator = headValue.entrySet().iterator(); iterator.hasNext(); ) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iterator.next();
            try {
                jsonHead.put(entry.getKey().toString(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (bodyValue != null) {
            // 构造主体内容
            for (@SuppressWarnings("rawtypes") Iterator iterator = bodyValue.entrySet().iterator(); iterator.hasNext(); ) {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry) iterator.next();
                try {
                    jsonBody.put(entry.getKey().toString(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 构造familyMember
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < familyMems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("memberIdNo", familyMems.get(i).getMemberIdNo());
                jsonObject.put("memberName", familyMems.get(i).getMemberName());
                jsonObject.put("personRelation", familyMems.get(i).getPersonRelation());
                jsonObject.put("custAcct", familyMems.get(i).getCustAcct());
                jsonObject.put("telphone", familyMems.get(i).getTelphone());
                jsonObject.put("housePhone", familyMems.get(i).getHousePhone());
                jsonObject.put("compName", familyMems.get(i).getCompName());
                jsonObject.put("memberIncome", familyMems.get(i).getMemberIncome());

                jsonArray.put(jsonObject);
            }

            // familyMember is put before selectDoc is built, so an error while building selectDoc
            // still leaves familyMember in BODY.
            jsonBody.put("familyMember", jsonArray);

            JSONArray jsonArray2 = new JSONArray();
            for (int i = 0; i < docCodes.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("docCode", docCodes.get(i));

                jsonArray2.put(jsonObject);
            }
            jsonBody.put("selectDoc", jsonArray2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 构造根节点
        try {
            jsonRoot.put("HEAD", jsonHead);
            jsonRoot.put("BODY", jsonBody);
            jsonReturn.put("ROOT", jsonRoot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonReturn.toString();
    }

    /**
     * 提取返回数据中HEAD内容
     */
    public static String extractHead(String info) {
        // Reads the HEAD node with the same fallbacks as extractBody: "" for a missing ROOT or
        // HEAD, and 传入数据为空 for null input.
        String result = "";
        try {
            if (info != null) {
                JSONObject jsonRoot = new JSONObject(info);
                JSONObject jsonBack = new JSONObject(jsonRoot.optString("ROOT"));
                JSONObject jsonBody = jsonBack.optJSONObject("HEAD");
                result = jsonBody != null ? jsonBody.toString() : "";
            } else {
                result = "传入数据为空";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns BODY.checkFlag when HEAD.ResCode is exactly "000", otherwise HEAD.ResMsg; a missing
     * field gives "". Both parts are parsed before the code is checked. A response without BODY,
     * or a null response (where extractHead returns 传入数据为空), therefore yields the default 数据有误.
     */
    public static String checkResult(String info) {
        String result  = "数据有误";
        String head = extractHead(info);
        String body = extractBody(info);
        try {
            JSONObject jsonHead = new JSONObject(head);
            JSONObject jsonBody = new JSONObject(body);
            if (jsonHead.optString("ResCode").equals("000")) {
                result = jsonBody.optString("checkFlag");
            }else{
                result = jsonHead.optString("ResMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
