/*
 * Holds one overdue-loan record as ten text fields. The constructor or the setters fill them, and
 * the getters return them unchanged. Nothing is checked, parsed or derived, and the whole record
 * can be written with Java serialization as one object.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

public class BeOverdue implements Serializable{
	/**
	 * Fixed at 1, so older serialized copies stay readable after compatible edits. An added field
	 * reads back as null, while a renamed field loses its stored value.
	 */
	private static final long serialVersionUID = 1L;
	private String idNo;//证件号码
	private String loanAcct;//借据号
	private String curtDelayTimes;//当前逾期次数
	/**
	 * Amounts and counts are kept as text, so callers must parse them before doing arithmetic.
	 * Null or empty values pass through as they are.
	 */
	private String loanPrincipal;//贷款本金
	private String bankName;//开户银行
	private String custName;//客户姓名
	private String delayPrincipal;//拖欠本金
	private String delayInterest;//拖欠利息
	private String loanBal;//贷款余额
	private String bankCode;//开户银行代码
	public BeOverdue() {
		super();
	}
	/**
	 * Arguments are assigned in field declaration order. All ten are String, so swapping two, such
	 * as delayPrincipal and delayInterest, still compiles but stores each value in the other
	 * field.
	 */
	public BeOverdue(String idNo, String loanAcct, String curtDelayTimes,
			String loanPrincipal, String bankName, String custName,
			String delayPrincipal, String delayInterest, String loanBal,
			String bankCode) {
		super();
		this.idNo = idNo;
		this.loanAcct = loanAcct;
		this.curtDelayTimes = curtDelayTimes;
		this.loanPrincipal = loanPrincipal;
		this.bankName = bankName;
		this.custName = custName;
		this.delayPrincipal = delayPrincipal;
		this.delayInterest = delayInterest;
		this.loanBal = loanBal;
		this.bankCode = bankCode;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getBankCode() {
		return bankCode;
	}
	public String getBankName() {
		return bankName;
	}
	public String getCurtDelayTimes() {
		return curtDelayTimes;
	}
	public String getCustName() {
		return custName;
	}
	public String getDelayInterest() {
		return delayInterest;
	}
	public String getDelayPrincipal() {
		return delayPrincipal;
	}
	public String getIdNo() {
		return idNo;
	}
	public String getLoanAcct() {
		return loanAcct;
	}
	public String getLoanBal() {
		return loanBal;
	}
	public String getLoanPrincipal() {
		return loanPrincipal;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setCurtDelayTimes(String curtDelayTimes) {
		this.curtDelayTimes = curtDelayTimes;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public void setDelayInterest(String delayInterest) {
		this.delayInterest = delayInterest;
	}
	public void setDelayPrincipal(String delayPrincipal) {
		this.delayPrincipal = delayPrincipal;
	}
	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}
	public void setLoanAcct(String loanAcct) {
		this.loanAcct = loanAcct;
	}
	public void setLoanBal(String loanBal) {
		this.loanBal = loanBal;
	}
	public void setLoanPrincipal(String loanPrincipal) {
		this.loanPrincipal = loanPrincipal;
	}
	
	
}
