package com.zentadex.xmgjj.entity;

import java.io.Serializable;

/**
 * <p>
 * <b>标题</b>：支行查询: <br>
 * feild: <br>
 * 字段名称：<br>
 * bankOrgName  银行名称	<br>
 * linkTel  电话	<br>
 * orgAddr  地址	<br>
 * bankName  所属银行	<br>
 * bankCode  银行行号	<br>
 */
public class BankBranches implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The declaration order here is the constructor's argument order. All five are String, so a
	 * swapped argument goes unnoticed.
	 */
	private String bankOrgName; // true String true 银行名称
	private String linkTel; // true String true 电话
	private String orgAddr; // true String true 地址
	private String bankName; // true String true 所属银行
	private String bankCode; // true String true 银行行号
	public BankBranches() {
		super();
	}
	public BankBranches(String bankOrgName, String linkTel, String orgAddr, String bankName, String bankCode) {
		super();
		this.bankOrgName = bankOrgName;
		this.linkTel = linkTel;
		this.orgAddr = orgAddr;
		this.bankName = bankName;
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
	public String getBankOrgName() {
		return bankOrgName;
	}
	public String getLinkTel() {
		return linkTel;
	}
	public String getOrgAddr() {
		return orgAddr;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setBankOrgName(String bankOrgName) {
		this.bankOrgName = bankOrgName;
	}
	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}
	public void setOrgAddr(String orgAddr) {
		this.orgAddr = orgAddr;
	}

	/**
	 * Prints all five fields; a field added later stays out of the output until it is added here
	 * too.
	 */
	@Override
	public String toString() {
		return "BankBranches [bankOrgName=" + bankOrgName + ", linkTel="
				+ linkTel + ", orgAddr=" + orgAddr + ", bankName=" + bankName
				+ ", bankCode=" + bankCode + "]";
	}

	
	
}
