/*
 * Wraps one page of bank-branch results: the BankBranches entries in row plus the paging markers
 * isLast, totalNum and totalPage. All paging values are kept as strings and never interpreted
 * here. An instance can be built empty and filled by setters, or in one call through the
 * four-argument constructor.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * <b>标题</b>：支行查询列表 <br>
 * feild: <br>
 * 字段名称：<br>
 * isLast 是否为最后一页<br>
 * totalNum总记录数 <br>
 * totalPage 总页数 <br>
 * row 支行列表 <br>
 */
public class BankBranchesList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String isLast; // 是否为最后一页
	private String totalNum; // 总记录数
	private String totalPage; // 总页数

	/**
	 * Entries of this page; the list reference is stored and returned as given, so callers share
	 * one list with this object.
	 */
	private List<BankBranches> row;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getIsLast() {
		return isLast;
	}

	public List<BankBranches> getRow() {
		return row;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}

	public void setRow(List<BankBranches> row) {
		this.row = row;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public BankBranchesList() {
		super();
	}

	/**
	 * Arguments are stored in declaration order; row is kept by reference, not copied.
	 */
	public BankBranchesList(String isLast, String totalNum, String totalPage,
			List<BankBranches> row) {
		super();
		this.isLast = isLast;
		this.totalNum = totalNum;
		this.totalPage = totalPage;
		this.row = row;
	}

	/**
	 * Concatenating row calls the list's toString, which prints each BankBranches through its own
	 * toString; null fields or a null row print as "null".
	 */
	@Override
	public String toString() {
		return "BankBranchesList [isLast=" + isLast + ", totalNum=" + totalNum
				+ ", totalPage=" + totalPage + ", row=" + row + "]";
	}

	

}
