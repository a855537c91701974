/*
 * Gathers the fields of one income-verification record for a withdrawal application: applicant and
 * loan details, address parts, household members, minimum-housing figures, first-review and
 * second-review results, bank and final opinions, status and business codes. Scalar values are all
 * strings, while the two list fields hold FamilyMember objects and inner Doc objects. Each getter
 * simply hands back what its setter stored. No method links fields together, so related values
 * such as household size and the member list are not kept in step by this class.
 */
package com.zentadex.xmgjj.neishen;

import java.io.Serializable;
import java.util.List;

public class IncomeInfo implements Serializable {
	
	private String backVerdict;	//终审意见
	
	private String bankCheckVerdict;	//银行复核意见
	
	/**
	 * bankYearInterest and loanYear are text, so a caller computing repayments from them must
	 * parse both and deal with null or blank values.
	 */
	private String bankYearInterest;	//最低居住证明偿还贷款年息
	
	private String buildAddr;	//小区/大厦
	
	private String civilAffairsCode;	//民政救助证书编号
	
	private String civilAffairsCodeName;//民政救助证书
	
	private String compName;	//所在单位
	
	private String custAcct;	//客户账号
	
	private String custIdNo;	//客户证件号码
	
	private String custName;	//客户姓名
	
	/**
	 * The product named in the trailing note is not calculated in this class; it is stored as
	 * given, so whoever fills the record must keep it consistent with bankYearInterest.
	 */
	private String delayAmt;	//最低居住证明还款年息×本金
	
	private String economyHouseFlagName;	//经济适用房标志
	
	/**
	 * The list reference is stored and returned as is, so changes a caller makes to the list after
	 * setFamilyMember, or through getFamilyMember, are seen by this object too; it is null until
	 * set.
	 */
	private List<FamilyMember> familyMember;		//家庭成员
	
	/**
	 * familyNum is independent of familyMember; nothing here checks that the count matches the
	 * list size.
	 */
	private String familyNum;	//家庭人数
	
	private String familyYearIncome;	//家庭年收入
	
	private String firstAutoVerdict;	//初审自动核定结果
	
	private String firstInspectVerdict;	//初审意见
	
	/**
	 * firstTxAmt and secondTxAmt are amounts held as text; parse them before comparing or adding,
	 * and treat null as unset.
	 */
	private String firstTxAmt;	//初审核定提取额
	
	private String housePhone;	//住宅电话
	
	/**
	 * The year is a string, so numeric comparisons with other years need parsing first.
	 */
	private String lastYear;	//最后一次发放佐证年度				
	
	private String loanAcct;	//贷款账号
	
	private String loanBankCodeName;//贷款银行
	
	private String loanBankName;	//贷款银行名称
	
	private String loanDate;	//贷款日期
	
	private String loanYear;	//最低居住证明偿还贷款年限
	
	private String region;	//区县
	
	/**
	 * selectDoc holds instances of the inner Doc class; like familyMember, the same list object is
	 * stored and returned without copying.
	 */
	private List<Doc> selectDoc;
	
	private String street;	//街道乡/镇
	
	private String telphone;	//手机号码
	
	private String txApplyCode;	//提取申请业务号
	
	private String txApproveCode;	//收入核定业务号
	
	private String txStatusName;	//业务状态名称
	
	/**
	 * txTime is a string with no format enforced here, so ordering records by it depends on the
	 * text the setter received.
	 */
	private String txTime;	//提取申请业务时间
	
	private String village;	//村委会/社区
	 
	private String remark;//备注
	private String secondAutoVerdict;//二审核定结果
	private String secondTxAmt;
	public String getBackVerdict() {
		return backVerdict;
	}

	public String getBankCheckVerdict() {
		return bankCheckVerdict;
	}

	public String getBankYearInterest() {
		return bankYearInterest;
	}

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

	public String getDelayAmt() {
		return delayAmt;
	}

	public String getEconomyHouseFlagName() {
		return economyHouseFlagName;
	}

	public List<FamilyMember> getFamilyMember() {
		return familyMember;
	}

