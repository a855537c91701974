/*
 * Serializable holder for two lists, one of Qzinfo and one of Htinfo records. The lists are set
 * through the constructor or setters, and the getters return those same references.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

/*房地产信息*/
public class RealEstateInformation implements Serializable {
	private static final long serialVersionUID = 1L;
	List<Qzinfo> qzinfo;
	List<Htinfo> htinfo;
	public RealEstateInformation(){
		
	}
	public RealEstateInformation(List<Qzinfo> qzinfo, List<Htinfo> htinfo) {
		super();
		this.qzinfo = qzinfo;
		this.htinfo = htinfo;
	}
	/**
	 * Returns the literal 1L, the same value as serialVersionUID, without reading the field.
	 */
	public static long getSerialversionuid() {
		return 1L;
	}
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
	@Override
	public String toString() {
		// Each list prints through its own toString, and a list that was never set prints as null.
		return "RealEstateInformation [qzinfo=" + qzinfo + ", htinfo="
				+ htinfo + "]";
	}
}
