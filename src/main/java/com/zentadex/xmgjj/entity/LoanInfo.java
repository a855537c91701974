/*
 * Groups a list of Htinfo and a list of Qzinfo in one Serializable object; the setters store the
 * given list references as they are.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

public class LoanInfo implements Serializable{

	/**
	 * 合同信息
	 */
	private List<Htinfo> htinfo;
	/**
	 * 权证信息
	 */
	private List<Qzinfo> qzinfo;
	
	public List<Htinfo> getHtinfo() {
		return htinfo;
	}
	
	public List<Qzinfo> getQzinfo() {
		return qzinfo;
	}
	public void setHtinfo(List<Htinfo> htinfo) {
		this.htinfo = htinfo;
	}
	
	public void setQzinfo(List<Qzinfo> qzinfo) {
		this.qzinfo = qzinfo;
	}

	
}
