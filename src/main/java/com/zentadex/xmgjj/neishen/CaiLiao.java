/*
 * Holds the list of first-review materials as code and name pairs. The list field has no
 * initializer and stays null until the setter runs. A body without loanAcceptDoc therefore yields
 * a null list rather than an empty one, so readers must check for null before iterating.
 */
package com.zentadex.xmgjj.neishen;

import java.util.List;

/**
 * 低收入贴息初审材料清单(2612 报文体, 字典类型 DOCLOANTX), 由 fastjson 从报文体解析:
 * {"loanAcceptDoc":[{"docCode":"01","docName":"..."}, ...]}。
 * fastjson 经无参构造和 setter 填值, 所以嵌套类须为 public static 并带 setter。
 */
public class CaiLiao {

	private List<LoanAcceptDocBean> loanAcceptDoc;	//初审材料

	public List<LoanAcceptDocBean> getLoanAcceptDoc() {
		return loanAcceptDoc;
	}

	public void setLoanAcceptDoc(List<LoanAcceptDocBean> loanAcceptDoc) {
		this.loanAcceptDoc = loanAcceptDoc;
	}

	/**
	 * 一项初审材料: 材料代码与名称。代码 "05" 为"其他", 其说明写在申请的 remark 中。
	 */
	public static class LoanAcceptDocBean {
		private String docCode;	//材料代码
		private String docName;	//材料名称

		public String getDocCode() {
			return docCode;
		}

		public void setDocCode(String docCode) {
			this.docCode = docCode;
		}

		public String getDocName() {
			return docName;
		}

		public void setDocName(String docName) {
			this.docName = docName;
		}
	}
}
