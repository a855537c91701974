/*
 * Pairs an int icon value with a display name for one menu entry; the only constructor needs both,
 * and the setters can replace either later.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;

/**
 * @Description:首页九宫格的实体
 */
public class Menu implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 注入图片资源的id
	 */
	private int iconPath;

	/**
	 * 显示的名称
	 */
	private String name;

	public Menu(int iconPath, String name) {
		super();
		this.iconPath = iconPath;
		this.name = name;
	}

	public int getIconPath() {
		return iconPath;
	}

	public String getName() {
		return name;
	}

	public void setIconPath(int iconPath) {
		this.iconPath = iconPath;
	}

	public void setName(String name) {
		this.name = name;
	}

}
