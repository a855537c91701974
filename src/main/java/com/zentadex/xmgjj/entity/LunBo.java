/*
 * Holds a flag, a version and an ordered list of RowBean entries, each describing one image by
 * URL, title, rank and click settings. All values are Strings, stored and returned unchanged. The
 * static nested RowBean can be created and serialized without a LunBo.
 */
package com.zentadex.xmgjj.entity;

import java.io.Serializable;
import java.util.List;

public class LunBo implements Serializable{
	
	private String flag;
	private String version;
	/**
	 * The setter and getter share this list reference; it stays null until set.
	 */
	private List<RowBean> row;
	public String getFlag() {
		return flag;
	}
	public List<RowBean> getRow() {
		return row;
	}
	public String getVersion() {
		return version;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public void setRow(List<RowBean> row) {
		this.row = row;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public static class RowBean  implements Serializable{
		private String clickContent;
		private String clickType;
		private String clickUrl;
		private String imgTitle;
		private String imgUrl;
		/**
		 * rank is text, so comparing it as a String puts "10" before "2"; numeric ordering needs
		 * parsing first.
		 */
		private String rank;
		public String getClickContent() {
			return clickContent;
		}
		public String getClickType() {
			return clickType;
		}
		public String getClickUrl() {
			return clickUrl;
		}
		public String getImgTitle() {
			return imgTitle;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public String getRank() {
			return rank;
		}
		public void setClickContent(String clickContent) {
			this.clickContent = clickContent;
		}
		public void setClickType(String clickType) {
			this.clickType = clickType;
		}
		public void setClickUrl(String clickUrl) {
			this.clickUrl = clickUrl;
		}
		public void setImgTitle(String imgTitle) {
			this.imgTitle = imgTitle;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public void setRank(String rank) {
			this.rank = rank;
		}


	}
}
