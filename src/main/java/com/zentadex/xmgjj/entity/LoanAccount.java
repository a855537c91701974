/*
 * Holds one loan account record as 36 text fields covering type, lending bank, repayment method,
 * status, company, customer, balances, paid and overdue amounts, and dates. A positional
 * constructor or the setters fill the fields, and the getters return them unchanged. Several
 * values come in code and name pairs that are stored independently, and no method computes, parses
 * or cross-checks anything.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

public class LoanAccount implements Serializable{
	/**
	 * Fixed at 1, so older serialized copies stay readable: an added field reads back as null,
	 * while a renamed field silently loses its stored value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * acctType and acctTypeName are separate values. Changing one through its setter leaves the
	 * other as it was, so a caller that updates a code must also set the matching name.
	 */
	private String acctType;//借据类别代码
	private String acctTypeName;//借据类别名称
	/**
	 * bankCode with bankName, and compCode with compName further down, are independent pairs as
	 * well; nothing keeps them consistent.
	 */
	private String bankCode;//放款银行代码
	private String bankName;//放款银行名称
	private String loanNo;//贷款合同号
	/**
	 * payType and payTypeName follow the same code and name pattern as acctType, even though both
	 * notes read the same.
	 */
	private String payType;//还款方式
	private String payTypeName;//还款方式
	/**
	 * acctStatus and acctStatusName form another such pair.
	 */
	private String acctStatus;//账户状态
	private String acctStatusName;//账户状态名称
	private String loanAcct;//借据号
	private String compCode;//所属公司代码
	private String compName;//所属公司
	private String idNo;//证件号
	private String custName;//客户名称
	/**
	 * Money values, the rate, and the paid and overdue amounts are all text. A caller must parse
	 * them, for example with BigDecimal, before adding or comparing them, and must handle null or
	 * empty strings.
	 */
	private String loanPrincipal;//贷款本金
	private String loanBal;//贷款余额
	private String loanLimit;//贷款期限
	private String rate;//执行利率
	/**
	 * Dates are text as well. Comparing them as strings gives date order only when every value
	 * uses the same fixed-width, year-first format.
	 */
	private String beginDate;//产生日期
	private String dueDate;//到期日期
	private String remark;//备注
	private String endDate;//结清日期
	private String paidPrincipal;//已还本金
	private String paidInterest;//已还利息
	/**
	 * Term and delay counters are strings too, so "10" sorts before "9" unless they are converted
	 * to numbers first.
	 */
	private String paidTerm;//累计已还期数
	private String delayPrincipal;//拖欠本金
	private String delayInterest;//拖欠利息
	private String delayBeginDate;//拖欠本金日期
	private String needAmt;//应还款总额
	private String curtTerm;//应还期数
	private String highDelayTimes;//最高逾期期数
	private String totalDelayTimes;//累计逾期次数
	private String curtDelayTimes;//当前逾期次数
	/**
	 * sdnxFlag and sdnxFlagName are another code and name pair that is set separately.
	 */
	private String sdnxFlag;//缩短年限为
	private String sdnxFlagName;//缩短年限为
	private String loanDate;//发放日期
	public LoanAccount() {
		super();
	}
	/**
	 * The 36 arguments map one to one onto the fields in declaration order. All are String, so the
	 * compiler cannot catch two swapped arguments, such as loanPrincipal and loanBal. Using the
	 * setters avoids that risk when only some values are known.
	 */
	public LoanAccount(String acctType, String acctTypeName, String bankCode,
			String bankName, String loanNo, String payType,
			String payTypeName, String acctStatus, String acctStatusName,
			String loanAcct, String compCode, String compName, String idNo,
			String custName, String loanPrincipal, String loanBal,
			String loanLimit, String rate, String beginDate, String dueDate,
			String remark, String endDate, String paidPrincipal,
			String paidInterest, String paidTerm, String delayPrincipal,
			String delayInterest, String delayBeginDate, String needAmt,
			String curtTerm, String highDelayTimes, String totalDelayTimes,
			String curtDelayTimes, String sdnxFlag, String sdnxFlagName,
			String loanDate) {
		super();
		this.acctType = acctType;
		this.acctTypeName = acctTypeName;
		this.bankCode = bankCode;
		this.bankName = bankName;
		this.loanNo = loanNo;
		this.payType = payType;
		this.payTypeName = payTypeName;
		this.acctStatus = acctStatus;
		this.acctStatusName = acctStatusName;
		this.loanAcct = loanAcct;
		this.compCode = compCode;
		this.compName = compName;
		this.idNo = idNo;
		this.custName = custName;
		this.loanPrincipal = loanPrincipal;
		this.loanBal = loanBal;
		this.loanLimit = loanLimit;
		this.rate = rate;
		this.beginDate = beginDate;
		this.dueDate = dueDate;
		this.remark = remark;
		this.endDate = endDate;
		this.paidPrincipal = paidPrincipal;
		this.paidInterest = paidInterest;
		this.paidTerm = paidTerm;
		this.delayPrincipal = delayPrincipal;
		this.delayInterest = delayInterest;
		this.delayBeginDate = delayBeginDate;
		this.needAmt = needAmt;
		this.curtTerm = curtTerm;
		this.highDelayTimes = highDelayTimes;
		this.totalDelayTimes = totalDelayTimes;
		this.curtDelayTimes = curtDelayTimes;
		this.sdnxFlag = sdnxFlag;
		this.sdnxFlagName = sdnxFlagName;
		this.loanDate = loanDate;
	}
	/**
	 * Static, so it needs no instance; returns the fixed version, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getAcctStatus() {
		return acctStatus;
	}
	public String getAcctStatusName() {
		return acctStatusName;
	}
	public String getAcctType() {
		return acctType;
	}
	public String getAcctTypeName() {
		return acctTypeName;
	}
	public String getBankCode() {
		return bankCode;
	}
	public String getBankName() {
		return bankName;
	}
	public String getBeginDate() {
		return beginDate;
	}
	public String getCompCode() {
		return compCode;
	}
	public String getCompName() {
		return compName;
	}
	public String getCurtDelayTimes() {
		return curtDelayTimes;
	}
	public String getCurtTerm() {
		return curtTerm;
	}
	public String getCustName() {
		return custName;
	}
	public String getDelayBeginDate() {
		return delayBeginDate;
	}
	public String getDelayInterest() {
		return delayInterest;
	}
	public String getDelayPrincipal() {
		return delayPrincipal;
	}
	public String getDueDate() {
		return dueDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getHighDelayTimes() {
		return highDelayTimes;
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
	public String getLoanDate() {
		return loanDate;
	}
	public String getLoanLimit() {
		return loanLimit;
	}
	public String getLoanNo() {
		return loanNo;
	}
	public String getLoanPrincipal() {
		return loanPrincipal;
	}
	public String getNeedAmt() {
		return needAmt;
	}
	public String getPaidInterest() {
		return paidInterest;
	}
	public String getPaidPrincipal() {
		return paidPrincipal;
	}
	public String getPaidTerm() {
		return paidTerm;
	}
	public String getPayType() {
		return payType;
	}
	public String getPayTypeName() {
		return payTypeName;
	}
	public String getRate() {
		return rate;
	}
	public String getRemark() {
		return remark;
	}
	public String getSdnxFlag() {
		return sdnxFlag;
	}
	public String getSdnxFlagName() {
		return sdnxFlagName;
	}
	public String getTotalDelayTimes() {
		return totalDelayTimes;
	}
	public void setAcctStatus(String acctStatus) {
		this.acctStatus = acctStatus;
	}
	public void setAcctStatusName(String acctStatusName) {
		this.acctStatusName = acctStatusName;
	}
	public void setAcctType(String acctType) {
		this.acctType = acctType;
	}
	public void setAcctTypeName(String acctTypeName) {
		this.acctTypeName = acctTypeName;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public void setCompCode(String compCode) {
		this.compCode = compCode;
	}
	public void setCompName(String compName) {
		this.compName = compName;
	}
	public void setCurtDelayTimes(String curtDelayTimes) {
		this.curtDelayTimes = curtDelayTimes;
	}
	public void setCurtTerm(String curtTerm) {
		this.curtTerm = curtTerm;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public void setDelayBeginDate(String delayBeginDate) {
		this.delayBeginDate = delayBeginDate;
	}
	public void setDelayInterest(String delayInterest) {
		this.delayInterest = delayInterest;
	}
	public void setDelayPrincipal(String delayPrincipal) {
		this.delayPrincipal = delayPrincipal;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setHighDelayTimes(String highDelayTimes) {
		this.highDelayTimes = highDelayTimes;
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
	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}
	public void setLoanLimit(String loanLimit) {
		this.loanLimit = loanLimit;
	}
	public void setLoanNo(String loanNo) {
		this.loanNo = loanNo;
	}
	public void setLoanPrincipal(String loanPrincipal) {
		this.loanPrincipal = loanPrincipal;
	}
	public void setNeedAmt(String needAmt) {
		this.needAmt = needAmt;
	}
	public void setPaidInterest(String paidInterest) {
		this.paidInterest = paidInterest;
	}
	public void setPaidPrincipal(String paidPrincipal) {
		this.paidPrincipal = paidPrincipal;
	}
	public void setPaidTerm(String paidTerm) {
		this.paidTerm = paidTerm;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setSdnxFlag(String sdnxFlag) {
		this.sdnxFlag = sdnxFlag;
	}
	public void setSdnxFlagName(String sdnxFlagName) {
		this.sdnxFlagName = sdnxFlagName;
	}
	/**
	 * Like every setter here, it stores the value as given with no trimming or null check, so the
	 * getter later returns exactly what was set, including null.
	 */
	public void setTotalDelayTimes(String totalDelayTimes) {
		this.totalDelayTimes = totalDelayTimes;
	}
}
