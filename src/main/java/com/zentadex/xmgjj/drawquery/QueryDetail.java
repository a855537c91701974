/*
 * Carries one draw business record from the query list, together with its approval records, across
 * the Parcel boundary to the detail screen. A caller fills it through the setters, typically by
 * copying a QueryEntity's values, and then attaches the QueryShenPi list. writeToParcel flattens
 * the eleven strings first and the typed list last. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Every value is a String exactly as received, so
 * amounts and times are neither parsed nor checked here.
 */
package com.zentadex.xmgjj.drawquery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 提取业务详情: 列表项(QueryEntity)的内容加上其审批记录。Parcelable, 由 DrawQueryActivity
 * 以 "detail" 传给详情页, BusinessDetailFrag 取出后交 QueryDetailAdapter 显示。
 */
public class QueryDetail implements Parcelable {

	private String custAcct;		//客户账号
	private String custName;		//客户姓名
	private String drawReason;		//提取原因
	private String inputTime;		//录入时间
	private String drawAmt;			//提取金额
	private String traninAcct;		//转入账户
	private String traninBank;		//转入银行
	private String traninAcctName;	//转入账户名称
	private String drawType;		//提取业务类型
	private String drawTypeName;	//提取业务类型名称
	private String apprStatusName;	//审批状态名称
	private List<QueryShenPi> shenPiList;	//审批记录, 末条为当前状态

	public QueryDetail() {

	}

	/**
	 * 读取顺序须与 writeToParcel 一致。
	 */
	protected QueryDetail(Parcel in) {
		// Each readString consumes the next string in the stream. Adding, removing or moving a
		// field here without the same change in writeToParcel shifts every later value into the
		// wrong field.
		custAcct = in.readString();
		custName = in.readString();
		drawReason = in.readString();
		inputTime = in.readString();
		drawAmt = in.readString();
		traninAcct = in.readString();
		traninBank = in.readString();
		traninAcctName = in.readString();
		drawType = in.readString();
		drawTypeName = in.readString();
		apprStatusName = in.readString();
		// Rebuilds the list with QueryShenPi.CREATOR, pairing with writeTypedList; a null list
		// written there comes back as null rather than empty, so readers of getShenPiList must
		// allow null.
		shenPiList = in.createTypedArrayList(QueryShenPi.CREATOR);
	}

	/**
	 * Android looks up this public static field by the name CREATOR when it unmarshals a
	 * QueryDetail, for example from an Intent extra.
	 */
	public static final Creator<QueryDetail> CREATOR = new Creator<QueryDetail>() {
		@Override
		public QueryDetail createFromParcel(Parcel in) {
			return new QueryDetail(in);
		}

		@Override
		public QueryDetail[] newArray(int size) {
			return new QueryDetail[size];
		}
	};

	public String getCustAcct() {
		return custAcct;
	}

	public void setCustAcct(String custAcct) {
		this.custAcct = custAcct;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getDrawReason() {
		return drawReason;
	}

	public void setDrawReason(String drawReason) {
		this.drawReason = drawReason;
	}

	public String getInputTime() {
		return inputTime;
	}

	public void setInputTime(String inputTime) {
		this.inputTime = inputTime;
	}

	public String getDrawAmt() {
		return drawAmt;
	}

	public void setDrawAmt(String drawAmt) {
		this.drawAmt = drawAmt;
	}

	public String getTraninAcct() {
		return traninAcct;
	}

	public void setTraninAcct(String traninAcct) {
		this.traninAcct = traninAcct;
	}

	public String getTraninBank() {
		return traninBank;
	}

	public void setTraninBank(String traninBank) {
		this.traninBank = traninBank;
	}

	public String getTraninAcctName() {
		return traninAcctName;
	}

	public void setTraninAcctName(String traninAcctName) {
		this.traninAcctName = traninAcctName;
	}

	public String getDrawType() {
		return drawType;
	}

	public void setDrawType(String drawType) {
		this.drawType = drawType;
	}

	public String getDrawTypeName() {
		return drawTypeName;
	}

	public void setDrawTypeName(String drawTypeName) {
		this.drawTypeName = drawTypeName;
	}

	public String getApprStatusName() {
		return apprStatusName;
	}

	public void setApprStatusName(String apprStatusName) {
		this.apprStatusName = apprStatusName;
	}

	public List<QueryShenPi> getShenPiList() {
		return shenPiList;
	}

	public void setShenPiList(List<QueryShenPi> shenPiList) {
		this.shenPiList = shenPiList;
	}

	@Override
	public int describeContents() {
		// Zero, because only strings and a typed list are written and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(custAcct);
		dest.writeString(custName);
		dest.writeString(drawReason);
		dest.writeString(inputTime);
		dest.writeString(drawAmt);
		dest.writeString(traninAcct);
		dest.writeString(traninBank);
		dest.writeString(traninAcctName);
		dest.writeString(drawType);
		dest.writeString(drawTypeName);
		dest.writeString(apprStatusName);
		// Written last to match the last read, createTypedArrayList; each element is flattened by
		// QueryShenPi.writeToParcel.
		dest.writeTypedList(shenPiList);
	}
}
