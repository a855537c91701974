/*
 * Carries one applicant's record as String fields plus a list of family members, each a
 * FamilyMemberBean with its own String fields. Values go in through setters and come out unchanged
 * through getters; nothing here parses numbers, dates or codes or checks that fields agree. Both
 * classes implement Serializable but declare no serialVersionUID, so Java derives one from the
 * class structure, and adding or renaming fields makes earlier streams unreadable.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 低收入查询实体
 * 
 */
public class LowIncome implements Serializable {


	// 客户姓名
	private String custName;
	// 公积金账号
	private String custAcct;
	// 住房地址
	private String buildAddr;
	// 联系电话
	private String telphone;
	// 家庭人数
	private String familyNum;
	// 家庭年收入
	private String familyYearIncome;
	// 民政局电话
	private String housePhone;
//	客户身份证号
	private String custIdNo;
//	单位名称
	private String compName;
//	申请合同号
	private String txApplyCode;
//	家庭成员信息
	private List<FamilyMemberBean> familyMember;
//	贷款信息
	private String loanAcct;
	/**
	 * loanDate, loanBankCodeName and loanBank are set independently; nothing derives one from
	 * another or checks that they match.
	 */
	private String loanDate;
	private String loanBankCodeName;
	private String loanBank;
	/**
	 * 上一年度
	 */
	private String lastYear;
	/**
	 * village, region and street are independent text fields; no method combines them with
	 * buildAddr.
	 */
	private String village;
	private String region;
	private String street;
//	街道乡镇
	private String civilAffairsCodeName;
//	街道乡镇编号
	private String civilAffairsCode;
	/**
	 * The only field whose name starts with a capital letter; its accessors are getTxstatus and
	 * setTxstatus.
	 */
	private String Txstatus;

	public String getBuildAddr() {
		return buildAddr;
	}

	public String getCivilAffairsCode() {
		return civilAffairsCode;
	}

	public String getCivilAffairsCodeName() {
		return civilAffairsCodeName;
	}

	public String getCompName() {
		return compName;
	}

	public String getCustAcct() {
		return custAcct;
	}

	public String getCustIdNo() {
		return custIdNo;
	}

	public String getCustName() {
		return custName;
	}

	public List<FamilyMemberBean> getFamilyMember() {
		return familyMember;
	}

	/**
	 * familyNum is text and is never compared with the size of familyMember, so the two can
	 * disagree unless callers set both.
	 */
	public String getFamilyNum() {
		return familyNum;
	}

	/**
	 * Returned as stored text; any arithmetic needs parsing by the caller, which fails on null or
	 * non-numeric values.
	 */
	public String getFamilyYearIncome() {
		return familyYearIncome;
	}

	public String getHousePhone() {
		return housePhone;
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

	public String getLoanBankCodeName() {
		return loanBankCodeName;
	}

	public String getLoanDate() {
		return loanDate;
	}

	public String getRegion() {
		return region;
	}

	public String getStreet() {
		return street;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getTxApplyCode() {
		return txApplyCode;
	}

	public String getTxstatus() {
		return Txstatus;
	}

	public String getVillage() {
		return village;
	}

	public void setBuildAddr(String buildAddr) {
		this.buildAddr = buildAddr;
	}

	public void setCivilAffairsCode(String civilAffairsCode) {
		this.civilAffairsCode = civilAffairsCode;
	}

	public void setCivilAffairsCodeName(String civilAffairsCodeName) {
		this.civilAffairsCodeName = civilAffairsCodeName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public void setCustAcct(String custAcct) {
		this.custAcct = custAcct;
	}

	public void setCustIdNo(String custIdNo) {
		this.custIdNo = custIdNo;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getFamilyMember.
	 */
	public void setFamilyMember(List<FamilyMemberBean> familyMember) {
		this.familyMember = familyMember;
	}

	public void setFamilyNum(String familyNum) {
		this.familyNum = familyNum;
	}

	public void setFamilyYearIncome(String familyYearIncome) {
		this.familyYearIncome = familyYearIncome;
	}

	public void setHousePhone(String housePhone) {
		this.housePhone = housePhone;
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

	public void setLoanBankCodeName(String loanBankCodeName) {
		this.loanBankCodeName = loanBankCodeName;
	}

	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public void setTxApplyCode(String txApplyCode) {
		this.txApplyCode = txApplyCode;
	}

	/**
	 * Needs no "this." because the capital T makes the field name differ from the parameter. If
	 * the parameter were renamed to Txstatus, this line would assign it to itself and leave the
	 * field unchanged.
	 */
	public void setTxstatus(String txstatus) {
		Txstatus = txstatus;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	/**
	 * A static nested class, so it is created without an enclosing LowIncome and serializes on its
	 * own. It keeps compName, custAcct, housePhone and telphone per member, apart from the
	 * applicant's values.
	 */
	public static class FamilyMemberBean implements Serializable {
		private String compName;
		private String custAcct;
		private String housePhone;
		private String memberIdNo;
		/**
		 * Per-member income text; nothing sums it into familyYearIncome.
		 */
		private String memberIncome;
		private String memberName;
		private String personRelation;
		private String telphone;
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
}
