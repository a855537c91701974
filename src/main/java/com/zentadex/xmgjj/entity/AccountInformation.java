/*
 * Stores one account's basic information as thirty-three String fields covering identity,
 * employer, bank, status, balances, yearly totals and monthly payments. Values arrive either
 * through the no-argument constructor followed by setters, or through one constructor taking every
 * field in a fixed order. The fields are public as well as having getters and setters, so code can
 * also read or write them directly. No method here validates, converts or derives any value.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

/**
 * 账户基本信息查询
 */
public class AccountInformation implements Serializable {

	/**
	 * Every field starts as null until set through a setter or by direct field access.
	 */
	public AccountInformation() {
		super();
	}
	
	/**
	 * Takes all thirty-three values in the order the fields are declared below, each a String, so
	 * a swapped pair of arguments compiles without complaint and lands in the wrong field. Adding
	 * a field means changing this parameter list, this body and the declarations together.
	 */
	public AccountInformation(String acctStatusName, String yearDebitAmount,
			String freezeAmt, String lastUseDate, String lastYearBal,
			String certType, String openBankName, String lastYearAvgAmt,
			String thisYearAmount, String acctKindName, String acctStatus,
			String openDate, String custAcct, String idNo, String compAcct,
			String bal, String saveBal, String compName, String compPayAmt,
			String acctKind, String acctDate, String bankName, String bankCode,
			String custRate, String yearCreditAmount, String fixBal,
			String lastYearDebitAmount, String monthPayAmt,
			String certTypeName, String openBankCode,
			String lastYearCreditAmount, String custName, String custPayAmt) {
		super();
		this.acctStatusName = acctStatusName;
		this.yearDebitAmount = yearDebitAmount;
		this.freezeAmt = freezeAmt;
		this.lastUseDate = lastUseDate;
		this.lastYearBal = lastYearBal;
		this.certType = certType;
		this.openBankName = openBankName;
		this.lastYearAvgAmt = lastYearAvgAmt;
		this.thisYearAmount = thisYearAmount;
		this.acctKindName = acctKindName;
		this.acctStatus = acctStatus;
		this.openDate = openDate;
		this.custAcct = custAcct;
		this.idNo = idNo;
		this.compAcct = compAcct;
		this.bal = bal;
		this.saveBal = saveBal;
		this.compName = compName;
		this.compPayAmt = compPayAmt;
		this.acctKind = acctKind;
		this.acctDate = acctDate;
		this.bankName = bankName;
		this.bankCode = bankCode;
		this.custRate = custRate;
		this.yearCreditAmount = yearCreditAmount;
		this.fixBal = fixBal;
		this.lastYearDebitAmount = lastYearDebitAmount;
		this.monthPayAmt = monthPayAmt;
		this.certTypeName = certTypeName;
		this.openBankCode = openBankCode;
		this.lastYearCreditAmount = lastYearCreditAmount;
		this.custName = custName;
		this.custPayAmt = custPayAmt;
	}


