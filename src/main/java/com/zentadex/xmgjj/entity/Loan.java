/*
 * Holds one loan for a dropdown: the account, the bank name and the balance, as received Strings.
 * The dropdown label comes from getAccountName, which returns the loan account number, so changing
 * what the dropdown shows means changing that getter.
 */
package com.zentadex.xmgjj.entity;

/**
 * 贷款下拉框的一项(贷款账号、贷款银行、贷款余额), 由 RepaymentGjjActivity 从 7005 报文填充,
 * LoanSpinnerAdapter 显示其账号。
 */
public class Loan {

	private String loanAcct;	//贷款账号
	private String bankName;	//贷款银行名称
	private String loanBal;		//贷款余额

	/**
	 * 下拉框显示的账号, 即贷款账号 loanAcct。
	 */
	public String getAccountName() {
		return loanAcct;
	}

	public void setLoanAcct(String loanAcct) {
		this.loanAcct = loanAcct;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getLoanBal() {
		return loanBal;
	}

	public void setLoanBal(String loanBal) {
		this.loanBal = loanBal;
	}
}
