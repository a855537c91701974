/*
 * Holds one household member's details as plain strings: employer, customer account, home and
 * mobile phones, ID number, income, name and relation to the applicant. Each getter returns
 * whatever its matching setter last stored, null until set, and nothing here validates or converts
 * a value.
 */
package com.zentadex.xmgjj.neishen;

import java.io.Serializable;

/**
 * 家庭成员
 * 
 */
public class FamilyMember implements Serializable {

	private String compName;	//所在单位
	
	private String custAcct;	//客户账号
	 
	private String housePhone;	//住宅电话
	
	private String memberIdNo;	//家庭成员身份证号
	
	/**
	 * Income is kept as text, so any arithmetic on it must first parse the string and handle null
	 * or non-numeric content.
	 */
	private String memberIncome;	//成员收入
	
	private String memberName;	//成员姓名
	
	private String personRelation;	//与申请人关系
	
	private String telphone;	//手机号码

	public String getCompName() {
		return compName;
	}

	public String getCustAcct() {
		return custAcct;
	}

	public String getHousePhone() {
		return housePhone;
	}

	public String getMemberIdNo() {
		return memberIdNo;
	}

	public String getMemberIncome() {
		return memberIncome;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getPersonRelation() {
		return personRelation;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public void setCustAcct(String custAcct) {
		this.custAcct = custAcct;
	}

	public void setHousePhone(String housePhone) {
		this.housePhone = housePhone;
	}

	public void setMemberIdNo(String memberIdNo) {
		this.memberIdNo = memberIdNo;
	}

	public void setMemberIncome(String memberIncome) {
		this.memberIncome = memberIncome;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setPersonRelation(String personRelation) {
		this.personRelation = personRelation;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	
	
	
	
	
}
