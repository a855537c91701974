/*
 * Holds the current picks in one static list shared by the picker screens, reachable under two
 * field names that refer to the same object.
 */
package com.zentadex.xmgjj.photopicker.putil;

import java.util.ArrayList;

/**
 * 当前已选图片的全局容器(最多 9 张), 选图页、相册页和预览页共用。
 * selectedImages 与 selectedItems 是同一个列表的两个名字; 各页面在销毁时清空它。
 */
public class PhotoSelection {

	/** 已选图片 */
	public static final ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();

	/** 同 selectedImages(同一列表) */
	public static final ArrayList<ImageItem> selectedItems = selectedImages;

	private PhotoSelection() {
	}
}
