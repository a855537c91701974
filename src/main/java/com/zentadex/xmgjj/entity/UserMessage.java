/*
 * Holds one user message as nine Strings and carries it through Bundles as a Parcelable. A parser
 * fills it through setters. List and detail code read the id, title, content, time and unread
 * flag. writeToParcel writes the fields from id through unreadFlag in declaration order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.zentadex.xmgjj.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户消息(公告/通知)实体, 由 JsonParser.parseUserMessage 从报文中取出。
 * Parcelable, 因为登录广播与消息列表通过 Bundle 传递它("msgLogin"、"LoginNewsMost"、"detailMsg")。
 */
public class UserMessage implements Parcelable {

	private String id;			//消息编号
	private String infoType;	//消息类型
	private String infoTitle;	//消息标题
	private String content;		//消息内容
	private String chanCode;	//渠道代码
	private String subSystem;	//子系统
	private String receiveId;	//接收人
	private String inputTime;	//录入时间
	/**
	 * 未读标志, "1" 为未读(列表上显示提示), "0" 为已读。
	 * parseUserMessage 通过 setCreateTime 写入: 新消息传 "1", 分页列表传 "0"。
	 */
	private String unreadFlag;

	public UserMessage() {

	}

	/**
	 * 读取顺序须与 writeToParcel 的写入顺序一致。
	 */
	protected UserMessage(Parcel in) {
		id = in.readString();
		infoType = in.readString();
		infoTitle = in.readString();
		content = in.readString();
		chanCode = in.readString();
		subSystem = in.readString();
		receiveId = in.readString();
		inputTime = in.readString();
		// Read last because unreadFlag is the last string written; without this read, a message
		// passed through a Bundle would lose its unread state.
		unreadFlag = in.readString();
	}

	public static final Creator<UserMessage> CREATOR = new Creator<UserMessage>() {
		@Override
		public UserMessage createFromParcel(Parcel in) {
			return new UserMessage(in);
		}

		@Override
		public UserMessage[] newArray(int size) {
			return new UserMessage[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	/**
	 * 消息标题(infoTitle)。
	 */
	public String getTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}

	public void setSubSystem(String subSystem) {
		this.subSystem = subSystem;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getInputTime() {
		return inputTime;
	}

	/**
	 * 列表显示用的时间, 即录入时间 inputTime。
	 */
	public String getTime() {
		// Returns the same field as getInputTime, so both change together whenever setInputTime is
		// called.
		return inputTime;
	}

	public void setInputTime(String inputTime) {
		this.inputTime = inputTime;
	}

	/**
	 * 同 setUnreadFlag: parseUserMessage 以此写入未读标志("1" 未读, "0" 已读)。
	 */
	public void setCreateTime(String createTime) {
		setUnreadFlag(createTime);
	}

	public String getUnreadFlag() {
		return unreadFlag;
	}

	public void setUnreadFlag(String unreadFlag) {
		this.unreadFlag = unreadFlag;
	}

	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(infoType);
		dest.writeString(infoTitle);
		dest.writeString(content);
		dest.writeString(chanCode);
		dest.writeString(subSystem);
		dest.writeString(receiveId);
		dest.writeString(inputTime);
		dest.writeString(unreadFlag);
	}
}
