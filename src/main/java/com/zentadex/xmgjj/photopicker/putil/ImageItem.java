/*
 * Holds one picker grid entry (a file path, an optional thumbnail and a selected flag) and makes
 * it Parcelable so lists of it can travel in intents.
 */
package com.zentadex.xmgjj.photopicker.putil;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选图网格中的一张图片: 文件路径、缩略图和选中状态。
 * Parcelable, 因为 MainActivityPhoto2 以 putParcelableArrayListExtra("data_photo") 返回所选图片。
 */
public class ImageItem implements Parcelable {

	private String path;		//图片文件路径
	private Bitmap bitmap;		//网格中显示的缩略图, 可为 null
	private boolean selected;	//是否选中

	public ImageItem() {

	}

	/**
	 * 读取顺序须与 writeToParcel 一致。
	 */
	protected ImageItem(Parcel in) {
		path = in.readString();
		bitmap = in.readParcelable(Bitmap.class.getClassLoader());
		// Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
		selected = in.readByte() != 0;
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild single items and arrays from a
	 * Parcel.
	 */
	public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
		@Override
		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		// A present thumbnail is written whole into the parcel along with the path; a null bitmap
		// is written as null and comes back as null.
		dest.writeParcelable(bitmap, flags);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
}
