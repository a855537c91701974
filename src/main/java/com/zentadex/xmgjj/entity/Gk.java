/*
 * Pairs a list of RowBean entries with a separate text total. Nothing keeps totalNum equal to the
 * list size, so the two can differ.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

public class Gk implements Serializable{
	private List<RowBean> row;
	private String totalNum;

	public List<RowBean> getRow() {
		return row;
	}

	public String getTotalNum() {
		return totalNum;
	}

	/**
	 * Stores the caller's list reference itself, so later changes the caller makes to that list
	 * show through getRow.
	 */
	public void setRow(List<RowBean> row) {
		this.row = row;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	/**
	 * Being static, a RowBean can be created without a Gk. Serializing a Gk also requires its list
	 * implementation to be serializable.
	 */
	public static class RowBean implements Serializable{
		private String name;
		private String operDate;
		private String rank;
		private String url;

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

	}
}
