/*
 * Turns server JSON into app entities and pulls the header and body out of response messages. A
 * response string holds a ROOT value that is itself JSON with HEAD and BODY objects. extractHead
 * and extractBody unwrap these, and getResCode and getResMsg read header fields from the unwrapped
 * header. The parse methods copy each named key into the matching setter with optString, so a
 * missing key becomes an empty string rather than an error. parseHouseInfoList walks nested arrays
 * and returns property and contract records together in one EntityMarker list.
 */
package com.zentadex.xmgjj.utils;

import android.util.Log;

import com.zentadex.xmgjj.entity.EntityMarker;
import com.zentadex.xmgjj.entity.HouseContractInfo;
import com.zentadex.xmgjj.entity.HousePropertyInfo;
import com.zentadex.xmgjj.entity.LandTransferPeriod;
import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.entity.LoanInfoDetail;
import com.zentadex.xmgjj.entity.LoanRegularInfo;
import com.zentadex.xmgjj.entity.Mortgage;
import com.zentadex.xmgjj.entity.MortgageContract;
import com.zentadex.xmgjj.entity.Owner;
import com.zentadex.xmgjj.entity.UserMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Copies fifteen fields one to one. A null argument makes the first optString throw a
	 * NullPointerException, which the catch swallows, so the caller gets an entity with no fields
	 * set instead of an exception.
	 */
	public static LoanInfoDetail parseLoanInfoDetail(
			JSONObject loanInfoDetailJO) {
		LoanInfoDetail loanInfoDetail = new LoanInfoDetail();
		try {
			loanInfoDetail.setAcctType(loanInfoDetailJO.optString("acctType"));// acctType
			loanInfoDetail.setAcctTypeName(loanInfoDetailJO.optString("acctTypeName"));// acctTypeName
			loanInfoDetail.setBankCode(loanInfoDetailJO.optString("bankCode"));// bankCode
			loanInfoDetail.setBankName(loanInfoDetailJO.optString("bankName"));// bankName
			loanInfoDetail.setLoanAcct(loanInfoDetailJO.optString("loanAcct"));// loanAcct
			loanInfoDetail.setBankAcctDate(loanInfoDetailJO.optString("bankAcctDate"));// bankAcctDate
			loanInfoDetail.setBankSerno(loanInfoDetailJO.optString("bankSerno"));// bankSerno
			loanInfoDetail.setBankSumyCode(loanInfoDetailJO.optString("bankSumyCode"));// bankSumyCode
			loanInfoDetail.setBankSumy(loanInfoDetailJO.optString("bankSumy"));// bankSumy
			loanInfoDetail.setDebitAmt(loanInfoDetailJO.optString("debitAmt"));// debitAmt
			loanInfoDetail.setCreditAmt(loanInfoDetailJO.optString("creditAmt"));// creditAmt
			loanInfoDetail.setLoanBal(loanInfoDetailJO.optString("loanBal"));// loanBal
			loanInfoDetail.setCompAcct(loanInfoDetailJO.optString("compAcct"));// compAcct
			loanInfoDetail.setCenterSumy(loanInfoDetailJO.optString("centerSumy"));// centerSumy
			loanInfoDetail.setAmount(loanInfoDetailJO.optString("amount"));// amount
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loanInfoDetail;
	}

	/**
	 * The keys land in numbered fields text1 to text34 in the order below, and that order alone
	 * ties each number to its key; reordering or inserting a line shifts every later field. As in
	 * parseLoanInfoDetail, a null object yields an empty entity through the catch.
	 */
	public static LoanGjjInfo parseLoanGjjInfo(JSONObject loanGjjInfoJO) {
		LoanGjjInfo loanGjjInfo = new LoanGjjInfo();
		try {
			loanGjjInfo.setText1(loanGjjInfoJO.optString("loanAcct"));// loanAcct
			loanGjjInfo.setText2(loanGjjInfoJO.optString("loanLimit"));// loanLimit
			loanGjjInfo.setText3(loanGjjInfoJO.optString("endDate"));// endDate
			loanGjjInfo.setText4(loanGjjInfoJO.optString("needAmt"));// needAmt
			loanGjjInfo.setText5(loanGjjInfoJO.optString("beginDate"));// beginDate
			loanGjjInfo.setText6(loanGjjInfoJO.optString("houseAddr"));// houseAddr
			loanGjjInfo.setText7(loanGjjInfoJO.optString("busiPubFlag"));// busiPubFlag
			loanGjjInfo.setText8(loanGjjInfoJO.optString("loanBal"));// loanBal
			loanGjjInfo.setText9(loanGjjInfoJO.optString("sdnxFlagName"));// sdnxFlagName
			loanGjjInfo.setText10(loanGjjInfoJO.optString("loanPrincipal"));// loanPrincipal
			loanGjjInfo.setText11(loanGjjInfoJO.optString("rate"));// rate
			loanGjjInfo.setText12(loanGjjInfoJO.optString("busiAmt"));// busiAmt
			loanGjjInfo.setText13(loanGjjInfoJO.optString("sdnxFlag"));// sdnxFlag
			loanGjjInfo.setText14(loanGjjInfoJO.optString("groupAmt"));// groupAmt
			loanGjjInfo.setText15(loanGjjInfoJO.optString("dueDate"));// dueDate
			loanGjjInfo.setText16(loanGjjInfoJO.optString("payTypeName"));// payTypeName
			loanGjjInfo.setText17(loanGjjInfoJO.optString("idNo"));// idNo
			loanGjjInfo.setText18(loanGjjInfoJO.optString("paidTerm"));// paidTerm
			loanGjjInfo.setText19(loanGjjInfoJO.optString("bankName"));// bankName
			loanGjjInfo.setText20(loanGjjInfoJO.optString("curtTerm"));// curtTerm
			loanGjjInfo.setText21(loanGjjInfoJO.optString("paidPrincipal"));// paidPrincipal
			loanGjjInfo.setText22(loanGjjInfoJO.optString("bankCode"));// bankCode
			loanGjjInfo.setText23(loanGjjInfoJO.optString("mainBorrower"));// mainBorrower
			loanGjjInfo.setText24(loanGjjInfoJO.optString("mainBorrowerMate"));// mainBorrowerMate
			loanGjjInfo.setText25(loanGjjInfoJO.optString("thirdBorrower"));// thirdBorrower
			loanGjjInfo.setText26(loanGjjInfoJO.optString("thirdBorrowerMate"));// thirdBorrowerMate
			loanGjjInfo.setText27(loanGjjInfoJO.optString("loanStatusName"));// loanStatusName
			loanGjjInfo.setText28(loanGjjInfoJO.optString("busiPubFlagName"));// busiPubFlagName
			loanGjjInfo.setText29(loanGjjInfoJO.optString("paidInterest"));// paidInterest
			loanGjjInfo.setText30(loanGjjInfoJO.optString("loanStatus"));// loanStatus
			loanGjjInfo.setText31(loanGjjInfoJO.optString("payType"));// payType
			loanGjjInfo.setText32(loanGjjInfoJO.optString("loanCode"));// loanCode
			loanGjjInfo.setText33(loanGjjInfoJO.optString("branchCode"));// branchCode
			loanGjjInfo.setText34(loanGjjInfoJO.optString("branchName"));// branchName
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loanGjjInfo;
	}

	/**
	 * Unlike the two methods above, null is checked up front and returns an empty entity without
	 * passing through the catch.
	 */
	public static LoanRegularInfo parseLoanRegularInfo(
			JSONObject loanRegularInfoJO) {
		LoanRegularInfo loanRegularInfo = new LoanRegularInfo();
		try {
			if (loanRegularInfoJO != null) {
				loanRegularInfo.setLoanCode(loanRegularInfoJO.optString("loanCode"));
				loanRegularInfo.setBankCode(loanRegularInfoJO.optString("bankCode"));
				loanRegularInfo.setBankName(loanRegularInfoJO.optString("bankName"));
				loanRegularInfo.setCertNo(loanRegularInfoJO.optString("certNo"));
				loanRegularInfo.setCustName(loanRegularInfoJO.optString("custName"));
				loanRegularInfo.setGjjAmt(loanRegularInfoJO.optString("gjjAmt"));
				loanRegularInfo.setGjjPeriod(loanRegularInfoJO.optString("gjjPeriod"));
				loanRegularInfo.setGjjRepay(loanRegularInfoJO.optString("gjjRepay"));
				loanRegularInfo.setGjjRepayName(loanRegularInfoJO.optString("gjjRepayName"));
				loanRegularInfo.setBankAmt(loanRegularInfoJO.optString("bankAmt"));
				loanRegularInfo.setBankPeriod(loanRegularInfoJO.optString("bankPeriod"));
				loanRegularInfo.setBankRepay(loanRegularInfoJO.optString("bankRepay"));
				loanRegularInfo.setBankRepayName(loanRegularInfoJO.optString("bankRepayName"));
				loanRegularInfo.setTotalAmt(loanRegularInfoJO.optString("totalAmt"));
				loanRegularInfo.setLoanStatus(loanRegularInfoJO.optString("loanStatus"));
				loanRegularInfo
						.setLoanStatusName(loanRegularInfoJO.optString("loanStatusName"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loanRegularInfo;
	}

	/**
	 * The argument must be non-null, because nothing here catches exceptions. A null object, or an
	 * array element that is not a JSON object (optJSONObject then gives null), ends in a
	 * NullPointerException. Empty or absent arrays give an empty list, never null.
	 */
	public static List<EntityMarker> parseHouseInfoList(JSONObject houseInfoJO) {
		List<EntityMarker> houseInfos = new ArrayList<EntityMarker>();
		//获得一个权证信息的jsonArray
		JSONArray qzArray = houseInfoJO.optJSONArray("qzinfo");
		//获得一个合同信息的jsonArray
		JSONArray htArray = houseInfoJO.optJSONArray("htinfo");
		// Absent or non-array qzinfo and htinfo values are replaced by empty arrays, so the length
		// checks and loops below need no null tests.
		if (qzArray == null) qzArray = new JSONArray();
		if (htArray == null) htArray = new JSONArray();
		// Logs both array sizes at error level on every call.
		Log.e("qzinfo", qzArray.length() + "");
		Log.e("htinfo", htArray.length() + "");

		// Property records are added first, one per qzinfo element in array order, and contract
		// records follow. An index into the result that is below the qzinfo length therefore
		// points to a property record.
		if (qzArray.length() > 0) {
			for (int i = 0; i < qzArray.length(); i++) {
				HousePropertyInfo houseInfo = new HousePropertyInfo();
				JSONObject qzinfo = qzArray.optJSONObject(i);
				houseInfo.setQzh(qzinfo.optString("qzh"));// qzh
				houseInfo.setFwzl(qzinfo.optString("fwzl"));// fwzl
				houseInfo.setFwyt(qzinfo.optString("fwyt"));// fwyt
				houseInfo.setJzmj(qzinfo.optString("jzmj"));//jzmj
				houseInfo.setJzjg(qzinfo.optString("jzjg"));//jzjg
				houseInfo.setZcs(qzinfo.optString("zcs"));// zcs
				houseInfo.setSjrq(qzinfo.optString("sjrq"));// sjrq
				houseInfo.setDjrq(qzinfo.optString("djrq"));//djrq
				houseInfo.setCqlysj(qzinfo.optString("cqlysj"));//cqlysj
				houseInfo.setJyje(qzinfo.optString("jyje"));//jyje

				// Each property gets its own mortgage list from dyxx; when the array is absent,
				// every record still receives a list, which is then empty.
				JSONArray dyArray = qzinfo.optJSONArray("dyxx");// dyxx
				if (dyArray == null) dyArray = new JSONArray();
				List<Mortgage> mortgages = new ArrayList<Mortgage>();
				for (int j = 0; j < dyArray.length(); j++) {
					Mortgage mortgage = new Mortgage();
					JSONObject dyxx = dyArray.optJSONObject(j);
					mortgage.setSjrq(dyxx.optString("sjrq"));
					mortgage.setDyhth(dyxx.optString("dyhth"));//抵押合同号
					mortgage.setDybh(dyxx.optString("dybh"));//抵押编号
					mortgage.setTxqzh(dyxx.optString("txqzh"));
					mortgage.setSprq(dyxx.optString("sprq"));//审批日期
					mortgage.setZwqxz(dyxx.optString("zwqxz"));
					mortgage.setDbje(dyxx.optString("dbje"));
					mortgage.setSfzge(dyxx.optString("sfzge"));
					mortgage.setZwqxq(dyxx.optString("zwqxq"));
					mortgage.setSfyg(dyxx.optString("sfyg"));
					mortgages.add(mortgage);
				}
				houseInfo.setMortgages(mortgages);

				// Land term entries from tdcrnx are handled the same way: a missing array gives an
				// empty list.
				JSONArray tdcrnxArray = qzinfo.optJSONArray("tdcrnx");// tdcrnx
				if (tdcrnxArray == null) tdcrnxArray = new JSONArray();
				List<LandTransferPeriod> landTransferPeriods = new ArrayList<LandTransferPeriod>();
				for (int j = 0; j < tdcrnxArray.length(); j++) {
					JSONObject landTransferPeriodJO = tdcrnxArray.optJSONObject(j);
					LandTransferPeriod landTransferPeriod = new LandTransferPeriod();
					landTransferPeriod.setTdsqnxz(landTransferPeriodJO.optString("tdsqnxz"));
					landTransferPeriod.setTdyt(landTransferPeriodJO.optString("tdyt"));
					landTransferPeriod.setTdsqnxq(landTransferPeriodJO.optString("tdsqnxq"));
					landTransferPeriods.add(landTransferPeriod);
				}
				houseInfo.setLandTransferPeriods(landTransferPeriods);

				// Owners under qsr are read with the same four keys as in the contract branch
				// below.
				JSONArray qsrArray = qzinfo.optJSONArray("qsr");// qsr
				if (qsrArray == null) qsrArray = new JSONArray();
				List<Owner> owners = new ArrayList<Owner>();
				for (int j = 0; j < qsrArray.length(); j++) {
					JSONObject qsrxx = qsrArray.optJSONObject(j);
					Owner owner = new Owner();
					owner.setZyfe(qsrxx.optString("zyfe"));
					owner.setName(qsrxx.optString("name"));
					owner.setZjhm(qsrxx.optString("zjhm"));
					owner.setZjlx(qsrxx.optString("zjlx"));
					owners.add(owner);
				}
				houseInfo.setOwners(owners);
				houseInfos.add(houseInfo);

			}
		}

		// Contract records have no tdcrnx list; only their own fields, their mortgages and their
		// owners are read.
		if (htArray.length() > 0) {
			for (int i = 0; i < htArray.length(); i++) {
				HouseContractInfo houseContractInfo = new HouseContractInfo();
				JSONObject htinfo = htArray.optJSONObject(i);
				houseContractInfo.setHth(htinfo.optString("hth"));//hth
				houseContractInfo.setBarq(htinfo.optString("barq"));//barq
				houseContractInfo.setFwyt(htinfo.optString("fwyt"));//fwyt
				houseContractInfo.setSlrq(htinfo.optString("slrq"));//slrq
				houseContractInfo.setHtje(htinfo.optString("htje"));//htje
				houseContractInfo.setJzmj(htinfo.optString("jzmj"));//jzmj
				houseContractInfo.setYszh(htinfo.optString("yszh"));//yszh
				houseContractInfo.setFwzl(htinfo.optString("fwzl"));//fwzl
				// A contract's dyxx entries become MortgageContract objects. They use the same
				// keys as the property mortgages, except that fjrq is added and txqzh and sfyg are
				// not read.
				JSONArray dyArray = htinfo.optJSONArray("dyxx");
				if (dyArray == null) dyArray = new JSONArray();
				List<MortgageContract> mortgageContracts = new ArrayList<MortgageContract>();
				for (int j = 0; j < dyArray.length(); j++) {
					JSONObject dyxx = dyArray.optJSONObject(j);
					MortgageContract mortgage = new MortgageContract();
					mortgage.setFjrq(dyxx.optString("fjrq"));
					mortgage.setSjrq(dyxx.optString("sjrq"));
					mortgage.setDyhth(dyxx.optString("dyhth"));
					mortgage.setDybh(dyxx.optString("dybh"));
					mortgage.setSprq(dyxx.optString("sprq"));
					mortgage.setZwqxz(dyxx.optString("zwqxz"));
					mortgage.setDbje(dyxx.optString("dbje"));
					mortgage.setSfzge(dyxx.optString("sfzge"));
					mortgage.setZwqxq(dyxx.optString("zwqxq"));
					mortgageContracts.add(mortgage);
				}
				houseContractInfo.setMortgageContracts(mortgageContracts);
				JSONArray qsrArray = htinfo.optJSONArray("qsr");
				if (qsrArray == null) qsrArray = new JSONArray();
				List<Owner> owners = new ArrayList<Owner>();
				for (int j = 0; j < qsrArray.length(); j++) {
					JSONObject qsr = qsrArray.optJSONObject(j);
					Owner owner = new Owner();
					owner.setZyfe(qsr.optString("zyfe"));
					owner.setName(qsr.optString("name"));
					owner.setZjhm(qsr.optString("zjhm"));
					owner.setZjlx(qsr.optString("zjlx"));
					owners.add(owner);
				}
				houseContractInfo.setOwners(owners);
				houseInfos.add(houseContractInfo);
			}
		}

		// Example: one qzinfo element and two htinfo elements give a three-item list, with the
		// property record first.
		return houseInfos;
	}

	/**
	 * Unwraps BODY from a response whose ROOT value is JSON text (or an object, which optString
	 * turns back into text), e.g. {"ROOT":"{\"BODY\":{...}}"} gives the BODY object as a string. A
	 * null argument returns a fixed Chinese message instead of JSON, and any parse failure returns
	 * an empty string, so callers parsing the result must handle both.
	 */
	public static String extractBody(String resultMsgJO) {
		String body = "";
		String result = "传入数据为空";
		if (resultMsgJO != null) {
			JSONObject resultMsgJson;
			try {
				resultMsgJson = new JSONObject(resultMsgJO);
				body = resultMsgJson.optString("ROOT");
				// If ROOT is absent, optString yields an empty string and new JSONObject throws;
				// getJSONObject throws when BODY is missing. Both cases end in the catch.
				result = new JSONObject(body).getJSONObject("BODY").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}

	/**
	 * Parses the header text from extractHead again. When that text is empty or the null-input
	 * message, the JSONObject constructor throws and the catch leaves the code empty. An empty
	 * result therefore covers both a failed parse and a header without ResCode.
	 */
	public static String getResCode(String resultMsgJO) {
		String resCode = "";
		try {
			JSONObject head = new JSONObject(extractHead(resultMsgJO));
			resCode = head.optString("ResCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resCode;
	}

	/**
	 * 返回报文head
	 * */
	public static String extractHead(String resultMsgJO) {
		// Same unwrapping as extractBody but for HEAD, with the same null and failure results; the
		// local head first holds the whole ROOT text.
		String head = "";
		String result = "传入数据为空";
		if (resultMsgJO != null) {
			JSONObject resultMsgJson;
			try {
				resultMsgJson = new JSONObject(resultMsgJO);
				head = resultMsgJson.optString("ROOT");
				result = new JSONObject(head).getJSONObject("HEAD").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}

	/**
	 * Works like getResCode but reads ResMsg. Each call unwraps the whole message again, so
	 * reading both the code and the message costs two full passes.
	 */
	public static String getResMsg(String resultMsgJO) {
		String resMsg = "";
		try {
			JSONObject head = new JSONObject(extractHead(resultMsgJO));
			resMsg = head.optString("ResMsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resMsg;
	}

	/**
	 * A null object still yields a new, empty UserMessage, so callers never receive null.
	 * createTime comes from the caller and is set only when the object is present; it is never
	 * read from the JSON.
	 */
	public static UserMessage parseUserMessage(JSONObject userMessageJO,
			String createTime) {
		UserMessage userMessage;
		if (userMessageJO != null) {
			userMessage = new UserMessage();
			userMessage.setInfoType(userMessageJO.optString("infoType"));
			userMessage.setInfoTitle(userMessageJO.optString("infoTitle"));
			userMessage.setContent(userMessageJO.optString("content"));
			userMessage.setChanCode(userMessageJO.optString("chanCode"));
			userMessage.setSubSystem(userMessageJO.optString("subSystem"));
			userMessage.setReceiveId(userMessageJO.optString("receiveId"));
			userMessage.setInputTime(userMessageJO.optString("inputTime"));
			userMessage.setCreateTime(createTime);
			userMessage.setId(userMessageJO.optString("id"));
		} else {
			userMessage = new UserMessage();
		}

		return userMessage;
	}
}
