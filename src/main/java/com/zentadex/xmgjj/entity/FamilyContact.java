/*
 * Holds one family member or contact as eight text fields, together with accessors that only read
 * or overwrite them. The fields are public, so a direct assignment has the same effect as the
 * matching setter, and nothing is validated on either path.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

public class FamilyContact implements Serializable{
	/**
	 * Fixed at 1; an added field reads back as null from older serialized copies, and a renamed
	 * one loses its value.
	 */
	private static final long serialVersionUID = 1L;
	public String memberIdNo;
	public String memberName;
	/**
	 * Income is text, so callers must parse it before comparing or summing, and must handle null
	 * or empty values.
	 */
	public String memberIncome;
	public String custAcct;
	public String compName;
	public String housePhone;
	public String telephone;
	public String personRelation;
	public FamilyContact() {
		super();
	}
	/**
	 * Arguments map onto the fields in declaration order, ending with personRelation. Because
	 * every argument is a String, swapped phone numbers would not be caught.
	 */
	public FamilyContact(String memberIdNo, String memberName,
			String memberIncome, String custAcct, String compName,
			String housePhone, String telephone, String personRelation) {
		super();
		this.memberIdNo = memberIdNo;
		this.memberName = memberName;
		this.memberIncome = memberIncome;
		this.custAcct = custAcct;
		this.compName = compName;
		this.housePhone = housePhone;
		this.telephone = telephone;
		this.personRelation = personRelation;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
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
	public String getTelephone() {
		return telephone;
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
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
