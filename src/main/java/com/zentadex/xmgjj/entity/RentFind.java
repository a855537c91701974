/*
 * Serializable bean for a rent withdrawal agreement. It holds the agreement and signing status,
 * the holder's account and name, housing and marriage details, spouse data, mobile number, rent,
 * and the landlord's account, name and bank code. Every field is a String with a paired getter and
 * setter, so values such as rent and signing date keep whatever format the source gave them.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

/**
 * 租房提取-查询
 */
public class RentFind implements Serializable {

	/**
	 * Fixed at 1; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public RentFind(){super();}

	/**
	 * Returns the int literal 1 widened to long, which equals serialVersionUID but is not read
	 * from it.
	 */
	public static long getSerialVersionUID() {
		return 1;
	}

	//协议状态
	private String acctStatus;
	//账号
	private String custAcct;
	//姓名
	private String custName;
	//住房类型
	private String houseType;
	//婚姻状况
	private String marrayStatus;
	//配偶证件号
	private String mateIdNo;
	//配偶姓名
	private String mateName;
	//联系手机
	private String mobile;
	//租金
	private String mthAmt;
	//协议签订日期
	private String SignDate;
	//协议签订状态
	private String signSatus;
	//协议号
	private String signSerial;
	//出租方	账号
	private String traninAcct;
	//出租方	账号名
	private String traninAcctName;
	//出租方	银行代码
	private String traninBankCode;

	public String getAcctStatus() {
		return acctStatus;
	}

	public void setAcctStatus(String acctStatus) {
		this.acctStatus = acctStatus;
	}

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

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getMarrayStatus() {
		return marrayStatus;
	}

	public void setMarrayStatus(String marrayStatus) {
		this.marrayStatus = marrayStatus;
	}

	public String getMateIdNo() {
		return mateIdNo;
	}

	public void setMateIdNo(String mateIdNo) {
		this.mateIdNo = mateIdNo;
	}

	public String getMateName() {
		return mateName;
	}

	public void setMateName(String mateName) {
		this.mateName = mateName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Rent is kept as text, so callers must parse it before doing any arithmetic.
	 */
	public String getMthAmt() {
		return mthAmt;
	}

	public void setMthAmt(String mthAmt) {
		this.mthAmt = mthAmt;
	}

	public String getSignDate() {
		return SignDate;
	}

	/**
	 * The field name starts with a capital letter, so the parameter signDate does not shadow it
	 * and a plain assignment reaches the field.
	 */
	public void setSignDate(String signDate) {
		SignDate = signDate;
	}

	public String getSignSatus() {
		return signSatus;
	}

	public void setSignSatus(String signSatus) {
		this.signSatus = signSatus;
	}

	public String getSignSerial() {
		return signSerial;
	}

	public void setSignSerial(String signSerial) {
		this.signSerial = signSerial;
	}

	public String getTraninAcct() {
		return traninAcct;
	}

	public void setTraninAcct(String traninAcct) {
		this.traninAcct = traninAcct;
	}

	public String getTraninAcctName() {
		return traninAcctName;
	}

	public void setTraninAcctName(String traninAcctName) {
		this.traninAcctName = traninAcctName;
	}

	public String getTraninBankCode() {
		return traninBankCode;
	}

	public void setTraninBankCode(String traninBankCode) {
		this.traninBankCode = traninBankCode;
	}
}
