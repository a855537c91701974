/*
 * Assembles request header and body maps for the backend from values held in the application's
 * preferences and dictionary tables, and exposes two dictionary name lists. buildHeader supplies a
 * map of the shape JsonUtil's builders copy into the request's HEAD node. Its TrsTell and
 * SessionId come from the stored certNo and sessionId. DialogUtil's logout and cancel dialogs set
 * sessionId to an empty string, so headers built after either dialog carry an empty SessionId.
 */
package com.zentadex.xmgjj.utils;

import com.zentadex.xmgjj.personal.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * API请求参数管理类
 * 
 */
public class ApiParams {

    /**
     * Computed once when the class loads; buildHeader generates a fresh nonce, timestamp and
     * signature on each call.
     */
    public static final String nonce = RandomUtils.randomString(10);
    public static final String timestamp = String.valueOf(new Date().getTime());
    public static final String signature = SignUtil.sign(nonce, timestamp);
    /**
     * Page size for paged queries. pageCount copies this value once, when the class initializes,
     * so it starts at 10 and does not follow later assignments to pageSize.
     */
    public static int pageSize = 10;
    public static int pageCount = pageSize;

    /**
     * Builds a new map on each call. TrsDate, TrsTime, Nonce, Timestamp and Signature are produced
     * on every call.
     */
    public static final HashMap<String, String> buildHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("ChanCode", "APP");
        header.put("TrsCent", "01");
        header.put("TrsTell", MyApplication.getPrefs().getString("certNo"));
        header.put("TrsAppType", "1");
        header.put("TrsDate", DateUtils.getCurrentDateCompact());
        header.put("TrsTime", DateUtils.getCurrentTime());
        String headerNonce = RandomUtils.randomString(10);
        String headerTimestamp = String.valueOf(new Date().getTime());
        header.put("Nonce", headerNonce);
        header.put("Timestamp", headerTimestamp);
        header.put("Signature", SignUtil.sign(headerNonce, headerTimestamp));
        header.put("SessionId", MyApplication.getPrefs().getString("sessionId"));
        return header;
    }

    /**
     * Builds the body for closing an account. Customer fields and the linked card come from
     * preferences, and traninBankCode is looked up in the BANKCODE dictionary by the stored
     * bankName. The caller supplies only closeFlag.
     */
    public static final HashMap<String, String> buildCloseParams(String closeFlag) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custAcct", MyApplication.getPrefs().getString("custAcct"));
        params.put("custName", MyApplication.getPrefs().getString("custName"));
        params.put("custIdNo", MyApplication.getPrefs().getString("certNo"));
        params.put("acctKind", "1");
        params.put("closeFlag", closeFlag);
        params.put("traninAcct", MyApplication.getPrefs().getString("linkCard"));
        params.put("traninAcctName", MyApplication.getPrefs().getString("linkCardName"));
        params.put("traninBank", MyApplication.getPrefs().getString("bankName"));
        params.put("traninBankCode", MyApplication.getSqlUtil().getDictCode(MyApplication.getPrefs().getString("bankName"), "BANKCODE"));
        params.put("bankCode", MyApplication.getPrefs().getString("bankCode"));
        params.put("certType", "A");
        return params;
    }

    /**
     * Returns the display names of the RELATIVE dictionary entries; getCertTypes below does the
     * same for CERTTYPE.
     */
    public static ArrayList<String> getRelativeTypes() {
        ArrayList<String> types = MyApplication.getSqlUtil().getDictNames("RELATIVE");
        return types;
    }

    public static ArrayList<String> getCertTypes() {
        ArrayList<String> types = MyApplication.getSqlUtil().getDictNames("CERTTYPE");
        return types;
    }

}
