/*
 * Wraps a list of income-verification application rows together with two string values, isLast and
 * totalNum. The class never derives those values from the list or checks them against it. Each
 * ApplyInf row is a flat set of string fields for one application, and both the outer class and
 * the row type only store and return what they are given.
 */
package com.zentadex.xmgjj.neishen;

import java.io.Serializable;
import java.util.List;

public class IncomeWh implements Serializable {
	/**
	 * isLast is a string, not a boolean; whatever marker value it carries is decided by the code
	 * that sets it.
	 */
	private String isLast;
	/**
	 * totalNum is stored independently of txApplyInf, so it need not equal the list size.
	 */
	private String totalNum;
	/**
	 * The list is stored and returned by reference without copying, and it is null until set.
	 */
	private List<ApplyInf> txApplyInf;
	
	public String getIsLast() {
		return isLast;
	}
	public String getTotalNum() {
		return totalNum;
	}
	public List<ApplyInf> getTxApplyInf() {
		return txApplyInf;
	}
	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	public void setTxApplyInf(List<ApplyInf> txApplyInf) {
		this.txApplyInf = txApplyInf;
	}

	/**
	 * ApplyInf is a non-static, package-private inner class. Each row holds a hidden reference to
	 * its IncomeWh and must be created through an enclosing instance. Serializing a row also
	 * writes that IncomeWh together with its whole list.
	 */
	class ApplyInf implements Serializable{
		private String compName;	//所在单位
		
		private String custAcct;	//客户账号
		
		private String custIdNo;	//客户证件号码
		
		private String custName;	//客户姓名
		
		private String economyHouseFlagName;//经济适用房标志
		
		private String familyNum;	//家庭人数
		
		private String familyYearIncome;	//家庭年收入
		
		/**
		 * firstTxAmt and secondTxAmt, like familyYearIncome, are amounts held as text and must be
		 * parsed before any arithmetic.
		 */
		private String firstTxAmt;	//初核提取金额
		
		/**
		 * inputDate and txTime are strings with no format enforced here.
		 */
		private String inputDate;	//录入日期
		
		private String loanAcct;	//贷款账号
		
		private String loanBankName;//贷款银行名称
		
		private String secondTxAmt;	//二核提取金额
		
		private String txApplyCode;	//提取申请业务号
		
		private String txApproveCode;	//收入核定业务号
		
		/**
		 * txStatus and txStatusName are set separately; nothing keeps the name in step with the
		 * status value.
		 */
		private String txStatus;	//业务状态
		
		private String txStatusName;	//业务状态名称
		
		private String txTime;	//提取申请业务时间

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

		public String getEconomyHouseFlagName() {
			return economyHouseFlagName;
		}

		public String getFamilyNum() {
			return familyNum;
		}

		public String getFamilyYearIncome() {
			return familyYearIncome;
		}

		public String getFirstTxAmt() {
			return firstTxAmt;
		}

		public String getInputDate() {
			return inputDate;
		}

		public String getLoanAcct() {
			return loanAcct;
		}

		public String getLoanBankName() {
			return loanBankName;
		}

		public String getSecondTxAmt() {
			return secondTxAmt;
		}

		public String getTxApplyCode() {
			return txApplyCode;
		}

		public String getTxApproveCode() {
			return txApproveCode;
		}

		public String getTxStatus() {
			return txStatus;
		}

		public String getTxStatusName() {
			return txStatusName;
		}

		public String getTxTime() {
			return txTime;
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

		public void setEconomyHouseFlagName(String economyHouseFlagName) {
			this.economyHouseFlagName = economyHouseFlagName;
		}

		public void setFamilyNum(String familyNum) {
			this.familyNum = familyNum;
		}

		public void setFamilyYearIncome(String familyYearIncome) {
			this.familyYearIncome = familyYearIncome;
		}

		public void setFirstTxAmt(String firstTxAmt) {
			this.firstTxAmt = firstTxAmt;
		}

		public void setInputDate(String inputDate) {
			this.inputDate = inputDate;
		}

		public void setLoanAcct(String loanAcct) {
			this.loanAcct = loanAcct;
		}

		public void setLoanBankName(String loanBankName) {
			this.loanBankName = loanBankName;
		}

		public void setSecondTxAmt(String secondTxAmt) {
			this.secondTxAmt = secondTxAmt;
		}

		public void setTxApplyCode(String txApplyCode) {
			this.txApplyCode = txApplyCode;
		}

		public void setTxApproveCode(String txApproveCode) {
			this.txApproveCode = txApproveCode;
		}

		public void setTxStatus(String txStatus) {
			this.txStatus = txStatus;
		}

		public void setTxStatusName(String txStatusName) {
			this.txStatusName = txStatusName;
		}

		public void setTxTime(String txTime) {
			this.txTime = txTime;
		}
		
		
	}
	
}
