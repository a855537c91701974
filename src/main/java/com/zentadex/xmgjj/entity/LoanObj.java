/*
 * Holds a title and content pair for one cell of a calculation result. Both are set once in the
 * constructor and, with no setters, only read afterwards.
 */
package com.zentadex.xmgjj.entity;

/**
 * 贷款计算结果的一格: 标题与内容, 由 CalculateActivity 生成, LoanObjAdapter 显示。
 */
public class LoanObj {

	private String title;	//标题
	private String content;	//内容

	public LoanObj(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
