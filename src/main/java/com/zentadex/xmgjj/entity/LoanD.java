/*
 * Holds one month's row as four text values, month, monthB, monthI and monthY, set by the
 * constructor or setters and returned unchanged.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

public class LoanD implements Serializable{
	private static final long serialVersionUID = 1L;
	private String month;
	private String monthB;
	private String monthI;
	private String monthY;
	public LoanD() {
		super();
	}
	/**
	 * Arguments follow field order: month, monthB, monthI, monthY.
	 */
	public LoanD(String month, String monthB, String monthI, String monthY) {
		super();
		this.month = month;
		this.monthB = monthB;
		this.monthI = monthI;
		this.monthY = monthY;
	}
	/**
	 * Static; returns the fixed version, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getMonth() {
		return month;
	}
	public String getMonthB() {
		return monthB;
	}
	public String getMonthI() {
		return monthI;
	}
	public String getMonthY() {
		return monthY;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public void setMonthB(String monthB) {
		this.monthB = monthB;
	}
	public void setMonthI(String monthI) {
		this.monthI = monthI;
	}
	public void setMonthY(String monthY) {
		this.monthY = monthY;
	}
}
