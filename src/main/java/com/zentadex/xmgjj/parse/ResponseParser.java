/*
 * Parses the server's JSON replies, each of which wraps its content in a ROOT object holding a
 * HEAD and a BODY. Every body parser first unwraps ROOT and then BODY through extractBody. It then
 * either reads one field or maps the body onto an entity class with fastjson, while
 * parseReturnHead unwraps HEAD instead. org.json throws JSONException when a key is missing or a
 * value has the wrong type, and that exception reaches the caller.
 */
package com.zentadex.xmgjj.parse;

import com.zentadex.xmgjj.entity.AccountDetail;
import com.zentadex.xmgjj.entity.AccountInformation;
import com.zentadex.xmgjj.entity.BankBranchesList;
import com.zentadex.xmgjj.entity.LoanDetails;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.entity.ServiceGuide;
import com.zentadex.xmgjj.entity.ServiceGuideD;
import com.zentadex.xmgjj.entity.WorkBook;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	/**
	 * getString also accepts a nested object and returns its JSON text. For example,
	 * {"ROOT":{"BODY":{"totalNum":"3"}}} yields the text {"totalNum":"3"}, which each caller
	 * parses again.
	 */
	public static String extractBody(String response) throws JSONException{
		String root = new JSONObject(response).getString("ROOT");
		String body = new JSONObject(root).getString("BODY");
		return body;
	}
	
	/**
	 * The total is returned as text. org.json's getString converts a numeric value too, so a body
	 * holding 3 gives "3".
	 */
	public static String getTotalNum(String response)throws JSONException{
		String body = extractBody(response);
		String total = new JSONObject(body).getString("totalNum");
		return total;
	}
	
	/**
	 * dictEntry must be a JSON array. It is converted back to text so that fastjson can map each
	 * element onto a WorkBook, and the empty list created first is replaced by fastjson's result.
	 */
	public static ArrayList<WorkBook> parseWorkBookList(String response)throws JSONException{
		String body = extractBody(response);
		JSONArray jsonArray = new JSONObject(body).getJSONArray("dictEntry");
		ArrayList<WorkBook> workBooks = new ArrayList<WorkBook>();
		workBooks = (ArrayList<WorkBook>) com.alibaba.fastjson.JSONArray.parseArray(jsonArray.toString(), WorkBook.class);
		return workBooks;
	}
	
	/**
	 * The whole body is mapped onto BankBranchesList, with fastjson matching JSON keys to the
	 * entity's fields. parseObject is fastjson's static JSON method, reached here through
	 * JSONArray.
	 */
	public static BankBranchesList parseBankBranches(String response)throws JSONException{
		String body = extractBody(response);
		BankBranchesList bankBranchesList = new BankBranchesList();
		bankBranchesList = (BankBranchesList) com.alibaba.fastjson.JSONArray.parseObject(body, BankBranchesList.class);
		return bankBranchesList;
	}
	
	public static ServiceGuide parseServiceGuide(String response)throws JSONException{
		String body = extractBody(response);
		ServiceGuide serviceGuide = new ServiceGuide();
		serviceGuide = (ServiceGuide) com.alibaba.fastjson.JSONArray.parseObject(body, ServiceGuide.class);
		return serviceGuide;
	}
	
	public static ServiceGuideD parseServiceGuideD(String response)throws JSONException{
		String body = extractBody(response);
		ServiceGuideD serviceGuideD = new ServiceGuideD();
		serviceGuideD = (ServiceGuideD) com.alibaba.fastjson.JSONArray.parseObject(body, ServiceGuideD.class);
		return serviceGuideD;
	}
	
	/**
	 * custAcctInf is read as text and then parsed as an array. A key that holds a single object
	 * rather than an array makes fastjson fail here.
	 */
	public static ArrayList<AccountInformation> parseAccountInfoList(String response)throws JSONException{
		String body = extractBody(response);
		body=new JSONObject(body).getString("custAcctInf");
		ArrayList<AccountInformation> accountInformations = new ArrayList<AccountInformation>();
		accountInformations = (ArrayList<AccountInformation>) com.alibaba.fastjson.JSONArray.parseArray(body, AccountInformation.class);
		return accountInformations;
	}
	
	public static ArrayList<LoanDetails> parseLoanDetailList(String response)throws JSONException{
		String body = extractBody(response);
		body=new JSONObject(body).getString("payInfo");
		ArrayList<LoanDetails> loanDetails = new ArrayList<LoanDetails>();
		loanDetails = (ArrayList<LoanDetails>) com.alibaba.fastjson.JSONArray.parseArray(body, LoanDetails.class);
		return loanDetails;
	}
	
	public static ArrayList<AccountDetail> parseAccountDetailList(String response)throws JSONException{
		String body = extractBody(response);
		body=new JSONObject(body).getString("custDetail");
		ArrayList<AccountDetail> accountDetails = new ArrayList<AccountDetail>();
		accountDetails = (ArrayList<AccountDetail>) com.alibaba.fastjson.JSONArray.parseArray(body, AccountDetail.class);
		return accountDetails;
	}
	
	/**
	 * HEAD is unwrapped the same way as BODY and round-tripped through a JSONObject before
	 * fastjson maps it onto ReturnHead.
	 */
	public static ReturnHead parseReturnHead(String response)throws JSONException{
		String root = new JSONObject(response).getString("ROOT");
		String head=new JSONObject(root).getString("HEAD");
		JSONObject jsonObject = new JSONObject(head);
		ReturnHead returnHead = new ReturnHead();
		returnHead=(ReturnHead) com.alibaba.fastjson.JSONArray.parseObject(jsonObject.toString(),ReturnHead.class);
		return returnHead;
	}
}
