/*
 * Holds one loan record as thirteen String values. The record is either built empty and filled
 * through setters, or built at once through the full constructor, and is then read back through
 * getters. No method validates, converts or links values, so each getter returns exactly what was
 * last stored, null included.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

public class LoanFlow  implements Serializable{

	/**
	 * Declared explicitly so Java serialization does not derive the version from the class shape;
	 * streams carrying another value are rejected when read.
	 */
	private static final long serialVersionUID = 1L;

	private String loanCode;		//贷款编号
	private String bankCode;
	private String bankName;		//银行名称
	private String branchCode;
	private String branchName;		//网点名称
	private String bankOrgCode;		
	private String bankOrgName;		//机构名称
	private String custName;		//客户名称
	private String certNo;			//证件号码
	/**
	 * The acceptance date stays raw text; no parsing or format check happens here.
	 */
	private String acceptDate;		//受理日期
	private String houseAddr;		//房屋地址
	/**
	 * The status code and its display name are separate fields that nothing keeps in step; setting
	 * one leaves the other as it was.
	 */
	private String loanStatus;		//贷款状态
	private String loanStatusName;	//贷款状态名
		
	/**
	 * Leaves every field null until setters fill it.
	 */
	public LoanFlow(){
		super();
	}
	
	/**
	 * All thirteen parameters are Strings, so arguments passed in the wrong order still compile
	 * and land in the wrong fields. The order follows the field declarations, from loanCode first
	 * to loanStatusName last.
	 */
	public LoanFlow(String loanCode, String bankCode, String bankName,
			String branchCode, String branchName, String bankOrgCode,
			String bankOrgName, String custName, String certNo,
			String acceptDate, String houseAddr, String loanStatus,
			String loanStatusName) {
		super();
		this.loanCode = loanCode;
		this.bankCode = bankCode;
		this.bankName = bankName;
		this.branchCode = branchCode;
		this.branchName = branchName;
		this.bankOrgCode = bankOrgCode;
		this.bankOrgName = bankOrgName;
		this.custName = custName;
		this.certNo = certNo;
		this.acceptDate = acceptDate;
		this.houseAddr = houseAddr;
		this.loanStatus = loanStatus;
		this.loanStatusName = loanStatusName;
	}
	
	/**
	 * Static accessor for the serialization constant, always 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	public String getAcceptDate() {
		return acceptDate;
	}
	public String getBankCode() {
		return bankCode;
	}
	public String getBankName() {
		return bankName;
	}
	public String getBankOrgCode() {
		return bankOrgCode;
	}

	public String getBankOrgName() {
		return bankOrgName;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getCertNo() {
		return certNo;
	}

	public String getCustName() {
		return custName;
	}

	public String getHouseAddr() {
		return houseAddr;
	}

	public String getLoanCode() {
		return loanCode;
	}

	public String getLoanStatus() {
		return loanStatus;
	}

	public String getLoanStatusName() {
		return loanStatusName;
	}

	public void setAcceptDate(String acceptDate) {
		this.acceptDate = acceptDate;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankOrgCode(String bankOrgCode) {
		this.bankOrgCode = bankOrgCode;
	}

	public void setBankOrgName(String bankOrgName) {
		this.bankOrgName = bankOrgName;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setHouseAddr(String houseAddr) {
		this.houseAddr = houseAddr;
	}

	public void setLoanCode(String loanCode) {
		this.loanCode = loanCode;
	}

	public void setLoanStatus(String loanStatus) {
		this.loanStatus = loanStatus;
	}

	public void setLoanStatusName(String loanStatusName) {
		this.loanStatusName = loanStatusName;
	}


}
