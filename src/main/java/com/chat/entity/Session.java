/*
 * Plain data holder for one conversation entry: who it is from and to, the peer's name, alias and
 * avatar, the last content with its message type and creation time, a dispose flag and an unread
 * count, each read and written through its own getter and setter.
 */
package com.chat.entity;

/**
 * 会话实体类: 一行会话记录 (session 表)
 */
public class Session {
	private String FromId;
	private String ToId;
	private String ToName;
	private String ToAlias;
	private String ToAvatar;
	private String Content;
	private int MsgType;
	private long CreateTime;
	private int IsDispose;
	/**
	 * Starts at zero, the same as Java's default for an int field, so a new session counts no
	 * unread messages until setUnReaded is called.
	 */
	private int UnReaded = 0;

	public String getFromId() {
		return FromId;
	}

	public void setFromId(String fromId) {
		FromId = fromId;
	}

	public String getToId() {
		return ToId;
	}

	public void setToId(String toId) {
		ToId = toId;
	}

	public String getToName() {
		return ToName;
	}

	public void setToName(String toName) {
		ToName = toName;
	}

	public String getToAlias() {
		return ToAlias;
	}

	public void setToAlias(String toAlias) {
		ToAlias = toAlias;
	}

	public String getToAvatar() {
		return ToAvatar;
	}

	public void setToAvatar(String toAvatar) {
		ToAvatar = toAvatar;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getMsgType() {
		return MsgType;
	}

	public void setMsgType(int msgType) {
		MsgType = msgType;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}

	public int getIsDispose() {
		return IsDispose;
	}

	public void setIsDispose(int isDispose) {
		IsDispose = isDispose;
	}

	public int getUnReaded() {
		return UnReaded;
	}

	public void setUnReaded(int unReaded) {
		UnReaded = unReaded;
	}
}
