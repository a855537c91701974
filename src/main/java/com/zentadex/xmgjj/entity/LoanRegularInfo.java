/*
 * Holds one combined loan acceptance record: the applicant, the gjj part, the bank part, the total
 * and the status, each a raw String set by the parser. Every code field that has a name field
 * (both repay methods and the status) keeps the code and its display text side by side. totalAmt
 * is stored as given, and nothing here checks that it equals gjjAmt plus bankAmt. The class has
 * setters only, so no getter here reads its values back.
 */
package com.zentadex.xmgjj.entity;

/**
 * 贷款受理(组合贷款)信息, 由 JsonParser.parseLoanRegularInfo 从 7019 报文体填充。
 * 所有值按报文原样以字符串保存。
 */
public class LoanRegularInfo {

	private String loanCode;		//贷款编号
	private String bankCode;		//银行代码
	private String bankName;		//银行名称
	private String certNo;			//证件号码
	private String custName;		//客户姓名
	private String gjjAmt;			//公积金贷款金额
	private String gjjPeriod;		//公积金贷款年限
	private String gjjRepay;		//公积金还款方式
	private String gjjRepayName;	//公积金还款方式名称
	private String bankAmt;			//商业贷款金额
	private String bankPeriod;		//商业贷款年限
	private String bankRepay;		//商业贷款还款方式
	private String bankRepayName;	//商业贷款还款方式名称
	private String totalAmt;		//贷款总额
	private String loanStatus;		//贷款状态
	private String loanStatusName;	//贷款状态名称

	public void setLoanCode(String loanCode) {
		this.loanCode = loanCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setGjjAmt(String gjjAmt) {
		this.gjjAmt = gjjAmt;
	}

	public void setGjjPeriod(String gjjPeriod) {
		this.gjjPeriod = gjjPeriod;
	}

	public void setGjjRepay(String gjjRepay) {
		this.gjjRepay = gjjRepay;
	}

	public void setGjjRepayName(String gjjRepayName) {
		this.gjjRepayName = gjjRepayName;
	}

	public void setBankAmt(String bankAmt) {
		this.bankAmt = bankAmt;
	}

	public void setBankPeriod(String bankPeriod) {
		this.bankPeriod = bankPeriod;
	}

	public void setBankRepay(String bankRepay) {
		this.bankRepay = bankRepay;
	}

	public void setBankRepayName(String bankRepayName) {
		this.bankRepayName = bankRepayName;
	}

	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}

	public void setLoanStatus(String loanStatus) {
		this.loanStatus = loanStatus;
	}

	public void setLoanStatusName(String loanStatusName) {
		this.loanStatusName = loanStatusName;
	}
}
