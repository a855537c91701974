/*
 * Serializable list result with a total count and rows of sGuideD. Each row holds date, time, name
 * and a url as strings. It has the same shape as ServiceGuide, with url taking the place of the
 * business kind, and the rows print inside the outer toString.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

public class ServiceGuideD implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Static nested class, so rows can be created and deserialized on their own without an outer
	 * instance.
	 */
	public static class sGuideD implements Serializable{
		private static final long serialVersionUID = 1L;
		private String operDate;/*日期*/
		private String rank;/*时间*/
		private String name;/*姓名*/
		private String url;
		public sGuideD(){}
		public sGuideD(String operDate, String rank, String name, String url) {
			super();
			this.operDate = operDate;
			this.rank = rank;
			this.name = name;
			this.url = url;
		}
		public static long getSerialversionuid() {
			return 1L;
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
		public String getUrl() {
			return url;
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
		public void setUrl(String url) {
			this.url = url;
		}
		@Override
		public String toString() {
			return "sGuideD [operDate=" + operDate + ", rank=" + rank
					+ ", name=" + name + ", url=" + url + "]";
		}
		
	}
	/**
	 * The count is stored as given and is never checked against the number of rows.
	 */
	private String totalNum;/*总人数*/
	private List<sGuideD> row;
	public ServiceGuideD(){}
	public ServiceGuideD(String totalNum, List<sGuideD> row) {
		super();
		this.totalNum = totalNum;
		this.row = row;
	}
	public static long getSerialversionuid() {
		return 1L;
	}
	public List<sGuideD> getRow() {
		return row;
	}
	public String getTotalNum() {
		return totalNum;
	}
	public void setRow(List<sGuideD> row) {
		this.row = row;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	@Override
	public String toString() {
		return "ServiceGuide [totalNum=" + totalNum + ", row=" + row + "]";
	}
}