	/**
	 * Fixed at 1, so the serialized form stays readable after compatible changes such as added
	 * fields, which deserialize as null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Public fields: writing one directly has the same effect as its setter, since each setter
	 * only assigns.
	 */
	public String acctStatusName;     //acctStatusName 冻结状态描述	false	String
	/**
	 * Current-year and previous-year totals are stored side by side as separate strings; nothing
	 * here moves one into the other.
	 */
	public String yearDebitAmount;    //yearDebitAmount 年度借方总发生额	true	String
	public String freezeAmt;          //freezeAmt 冻结金额	true	String
	public String lastUseDate;        //lastUseDate 最后使用日期	true	String
	public String lastYearBal;        //lastYearBal 上年余额	true	String
	public String certType;           //certType 身份证件类型	true	String
	public String openBankName;       //openBankName 开户行代码描述	true	String
	public String lastYearAvgAmt;     //lastYearAvgAmt 上年平均余额	true	String
	public String thisYearAmount;     //thisYearAmount 本年余额	true	String
	public String acctKindName;       //acctKindName 用途描述	true	String
	/**
	 * Code and description pairs (acctStatus/acctStatusName, certType/certTypeName,
	 * acctKind/acctKindName, bankCode/bankName, openBankCode/openBankName) are independent fields;
	 * setting one never updates its partner.
	 */
	public String acctStatus;         //acctStatus 冻结状态	true	String
	public String openDate;           //openDate 开户日期	true	String
	public String custAcct;           //custAcct 账号	true	String
	public String idNo;               //idNo 身份证号	true	String
	public String compAcct;           //compAcct 单位账号	true	String
	/**
	 * bal, saveBal, fixBal and freezeAmt are separate strings; no code here checks any arithmetic
	 * relation among them.
	 */
	public String bal;                //bal 账户余额	true	String
	public String saveBal;            //saveBal 储蓄余额	true	String
	public String compName;           //compName 单位名称	true	String
	public String compPayAmt;         //compPayAmt 单位月缴存额	true	String
	public String acctKind;           //acctKind 用途	true	String
	public String acctDate;           //acctDate 账户操作日期	true	String
	public String bankName;           //bankName 开户行名称	true	String
	public String bankCode;           //bankCode 开户行代码	true	String
	/**
	 * Rate held as text; the class applies no scale, rounding or format.
	 */
	public String custRate;           //custRate 执行利率	true	String
	public String yearCreditAmount;   //yearCreditAmount 年度贷方总发生额	true	String
	public String fixBal;             //fixBal 定期余额	true	String
	public String lastYearDebitAmount; //lastYearDebitAmount 上年度借方总发生额	true	String
	/**
	 * monthPayAmt, compPayAmt and custPayAmt are stored independently; no sum is computed or
	 * checked.
	 */
	public String monthPayAmt;        //monthPayAmt 月缴存额	true	String
	public String certTypeName;       //certTypeName 身份证件类型描述	true	String
	public String openBankCode;       //openBankCode 开户行代码	true	String
	public String lastYearCreditAmount; //lastYearCreditAmount 上年度贷方总发生额	true	String
	public String custName;           //custName 客户姓名	true	String
	public String custPayAmt;         //custPayAmt 职工月缴存额	true	String
	/**
	 * Static accessor returning the constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Each getter returns its field unchanged, null if it was never set.
	 */
	public String getAcctDate() {
		return acctDate;
	}
	public String getAcctKind() {
		return acctKind;
	}
	public String getAcctKindName() {
		return acctKindName;
	}
	public String getAcctStatus() {
		return acctStatus;
	}
	public String getAcctStatusName() {
		return acctStatusName;
	}
	public String getBal() {
		return bal;
	}
	public String getBankCode() {
		return bankCode;
	}
	public String getBankName() {
		return bankName;
	}
	public String getCertType() {
		return certType;
	}
	public String getCertTypeName() {
		return certTypeName;
	}
	public String getCompAcct() {
		return compAcct;
	}
	public String getCompName() {
		return compName;
	}
	public String getCompPayAmt() {
		return compPayAmt;
	}
	public String getCustAcct() {
		return custAcct;
	}
	public String getCustName() {
		return custName;
	}
	public String getCustPayAmt() {
		return custPayAmt;
	}
	public String getCustRate() {
		return custRate;
	}
	public String getFixBal() {
		return fixBal;
	}
	public String getFreezeAmt() {
		return freezeAmt;
	}
	public String getIdNo() {
		return idNo;
	}
	public String getLastUseDate() {
		return lastUseDate;
	}
	public String getLastYearAvgAmt() {
		return lastYearAvgAmt;
	}
	public String getLastYearBal() {
		return lastYearBal;
	}
	public String getLastYearCreditAmount() {
		return lastYearCreditAmount;
	}
	public String getLastYearDebitAmount() {
		return lastYearDebitAmount;
	}
	public String getMonthPayAmt() {
		return monthPayAmt;
	}
	public String getOpenBankCode() {
		return openBankCode;
	}
	public String getOpenBankName() {
		return openBankName;
	}
	public String getOpenDate() {
		return openDate;
	}
	public String getSaveBal() {
		return saveBal;
	}
	public String getThisYearAmount() {
		return thisYearAmount;
	}
	public String getYearCreditAmount() {
		return yearCreditAmount;
	}
	public String getYearDebitAmount() {
		return yearDebitAmount;
	}
	/**
	 * Each setter assigns its argument as given, with no trimming or checks; null and empty
	 * strings are accepted.
	 */
	public void setAcctDate(String acctDate) {
		this.acctDate = acctDate;
	}
	public void setAcctKind(String acctKind) {
		this.acctKind = acctKind;
	}
	public void setAcctKindName(String acctKindName) {
		this.acctKindName = acctKindName;
	}
	public void setAcctStatus(String acctStatus) {
		this.acctStatus = acctStatus;
	}
	public void setAcctStatusName(String acctStatusName) {
		this.acctStatusName = acctStatusName;
	}
	public void setBal(String bal) {
		this.bal = bal;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setCertType(String certType) {
		this.certType = certType;
	}
	public void setCertTypeName(String certTypeName) {
		this.certTypeName = certTypeName;
	}
	public void setCompAcct(String compAcct) {
		this.compAcct = compAcct;
	}
	public void setCompName(String compName) {
		this.compName = compName;
	}
	public void setCompPayAmt(String compPayAmt) {
		this.compPayAmt = compPayAmt;
	}
	public void setCustAcct(String custAcct) {
		this.custAcct = custAcct;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public void setCustPayAmt(String custPayAmt) {
		this.custPayAmt = custPayAmt;
	}
	public void setCustRate(String custRate) {
		this.custRate = custRate;
	}
	public void setFixBal(String fixBal) {
		this.fixBal = fixBal;
	}
	public void setFreezeAmt(String freezeAmt) {
		this.freezeAmt = freezeAmt;
	}
	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}
	public void setLastUseDate(String lastUseDate) {
		this.lastUseDate = lastUseDate;
	}
	public void setLastYearAvgAmt(String lastYearAvgAmt) {
		this.lastYearAvgAmt = lastYearAvgAmt;
	}
	public void setLastYearBal(String lastYearBal) {
		this.lastYearBal = lastYearBal;
	}
	public void setLastYearCreditAmount(String lastYearCreditAmount) {
		this.lastYearCreditAmount = lastYearCreditAmount;
	}
	public void setLastYearDebitAmount(String lastYearDebitAmount) {
		this.lastYearDebitAmount = lastYearDebitAmount;
	}
	public void setMonthPayAmt(String monthPayAmt) {
		this.monthPayAmt = monthPayAmt;
	}
	public void setOpenBankCode(String openBankCode) {
		this.openBankCode = openBankCode;
	}
	public void setOpenBankName(String openBankName) {
		this.openBankName = openBankName;
	}
	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}
	public void setSaveBal(String saveBal) {
		this.saveBal = saveBal;
	}
	public void setThisYearAmount(String thisYearAmount) {
		this.thisYearAmount = thisYearAmount;
	}
	public void setYearCreditAmount(String yearCreditAmount) {
		this.yearCreditAmount = yearCreditAmount;
	}
	public void setYearDebitAmount(String yearDebitAmount) {
		this.yearDebitAmount = yearDebitAmount;
	}
	
	
	}
