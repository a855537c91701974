/*
 * Holds a shorter applicant record than LowIncome: ten String fields set and read one by one, with
 * no family member list and no checks or conversions. It is Serializable without a declared
 * serialVersionUID, so its stream version is derived from its fields and changes when they do.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

public class LowIncome2 implements Serializable {

	// 客户姓名
	private String custName;
	// 公积金账户
	private String custAcct;
	// 楼盘名称
	private String buildAddr;
	// 单位名称
	private String compName;
	// 家庭人数
	private String familyNum;
	/**
	 * These loan fields match those in LowIncome except loanBankName, which LowIncome calls
	 * loanBankCodeName. Copying between the two classes therefore has to map that field by hand.
	 */
	private String loanAcct;
	private String loanDate;
	private String loanBankName;
	private String loanBank;
	private String lastYear;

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

	/**
	 * Family size as text; parse it before using it as a number.
	 */
	public String getFamilyNum() {
		return familyNum;
	}

	public String getLastYear() {
		return lastYear;
	}

	public String getLoanAcct() {
		return loanAcct;
	}

	public String getLoanBank() {
		return loanBank;
	}

	public String getLoanBankName() {
		return loanBankName;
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

	public void setLoanBank(String loanBank) {
		this.loanBank = loanBank;
	}

	public void setLoanBankName(String loanBankName) {
		this.loanBankName = loanBankName;
	}

	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}

}
