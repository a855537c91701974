/*
 * Holds one contract record as eight text fields plus two lists, with a toString that prints every
 * value. The fields are public and the accessors simply mirror them. Entries in qsr use the
 * non-static inner class Qsr, so each entry is tied to an enclosing Htinfo.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

public class Htinfo implements Serializable{
	/**
	 * Fixed at 1; older serialized copies leave added fields null and drop renamed ones.
	 */
	private static final long serialVersionUID = 1L;
	public String hth;
	public String barq;
	public String fwyt;
	public String slrq;
	public String htje;
	public String jzmj;
	public String yszh;
	public String fwzl;
	/**
	 * Typed as Object, so serializing an Htinfo throws NotSerializableException if any element is
	 * not Serializable.
	 */
	public List<Object> dyxx;
	public List<Qsr> qsr;
	
	public Htinfo() {
		super();
	}
	public Htinfo(String hth, String barq, String fwyt, String slrq,
			String htje, String jzmj, String yszh, String fwzl,
			List<Object> dyxx, List<Qsr> qsr) {
		super();
		this.hth = hth;
		this.barq = barq;
		this.fwyt = fwyt;
		this.slrq = slrq;
		this.htje = htje;
		this.jzmj = jzmj;
		this.yszh = yszh;
		this.fwzl = fwzl;
		this.dyxx = dyxx;
		this.qsr = qsr;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getBarq() {
		return barq;
	}
	public List<Object> getDyxx() {
		return dyxx;
	}
	public String getFwyt() {
		return fwyt;
	}
	public String getFwzl() {
		return fwzl;
	}
	public String getHth() {
		return hth;
	}
	public String getHtje() {
		return htje;
	}
	public String getJzmj() {
		return jzmj;
	}
	public List<Qsr> getQsr() {
		return qsr;
	}
	public String getSlrq() {
		return slrq;
	}
	public String getYszh() {
		return yszh;
	}
	public void setBarq(String barq) {
		this.barq = barq;
	}
	public void setDyxx(List<Object> dyxx) {
		this.dyxx = dyxx;
	}
	public void setFwyt(String fwyt) {
		this.fwyt = fwyt;
	}
	public void setFwzl(String fwzl) {
		this.fwzl = fwzl;
	}
	public void setHth(String hth) {
		this.hth = hth;
	}
	public void setHtje(String htje) {
		this.htje = htje;
	}
	public void setJzmj(String jzmj) {
		this.jzmj = jzmj;
	}
	public void setQsr(List<Qsr> qsr) {
		this.qsr = qsr;
	}
	public void setSlrq(String slrq) {
		this.slrq = slrq;
	}
	public void setYszh(String yszh) {
		this.yszh = yszh;
	}
	/**
	 * Lists print through their own toString, so a qsr entry appears as "Qsr [name=A, zjhm=1,
	 * zjlx=2]", and any null field or list prints as "null".
	 */
	@Override
	public String toString() {
		return "Htinfo [hth=" + hth + ", barq=" + barq + ", fwyt=" + fwyt
				+ ", slrq=" + slrq + ", htje=" + htje + ", jzmj=" + jzmj
				+ ", yszh=" + yszh + ", fwzl=" + fwzl + ", dyxx=" + dyxx
				+ ", qsr=" + qsr + "]";
	}
	
	
	/**
	 * Because Qsr is not static, it is built as h.new Qsr(...) from an existing Htinfo h, and
	 * serializing a Qsr also serializes that enclosing Htinfo.
	 */
	public class Qsr implements Serializable{
		private static final long serialVersionUID = 1L;
		public String name;
		public String zjhm;
		public String zjlx;
		public Qsr() {
			super();
		}
		public Qsr(String name, String zjhm, String zjlx) {
			super();
			this.name = name;
			this.zjhm = zjhm;
			this.zjlx = zjlx;
		}
		public String getName() {
			return name;
		}
		/**
		 * Unlike the outer class's getter, this is an instance method, so it needs a Qsr to call;
		 * it returns 1.
		 */
		public long getSerialversionuid() {
			return serialVersionUID;
		}
		public String getZjhm() {
			return zjhm;
		}
		public String getZjlx() {
			return zjlx;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setZjhm(String zjhm) {
			this.zjhm = zjhm;
		}
		public void setZjlx(String zjlx) {
			this.zjlx = zjlx;
		}
		@Override
		public String toString() {
			return "Qsr [name=" + name + ", zjhm=" + zjhm + ", zjlx=" + zjlx
					+ "]";
		}
		
		
	}
}
