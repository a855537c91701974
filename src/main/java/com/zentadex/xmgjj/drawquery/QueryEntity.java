/*
 * Holds one row of the draw business query result, with every field kept as the String received.
 * Fields are filled only through setters. Getters exist for drawSerial plus exactly the eleven
 * strings that QueryDetail carries, which are the values a list row and the detail copy can read.
 * Nothing here validates or converts values, so amounts such as drawAmt and times such as
 * inputTime pass through unchanged. A field the response leaves out stays null.
 */
package com.zentadex.xmgjj.drawquery;

/**
 * 提取业务查询列表的一项(6100 报文 drawInfo), 由 DrawQueryActivity 填充, QueryAdapter 显示;
 * 点击后其内容复制进 QueryDetail。
 */
public class QueryEntity {

	private String drawSerial;		//提取流水
	private String custAcct;		//客户账号
	private String custName;		//客户账户名称
	private String custIdNo;		//客户身份证号
	/**
	 * custIdNo, acctKind, closeFlag, drawCode, traninBankCode, apprStatus, apprType, apprTypeName
	 * and lastUpdateTime have setters only, so this class stores their values but offers no way to
	 * read them back.
	 */
	private String acctKind;		//账户结算状态
	private String drawReason;		//提取原因
	private String closeFlag;		//销户标志
	private String drawAmt;			//提取金额
	private String drawCode;		//提取码
	private String traninAcct;		//转入账户
	private String traninAcctName;	//转入账户名称
	private String traninBank;		//转入银行
	private String traninBankCode;	//转入银行代码
	private String inputTime;		//录入时间
	/**
	 * This is the code form of the status; only apprStatusName, the display name, can be read back
	 * from this object.
	 */
	private String apprStatus;		//审批状态
	private String apprStatusName;	//审批状态名称
	private String apprType;		//提取类型
	private String apprTypeName;	//提取类型名称
	private String lastUpdateTime;	//最后更新时间
	/**
	 * drawType and drawTypeName both have getters, so the code and its display name can both be
	 * copied into QueryDetail.
	 */
	private String drawType;		//提取业务类型
	private String drawTypeName;	//提取业务类型名称

	public String getDrawSerial() {
		return drawSerial;
	}

	public void setDrawSerial(String drawSerial) {
		this.drawSerial = drawSerial;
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

	public void setCustIdNo(String custIdNo) {
		this.custIdNo = custIdNo;
	}

	public void setAcctKind(String acctKind) {
		this.acctKind = acctKind;
	}

	public String getDrawReason() {
		return drawReason;
	}

	public void setDrawReason(String drawReason) {
		this.drawReason = drawReason;
	}

	public void setCloseFlag(String closeFlag) {
		this.closeFlag = closeFlag;
	}

	public String getDrawAmt() {
		return drawAmt;
	}

	public void setDrawAmt(String drawAmt) {
		this.drawAmt = drawAmt;
	}

	public void setDrawCode(String drawCode) {
		this.drawCode = drawCode;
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

	public String getTraninBank() {
		return traninBank;
	}

	public void setTraninBank(String traninBank) {
		this.traninBank = traninBank;
	}

	public void setTraninBankCode(String traninBankCode) {
		this.traninBankCode = traninBankCode;
	}

	public String getInputTime() {
		return inputTime;
	}

	public void setInputTime(String inputTime) {
		this.inputTime = inputTime;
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

	public void setApprType(String apprType) {
		this.apprType = apprType;
	}

	public void setApprTypeName(String apprTypeName) {
		this.apprTypeName = apprTypeName;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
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
}
