/*
 * Stores five text values for one numbered payment: payNum, mthPayAmt, mthPayPincipal,
 * mthPayInterest and resPincipal. None is derived from the others; each is returned exactly as
 * set.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

public class LoanDetails implements Serializable{
	private static final long serialVersionUID = 1L;
	private String payNum;
	private String mthPayAmt;
	/**
	 * Amounts are text, so a caller must parse them, and handle null or empty strings, before any
	 * arithmetic.
	 */
	private String mthPayPincipal;
	private String mthPayInterest;
	private String resPincipal;
	
	public LoanDetails() {
		super();
	}

	/**
	 * Arguments are assigned in declaration order. The accessors keep the field spelling, so
	 * callers must use getMthPayPincipal and getResPincipal as written.
	 */
	public LoanDetails(String payNum, String mthPayAmt,
			String mthPayPincipal, String mthPayInterest, String resPincipal) {
		super();
		this.payNum = payNum;
		this.mthPayAmt = mthPayAmt;
		this.mthPayPincipal = mthPayPincipal;
		this.mthPayInterest = mthPayInterest;
		this.resPincipal = resPincipal;
	}

	/**
	 * Static; returns the fixed version, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMthPayAmt() {
		return mthPayAmt;
	}

	public String getMthPayInterest() {
		return mthPayInterest;
	}

	public String getMthPayPincipal() {
		return mthPayPincipal;
	}

	public String getPayNum() {
		return payNum;
	}

	public String getResPincipal() {
		return resPincipal;
	}

	public void setMthPayAmt(String mthPayAmt) {
		this.mthPayAmt = mthPayAmt;
	}

	public void setMthPayInterest(String mthPayInterest) {
		this.mthPayInterest = mthPayInterest;
	}

	public void setMthPayPincipal(String mthPayPincipal) {
		this.mthPayPincipal = mthPayPincipal;
	}

	public void setPayNum(String payNum) {
		this.payNum = payNum;
	}

	public void setResPincipal(String resPincipal) {
		this.resPincipal = resPincipal;
	}
	
}
