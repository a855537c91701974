/*
 * Carries a loan applicant's summary as plain strings: residential estate, employer, customer
 * account and name, household size, last evidence year, loan account, lending bank and loan date.
 * No setter checks or converts its input, so a field stays null until set and otherwise keeps
 * exactly the text it was given.
 */
package com.zentadex.xmgjj.neishen;

import java.io.Serializable;

public class Income implements Serializable {
	
	private String buildAddr;	//小区/大厦
	
	private String compName;	//所在单位
	
	private String custAcct;	//客户账号
	
	private String custName;	//客户姓名
	
	/**
	 * Household size is text rather than a number; a caller needing a count must parse it and
	 * handle null or blank values.
	 */
	private String familyNum;	//家庭人数
	
	private String lastYear;	//最后一次发放佐证年度				
	
	private String loanAcct;	//贷款账号
	
	private String loanBankCodeName;//贷款银行
	
	/**
	 * The loan date is a string with no format enforced here, so comparing or sorting dates needs
	 * parsing by the caller.
	 */
	private String loanDate;	//贷款日期			

	public String getBuildAddr() {
		return buildAddr;
	}

	public String getCompName() {
		return compName;
	}

	public String getCustAcct() {
		return custAcct;
	}

	public String getCustName() {
		return custName;
	}

	public String getFamilyNum() {
		return familyNum;
	}

	public String getLastYear() {
		return lastYear;
	}

	public String getLoanAcct() {
		return loanAcct;
	}

	public String getLoanBankCodeName() {
		return loanBankCodeName;
	}

	public String getLoanDate() {
		return loanDate;
	}

	public void setBuildAddr(String buildAddr) {
		this.buildAddr = buildAddr;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public void setCustAcct(String custAcct) {
		this.custAcct = custAcct;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setFamilyNum(String familyNum) {
		this.familyNum = familyNum;
	}

	public void setLastYear(String lastYear) {
		this.lastYear = lastYear;
	}

	public void setLoanAcct(String loanAcct) {
		this.loanAcct = loanAcct;
	}

	public void setLoanBankCodeName(String loanBankCodeName) {
		this.loanBankCodeName = loanBankCodeName;
	}

	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}
}
