/*
 * Plain mutable record of four text fields for title, code, amount and remark, filled through
 * setters. Only code and amount can be read back.
 */
package com.zentadex.xmgjj.entity;

public class RecordFields {
	/**
	 * 标题
	 */
	private String title;
	
	/**
	 * 编号
	 */
	private String code;
	
	/**
	 * 金额/数量
	 */
	private String amount;
	
	/**
	 * 附加信息
	 */
	private String remark;

	public String getCode() {
		return code;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The amount stays as text, so any number format is kept exactly as it was given.
	 */
	public String getAmount() {
		return amount;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
