/*
 * Holds one record of ten String fields, two untyped lists and a list of Qsr entries, where the
 * inner Qsr class stores a name, two document fields and a zyfe value. The fields are public, so
 * callers can bypass the getters and setters, which only read and assign. toString joins every
 * field, including each list's own toString output, into one line.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

public class Qzinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 授记 日期
	public String sjrq;
	// 交易金额
	public String jyje;
	// 房屋用途
	public String fwyt;
	// 出让土地起始时间
	public String cqlysj;
	// 建筑面积
	public String jzmj;
	// 登记日期
	public String djrq;
	// 总层数
	public String zcs;
	// 权证号
	public String qzh;
	// 建筑结构
	public String jzjg;
	// 房屋座落
	public String fwzl;
	// 抵押信息
	public List<Object> dyxx;
	// 土地出让年限
	public List<Object> tdcrnx;
	/**
	 * Only this list has a declared element type; dyxx and tdcrnx are List<Object>, so readers
	 * must cast their elements.
	 */
	public List<Qsr> qsr;

	public Qzinfo() {
		super();
	}

	/**
	 * The parameter order matches the field order; with ten adjacent Strings, a swapped argument
	 * still compiles and is stored in the wrong field.
	 */
	public Qzinfo(String sjrq, String jyje, String fwyt, String cqlysj,
			String jzmj, String djrq, String zcs, String qzh, String jzjg,
			String fwzl, List<Object> dyxx, List<Object> tdcrnx, List<Qsr> qsr) {
		super();
		this.sjrq = sjrq;
		this.jyje = jyje;
		this.fwyt = fwyt;
		this.cqlysj = cqlysj;
		this.jzmj = jzmj;
		this.djrq = djrq;
		this.zcs = zcs;
		this.qzh = qzh;
		this.jzjg = jzjg;
		this.fwzl = fwzl;
		this.dyxx = dyxx;
		this.tdcrnx = tdcrnx;
		this.qsr = qsr;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCqlysj() {
		return cqlysj;
	}

	public String getDjrq() {
		return djrq;
	}

	public String getFwyt() {
		return fwyt;
	}

	public String getFwzl() {
		return fwzl;
	}

	public String getJyje() {
		return jyje;
	}

	public String getJzjg() {
		return jzjg;
	}

	public String getJzmj() {
		return jzmj;
	}

	/**
	 * The list accessors are named getListDyxx, getListQsr and getListTdcrnx, while the fields are
	 * dyxx, qsr and tdcrnx. Binding by property name and direct field access therefore use
	 * different names.
	 */
	public List<Object> getListDyxx() {
		return dyxx;
	}

	public List<Qsr> getListQsr() {
		return qsr;
	}

	public List<Object> getListTdcrnx() {
		return tdcrnx;
	}

	public String getQzh() {
		return qzh;
	}

	public String getSjrq() {
		return sjrq;
	}

	public String getZcs() {
		return zcs;
	}

	public void setCqlysj(String cqlysj) {
		this.cqlysj = cqlysj;
	}

	public void setDjrq(String djrq) {
		this.djrq = djrq;
	}

	public void setFwyt(String fwyt) {
		this.fwyt = fwyt;
	}

	public void setFwzl(String fwzl) {
		this.fwzl = fwzl;
	}

	public void setJyje(String jyje) {
		this.jyje = jyje;
	}

	public void setJzjg(String jzjg) {
		this.jzjg = jzjg;
	}

	public void setJzmj(String jzmj) {
		this.jzmj = jzmj;
	}

	public void setListDyxx(List<Object> dyxx) {
		this.dyxx = dyxx;
	}

	public void setListQsr(List<Qsr> qsr) {
		this.qsr = qsr;
	}

	public void setListTdcrnx(List<Object> tdcrnx) {
		this.tdcrnx = tdcrnx;
	}

	public void setQzh(String qzh) {
		this.qzh = qzh;
	}

	public void setSjrq(String sjrq) {
		this.sjrq = sjrq;
	}

	public void setZcs(String zcs) {
		this.zcs = zcs;
	}

	@Override
	public String toString() {
		// Null fields and lists appear as the text null instead of throwing, because string
		// concatenation converts them.
		return "Qzinfo [sjrq=" + sjrq + ", jyje=" + jyje + ", fwyt=" + fwyt
				+ ", cqlysj=" + cqlysj + ", jzmj=" + jzmj + ", djrq=" + djrq
				+ ", zcs=" + zcs + ", qzh=" + qzh + ", jzjg=" + jzjg
				+ ", fwzl=" + fwzl + ", dyxx=" + dyxx + ", tdcrnx=" + tdcrnx
				+ ", qsr=" + qsr + "]";
	}

	/**
	 * 
	 * 抵押人
	 * 
	 */
	public class Qsr implements Serializable {

		private static final long serialVersionUID = 1L;

		// 抵押人姓名
		public String name;
		// 证件 号码
		public String zjhm;
		// 证件 类型
		public String zjlx;
		public String zyfe;

		/**
		 * Qsr is a non-static inner class, so it can only be constructed through an enclosing
		 * instance, as in qzinfo.new Qsr(). Serializing a Qsr also writes that enclosing Qzinfo.
		 */
		public Qsr() {
			super();
		}

		/**
		 * Takes zyfe first, unlike the field order name, zjhm, zjlx, zyfe, so callers must follow
		 * this parameter order.
		 */
		public Qsr(String zyfe, String name, String zjhm, String zjlx) {
			super();
			this.zyfe = zyfe;
			this.name = name;
			this.zjhm = zjhm;
			this.zjlx = zjlx;
		}

		public String getName() {
			return name;
		}

		/**
		 * An instance method rather than a static one, returning the same constant 1.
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

		public String getZyfe() {
			return zyfe;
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

		public void setZyfe(String zyfe) {
			this.zyfe = zyfe;
		}

		@Override
		public String toString() {
			return "Qsr [zyfe=" + zyfe + ", name=" + name + ", zjhm=" + zjhm
					+ ", zjlx=" + zjlx + "]";
		}
	}
}