	public String getFamilyNum() {
		return familyNum;
	}

	public String getFamilyYearIncome() {
		return familyYearIncome;
	}

	public String getFirstAutoVerdict() {
		return firstAutoVerdict;
	}

	public String getFirstInspectVerdict() {
		return firstInspectVerdict;
	}

	public String getFirstTxAmt() {
		return firstTxAmt;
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

	public String getLoanBankCodeName() {
		return loanBankCodeName;
	}

	public String getLoanBankName() {
		return loanBankName;
	}

	public String getLoanDate() {
		return loanDate;
	}

	public String getLoanYear() {
		return loanYear;
	}

	public String getRegion() {
		return region;
	}

	public String getRemark() {
		return remark;
	}

	public String getSecondAutoVerdict() {
		return secondAutoVerdict;
	}

	public String getSecondTxAmt() {
		return secondTxAmt;
	}

	public List<Doc> getSelectDoc() {
		return selectDoc;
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

	public String getTxApproveCode() {
		return txApproveCode;
	}

	public String getTxStatusName() {
		return txStatusName;
	}

	public String getTxTime() {
		return txTime;
	}

	public String getVillage() {
		return village;
	}

	public void setBackVerdict(String backVerdict) {
		this.backVerdict = backVerdict;
	}

	public void setBankCheckVerdict(String bankCheckVerdict) {
		this.bankCheckVerdict = bankCheckVerdict;
	}

	public void setBankYearInterest(String bankYearInterest) {
		this.bankYearInterest = bankYearInterest;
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

	public void setDelayAmt(String delayAmt) {
		this.delayAmt = delayAmt;
	}

	public void setEconomyHouseFlagName(String economyHouseFlagName) {
		this.economyHouseFlagName = economyHouseFlagName;
	}

	public void setFamilyMember(List<FamilyMember> familyMember) {
		this.familyMember = familyMember;
	}

	public void setFamilyNum(String familyNum) {
		this.familyNum = familyNum;
	}

	public void setFamilyYearIncome(String familyYearIncome) {
		this.familyYearIncome = familyYearIncome;
	}

	public void setFirstAutoVerdict(String firstAutoVerdict) {
		this.firstAutoVerdict = firstAutoVerdict;
	}

	public void setFirstInspectVerdict(String firstInspectVerdict) {
		this.firstInspectVerdict = firstInspectVerdict;
	}

	public void setFirstTxAmt(String firstTxAmt) {
		this.firstTxAmt = firstTxAmt;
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

	public void setLoanBankCodeName(String loanBankCodeName) {
		this.loanBankCodeName = loanBankCodeName;
	}

	public void setLoanBankName(String loanBankName) {
		this.loanBankName = loanBankName;
	}

	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}

	public void setLoanYear(String loanYear) {
		this.loanYear = loanYear;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSecondAutoVerdict(String secondAutoVerdict) {
		this.secondAutoVerdict = secondAutoVerdict;
	}

	public void setSecondTxAmt(String secondTxAmt) {
		this.secondTxAmt = secondTxAmt;
	}

	public void setSelectDoc(List<Doc> selectDoc) {
		this.selectDoc = selectDoc;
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

	public void setTxApproveCode(String txApproveCode) {
		this.txApproveCode = txApproveCode;
	}

	public void setTxStatusName(String txStatusName) {
		this.txStatusName = txStatusName;
	}

	public void setTxTime(String txTime) {
		this.txTime = txTime;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	/**
	 * Doc is a non-static, package-private inner class, so each instance carries a hidden
	 * reference to the IncomeInfo that created it and needs an enclosing instance to be built
	 * (outer.new Doc()). Serializing a Doc therefore also writes that enclosing IncomeInfo. Code
	 * outside this package cannot name the type.
	 */
	class Doc implements Serializable{
		/**
		 * docCode is the only data a Doc carries; it is null until setDocCode is called.
		 */
		private String docCode;

		public String getDocCode() {
			return docCode;
		}

		public void setDocCode(String docCode) {
			this.docCode = docCode;
		}
	}
}
