/*
 * Carries one balance-change entry of an account as fifteen String fields with matching getters
 * and setters. It can be built empty and filled through setters, or filled at once through the
 * all-field constructor. Either way nothing is parsed or checked, so amounts such as debitAmt,
 * creditAmt, amt and bal remain text. A fixed serialVersionUID keeps serialized copies readable
 * across changes that Java serialization treats as compatible.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

/**
 * 账户余额变更明细查询
 */
public class AccountDetail implements Serializable {
	/**
	 * Parameters are positional and all String, so two arguments passed in the wrong order still
	 * compile and silently fill the wrong fields; the order matches the field declarations below.
	 */
	public AccountDetail(String custAcct, String custName, String bankAcctDate,
			String centSumyCode, String centSumy, String debitAmt,
			String creditAmt, String cd, String amt, String bal,
			String voucherNo, String acctKind, String acctKindName,
			String compAcct, String compName) {
		super();
		this.custAcct = custAcct;
		this.custName = custName;
		this.bankAcctDate = bankAcctDate;
		this.centSumyCode = centSumyCode;
		this.centSumy = centSumy;
		this.debitAmt = debitAmt;
		this.creditAmt = creditAmt;
		this.cd = cd;
		this.amt = amt;
		this.bal = bal;
		this.voucherNo = voucherNo;
		this.acctKind = acctKind;
		this.acctKindName = acctKindName;
		this.compAcct = compAcct;
		this.compName = compName;
	}

	/**
	 * Leaves every field null; callers fill them one by one through the setters.
	 */
	public AccountDetail() {
		super();
	}

	/**
	 * Fixed at 1, so adding fields does not by itself break reading older serialized copies;
	 * fields missing from the stream come back as null.
	 */
	private static final long serialVersionUID = 1L;

	private String custAcct;       //账号	true	String
	private String custName;      //客户姓名	true	String
	private String bankAcctDate;  //交易日期	true	String
	private String centSumyCode;  //摘要	true	String
	private String centSumy;      //摘要描述	true	String
	private String debitAmt;      //借方金额	true	String
	private String creditAmt;     //贷方金额	true	String
	/**
	 * Kept apart from debitAmt, creditAmt and amt; nothing here keeps the flag consistent with
	 * which amount is filled.
	 */
	private String cd;            //借贷标志	true	String
	private String amt;           //发生额	true	String
	private String bal;           //可用余额	true	String
	private String voucherNo;     //凭证号	true	String
	private String acctKind;      //用途	true	String
	private String acctKindName;  //用途描述	true	String
	private String compAcct;      //单位账号	true	String
	private String compName;      //单位名称	true	String
	public String getAcctKind() {
		return acctKind;
	}
	public String getAcctKindName() {
		return acctKindName;
	}
	public String getAmt() {
		return amt;
	}
	public String getBal() {
		return bal;
	}
	public String getBankAcctDate() {
		return bankAcctDate;
	}
	public String getCd() {
		return cd;
	}
	public String getCentSumy() {
		return centSumy;
	}
	public String getCentSumyCode() {
		return centSumyCode;
	}
	public String getCompAcct() {
		return compAcct;
	}
	public String getCompName() {
		return compName;
	}
	public String getCreditAmt() {
		return creditAmt;
	}
	public String getCustAcct() {
		return custAcct;
	}
	public String getCustName() {
		return custName;
	}
	public String getDebitAmt() {
		return debitAmt;
	}
	public String getVoucherNo() {
		return voucherNo;
	}
	public void setAcctKind(String acctKind) {
		this.acctKind = acctKind;
	}
	public void setAcctKindName(String acctKindName) {
		this.acctKindName = acctKindName;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}
	public void setBal(String bal) {
		this.bal = bal;
	}
	public void setBankAcctDate(String bankAcctDate) {
		this.bankAcctDate = bankAcctDate;
	}
	public void setCd(String cd) {
		this.cd = cd;
	}
	public void setCentSumy(String centSumy) {
		this.centSumy = centSumy;
	}
	public void setCentSumyCode(String centSumyCode) {
		this.centSumyCode = centSumyCode;
	}
	public void setCompAcct(String compAcct) {
		this.compAcct = compAcct;
	}
	public void setCompName(String compName) {
		this.compName = compName;
	}
	public void setCreditAmt(String creditAmt) {
		this.creditAmt = creditAmt;
	}
	public void setCustAcct(String custAcct) {
		this.custAcct = custAcct;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public void setDebitAmt(String debitAmt) {
		this.debitAmt = debitAmt;
	}
	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}
	/**
	 * Static accessor for the constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

}
