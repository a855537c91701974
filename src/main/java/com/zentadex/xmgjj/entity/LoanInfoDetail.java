/*
 * Holds one loan account transaction as fifteen raw Strings, filled through setters. Only the
 * transaction date, the summary, the loan balance and the amount have getters, and these are what
 * a row of the detail list can read. The debit and credit amounts, the bank codes and the serial
 * number are stored but cannot be read through this class. Because amounts stay Strings, no sign,
 * currency or rounding rule applies here.
 */
package com.zentadex.xmgjj.entity;

/**
 * 贷款账户明细(一笔交易), 由 JsonParser.parseLoanInfoDetail 填充, LoanDetailAdapter 显示。
 * 所有值按报文原样以字符串保存。
 */
public class LoanInfoDetail {

	private String acctType;		//账户类型
	private String acctTypeName;	//账户类型名称
	private String bankCode;		//银行代码
	private String bankName;		//银行名称
	private String loanAcct;		//贷款账号
	private String bankAcctDate;	//交易日期
	private String bankSerno;		//银行流水号
	private String bankSumyCode;	//摘要代码
	private String bankSumy;		//摘要
	private String debitAmt;		//借方金额
	private String creditAmt;		//贷方金额
	private String loanBal;			//贷款余额
	private String compAcct;		//单位账号
	private String centerSumy;		//中心摘要
	/**
	 * amount is a field of its own; this class does not derive it from debitAmt or creditAmt, so
	 * it holds whatever value the setter was given.
	 */
	private String amount;			//发生额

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

	public void setLoanAcct(String loanAcct) {
		this.loanAcct = loanAcct;
	}

	public String getBankAcctDate() {
		return bankAcctDate;
	}

	public void setBankAcctDate(String bankAcctDate) {
		this.bankAcctDate = bankAcctDate;
	}

	public void setBankSerno(String bankSerno) {
		this.bankSerno = bankSerno;
	}

	public void setBankSumyCode(String bankSumyCode) {
		this.bankSumyCode = bankSumyCode;
	}

	public String getBankSumy() {
		return bankSumy;
	}

	public void setBankSumy(String bankSumy) {
		this.bankSumy = bankSumy;
	}

	public void setDebitAmt(String debitAmt) {
		this.debitAmt = debitAmt;
	}

	public void setCreditAmt(String creditAmt) {
		this.creditAmt = creditAmt;
	}

	public String getLoanBal() {
		return loanBal;
	}

	public void setLoanBal(String loanBal) {
		this.loanBal = loanBal;
	}

	public void setCompAcct(String compAcct) {
		this.compAcct = compAcct;
	}

	public void setCenterSumy(String centerSumy) {
		this.centerSumy = centerSumy;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
