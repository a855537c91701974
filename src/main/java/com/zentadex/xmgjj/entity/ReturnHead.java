/*
 * Serializable response header with serial number, date, time, channel, result code and message,
 * transaction code, operation type, and handling point and department, all as strings. The fields
 * are public and also have getters and setters, so both routes read and write the same values.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

public class ReturnHead implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 业务服务流水号
	 */
	public String SpSerial;
	/**
	 * 交易日期
	 */
	public String TrsDate;
	/**
	 * 渠道标示
	 */
	public String ChanCode;
	/**
	 * 交易时间
	 */
	public String TrsTime;
	/**
	 * 返回代码
	 */
	public String ResCode;
	/**
	 * 交易代码
	 */
	public String TrsCode;
	/**
	 * 操作类型
	 */
	public String TrsAppType;
	/**
	 * 业务办理点
	 */
	public String TrsTell;
	/**
	 * 业务办理部门
	 */
	public String TrsCent;
	/**
	 * 返回描述
	 */
	public String ResMsg;

	/**
	 * Leaves all ten fields null for later filling through setters or direct field access.
	 */
	public ReturnHead(){}

	/**
	 * Arguments are positional and all strings, in the same order as the field declarations, so
	 * swapping two of them still compiles with no warning.
	 */
	public ReturnHead(String spSerial, String trsDate, String chanCode,
                      String trsTime, String resCode, String trsCode,
                      String trsAppType, String trsTell, String trsCent,
                      String resMsg) {
		super();
		SpSerial = spSerial;
		TrsDate = trsDate;
		ChanCode = chanCode;
		TrsTime = trsTime;
		ResCode = resCode;
		TrsCode = trsCode;
		TrsAppType = trsAppType;
		TrsTell = trsTell;
		TrsCent = trsCent;
		ResMsg = resMsg;
	}



	public String getChanCode() {
		return ChanCode;
	}

	/**
	 * Result code is returned as raw text, and nothing here checks or interprets its value.
	 */
	public String getResCode() {
		return ResCode;
	}

	public String getResMsg() {
		return ResMsg;
	}

	public String getSpSerial() {
		return SpSerial;
	}

	public String getTrsAppType() {
		return TrsAppType;
	}

	public String getTrsCent() {
		return TrsCent;
	}

	public String getTrsCode() {
		return TrsCode;
	}

	public String getTrsDate() {
		return TrsDate;
	}

	public String getTrsTell() {
		return TrsTell;
	}

	public String getTrsTime() {
		return TrsTime;
	}

	public void setChanCode(String chanCode) {
		ChanCode = chanCode;
	}

	public void setResCode(String resCode) {
		ResCode = resCode;
	}

	public void setResMsg(String resMsg) {
		ResMsg = resMsg;
	}

	public void setSpSerial(String spSerial) {
		SpSerial = spSerial;
	}

	public void setTrsAppType(String trsAppType) {
		TrsAppType = trsAppType;
	}

	public void setTrsCent(String trsCent) {
		TrsCent = trsCent;
	}

	public void setTrsCode(String trsCode) {
		TrsCode = trsCode;
	}

	public void setTrsDate(String trsDate) {
		TrsDate = trsDate;
	}

	public void setTrsTell(String trsTell) {
		TrsTell = trsTell;
	}

	public void setTrsTime(String trsTime) {
		TrsTime = trsTime;
	}
	
}
