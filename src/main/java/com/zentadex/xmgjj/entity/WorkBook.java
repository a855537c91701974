/*
 * Serializable bean for a document entry: sequence number, name, template code and type as
 * strings. The fields are public and also have getters and setters, and toString lists all four.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

/**
 * 文书
 */
public class WorkBook implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 序号
     */
    public String seqno;
    /**
     * 文书名称
     */
    public String name;
    /**
     * 模板代码
     */
    public String code;
    /**
     * 文书类型
     */
    public String dictType;

    public WorkBook(){}

	/**
	 * Positional constructor taking its arguments in field order. All four are strings, so their
	 * order must be kept when calling it.
	 */
	public WorkBook(String seqno, String name, String code, String dictType) {
		super();
		this.seqno = seqno;
		this.name = name;
		this.code = code;
		this.dictType = dictType;
	}

	public String getCode() {
		return code;
	}

	public String getDictType() {
		return dictType;
	}

	public String getName() {
		return name;
	}

	public String getSeqno() {
		return seqno;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	@Override
	public String toString() {
		return "WorkBook [seqno=" + seqno + ", name=" + name + ", code=" + code
				+ ", dictType=" + dictType + "]";
	}
    
    
}
