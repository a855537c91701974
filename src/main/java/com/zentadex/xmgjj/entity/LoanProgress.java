/*
 * Holds one step of a loan progress display: a finish flag, a step name and a message, all Strings
 * filled by setters and read through getters. Values are stored as given, and nothing here checks
 * that finishFlag is "1" or any other value.
 */
package com.zentadex.xmgjj.entity;

/**
 * 贷款办理进度中的一个环节, 由 LoanProgressActivity 填充, LoanProgressView 绘制。
 */
public class LoanProgress {

	private String finishFlag;	//完成标志, "1" 为已完成
	private String processName;	//环节名称
	private String processMsg;	//环节说明, 以空格分行显示

	/**
	 * 环节说明(processMsg)。
	 */
	public String getProcessMsg() {
		return processMsg;
	}

	/**
	 * 完成标志(finishFlag), "1" 表示该环节已完成。
	 */
	public String getFinishFlag() {
		return finishFlag;
	}

	/**
	 * 环节名称(processName)。
	 */
	public String getProcessName() {
		return processName;
	}

	public void setFinishFlag(String finishFlag) {
		this.finishFlag = finishFlag;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setProcessMsg(String processMsg) {
		this.processMsg = processMsg;
	}
}
