/*
 * Holds one approval record of a draw business as seven Strings, exactly as received. It travels
 * either on its own in a list or inside QueryDetail's typed list. In both cases writeToParcel
 * writes the fields in declaration order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that order. Getters expose the time, flag, status, status name and opinion,
 * while apprUser and drawSerial can only be set.
 */
package com.zentadex.xmgjj.drawquery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提取业务的一条审批记录(6101 报文 drawApprRec)。Parcelable, 以 "shenPiList" 传给详情页,
 * 并随 QueryDetail 写入 Parcel。
 */
public class QueryShenPi implements Parcelable {

	private String apprTime;		//审批时间
	private String apprUser;		//审批人
	private String drawSerial;		//提取流水
	private String apprStatus;		//审批状态
	private String apprStatusName;	//审批状态名称
	private String apprFlag;		//审批结果, "1" 表示该环节已办
	private String apprOption;		//审批意见

	public QueryShenPi() {

	}

	/**
	 * 读取顺序须与 writeToParcel 一致。
	 */
	protected QueryShenPi(Parcel in) {
		// Reading runs from apprTime to apprOption. QueryDetail rebuilds its list by calling
		// CREATOR once per element, so a mismatch here misplaces values in every record of that
		// list.
		apprTime = in.readString();
		apprUser = in.readString();
		drawSerial = in.readString();
		apprStatus = in.readString();
		apprStatusName = in.readString();
		apprFlag = in.readString();
		apprOption = in.readString();
	}

	public static final Creator<QueryShenPi> CREATOR = new Creator<QueryShenPi>() {
		@Override
		public QueryShenPi createFromParcel(Parcel in) {
			return new QueryShenPi(in);
		}

		@Override
		public QueryShenPi[] newArray(int size) {
			return new QueryShenPi[size];
		}
	};

	/**
	 * 审批时间(apprTime)。
	 */
	public String getApprTime() {
		return apprTime;
	}

	/**
	 * 审批结果(apprFlag), "1" 时时间轴该环节标红。
	 */
	public String getApprFlag() {
		return apprFlag;
	}

	public void setApprTime(String apprTime) {
		this.apprTime = apprTime;
	}

	public void setApprUser(String apprUser) {
		this.apprUser = apprUser;
	}

	public void setDrawSerial(String drawSerial) {
		this.drawSerial = drawSerial;
	}

	public String getApprStatus() {
		return apprStatus;
	}

	/**
	 * 同 getApprStatus。
	 */
	public String getStatus() {
		return getApprStatus();
	}

	public void setApprStatus(String apprStatus) {
		this.apprStatus = apprStatus;
	}

	public String getApprStatusName() {
		return apprStatusName;
	}

	public void setApprStatusName(String apprStatusName) {
		this.apprStatusName = apprStatusName;
	}

	public void setApprFlag(String apprFlag) {
		this.apprFlag = apprFlag;
	}

	public String getApprOption() {
		return apprOption;
	}

	public void setApprOption(String apprOption) {
		this.apprOption = apprOption;
	}

	@Override
	public int describeContents() {
		// Zero, because the record holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apprTime);
		dest.writeString(apprUser);
		dest.writeString(drawSerial);
		dest.writeString(apprStatus);
		dest.writeString(apprStatusName);
		dest.writeString(apprFlag);
		dest.writeString(apprOption);
	}
}
