/*
 * Serializable list result for a service guide: a total count plus rows. Each row is an sGuide
 * holding date, time, name and business kind as strings. Both classes are plain beans whose
 * toString output nests, so printing a ServiceGuide also prints every row.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

public class ServiceGuide implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Static nested class, so rows can be built and deserialized without an enclosing ServiceGuide
	 * instance.
	 */
	public static class sGuide implements Serializable{
		private static final long serialVersionUID = 1L;
		private String operDate;/*日期*/
		private String rank;/*时间*/
		private String name;/*姓名*/
		private String busKind;/*业务*/
		public sGuide(){}
		public sGuide(String operDate, String rank, String name, String busKind) {
			super();
			this.operDate = operDate;
			this.rank = rank;
			this.name = name;
			this.busKind = busKind;
		}
		public static long getSerialversionuid() {
			return 1L;
		}
		public String getBusKind() {
			return busKind;
		}
		public String getName() {
			return name;
		}
		public String getOperDate() {
			return operDate;
		}
		public String getRank() {
			return rank;
		}
		public void setBusKind(String busKind) {
			this.busKind = busKind;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setOperDate(String operDate) {
			this.operDate = operDate;
		}
		public void setRank(String rank) {
			this.rank = rank;
		}
		@Override
		public String toString() {
			return "sGuide [operDate=" + operDate + ", rank=" + rank + ", name="
					+ name + ", busKind=" + busKind + "]";
		}
	}
	/**
	 * The count is kept as text and is never computed from row, so it can disagree with
	 * row.size().
	 */
	private String totalNum;/*总人数*/
	private List<sGuide> row;
	public ServiceGuide(){}
	public ServiceGuide(String totalNum, List<sGuide> row) {
		super();
		this.totalNum = totalNum;
		this.row = row;
	}
	public static long getSerialversionuid() {
		return 1L;
	}
	public List<sGuide> getRow() {
		return row;
	}
	public String getTotalNum() {
		return totalNum;
	}
	public void setRow(List<sGuide> row) {
		this.row = row;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	/**
	 * Delegates to the list's toString, which in turn calls sGuide.toString for each row.
	 */
	@Override
	public String toString() {
		return "ServiceGuide [totalNum=" + totalNum + ", row=" + row + "]";
	}
}
