/*
 * Carries one chat message between the XMPP service and the UI. It holds who sent it and to whom
 * (ids, names, aliases, avatars), its type and direction, its text or audio content, attached file
 * and thumbnail locations, and its load and delivery state. All fields are public, so callers such
 * as the search fragments assign them directly; some also have getters and setters that read or
 * write the same field. The constructor presets an incoming text message, and senders overwrite
 * those defaults before handing the object to the service.
 */
package com.chat.entity;

import com.config.XMPPConstant;

import java.io.Serializable;

/**
 * No explicit serialVersionUID is declared, so the runtime computes one from the class shape, and
 * adding or removing fields changes it.
 */
public class MessageInfo extends Entity implements Serializable {

	/**消息类型:
	 *1:文当消息
	 *2:音频消息
	 *3:图片消息
	 *4:系统消息：群或通讯录等
	 *5:视频消息
	 *6:地理位置消息
	 *7:通讯录消息
	 */
	public int MsgType;// 1:文当消息,2:音频消息,3:图片消息,4:系统消息：群或通讯录等,5:视频消息,6:地理位置消息,7:通讯录消息
	/**消息发送方向：
	 *0、接收
	 *1、发送
	 */
	public int IsSend;//0、接收，1、发送
	/**本地主键 */
	public long MsgId;
	/**发送方用户名或昵称*/
	public String FromName;
	/**发送方身份标识*/
	public String FromId;
	/**接收方身份标识*/
	public String ToId;
	/**接收方用户名或昵称*/
	public String ToName;
	/**聊天方别名或群名称*/
	public String ToAlias;
	/**
	 * This is the sender's alias; sendAddMessage fills it from the current user's nickname.
	 */
	public String FromAlias;
	/**消息唯一标识*/
	public String PacketId;
	/**消息发送时间戳*/
	public long CreateTime;
	/**消息内容*/
	public String Content;
	/**文件路径*/
	public String FilePath;
	/**文件Url地址*/
    public String FileUrl;
    /**文件名*/
    public String FileName;
	/**缩略图路径*/
	public String ThumPath;
	/**缩略图地址*/
	public String ThumUrl;
	/**时长 */
	public int PlayTime;
	/**语音内容(Base64) */
	public String AudioContent;
	/**
	 * The constructor sets this to 0, and it has no accessor, so it is reached only as a public
	 * field.
	 */
	public long UpdateTime;
	
	/**文件传输或接收状态 (XMPPConstant.MESSAGE_STATE_*):
	 *0、not loaded，
	 *1、loading或者uploading，
	 *2、success，3、upload failed，4、load failed
	 */
	public int LoadStatus;
	
	/**消息发送状态:
	 * 0、failed，
	 *1、发送中，
	 *2、成功
	 * */
	public int DeliveryStatus;// 0、failed，1、发送中，2、成功
	
	/**
	 * ToAvatar has no accessors, while FromAvatar does; sendAddMessage assigns both directly.
	 */
	public String FromAvatar;
	
	public String ToAvatar;
	
	/**
	 * The defaults describe a received text message whose file part counts as finished and whose
	 * delivery state is new. An outgoing message must override IsSend, MsgType and DeliveryStatus,
	 * as sendAddMessage does. Object fields stay null, so a plain text message has null file and
	 * thumbnail paths.
	 */
	public MessageInfo() {
		super();
		this.IsSend = XMPPConstant.INCOMING;
		this.MsgType=XMPPConstant.MESSAGE_TYPE_TEXT;
		this.LoadStatus = XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED;
		this.DeliveryStatus=XMPPConstant.DS_NEW;
		this.PlayTime=0;
		this.CreateTime=0;
		this.UpdateTime=0;
	}

	public String getFromId() {
		return FromId;
	}

	public void setFromId(String fromJid) {
		FromId = fromJid;
	}
	
	public String getFromAvatar() {
		return FromAvatar;
	}

	public void setFromAvatar(String fromAvatar) {
		FromAvatar = fromAvatar;
	}

	public String getToId() {
		return ToId;
	}

	public void setToId(String toid) {
		ToId = toid;
	}
	
	public String getToAlias() {
		return ToAlias;
	}

	public void setToAlias(String toAlias) {
		ToAlias = toAlias;
	}

	public String getPacketId() {
		return PacketId;
	}

	public void setPacketId(String packetid) {
		PacketId = packetid;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	/**
	 * Senders store System.currentTimeMillis() here, giving milliseconds since the epoch; 0 means
	 * it was never set.
	 */
	public void setCreateTime(long sendTime) {
		CreateTime = sendTime;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String msgContent) {
		Content = msgContent;
	}

	public int getMsgType() {
		return MsgType;
	}

	public void setMsgType(int msgType) {
		MsgType = msgType;
	}

	public int getIsSend() {
		return IsSend;
	}

	public void setIsSend(int isSend) {
		IsSend = isSend;
	}

	
	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}
	
	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String SavePath) {
		FilePath = SavePath;
	}

	
	public String getFileUrl() {
		return FileUrl;
	}

	public void setFileUrl(String SaveUrl) {
		FileUrl = SaveUrl;
	}

	public String getThumPath() {
		return ThumPath;
	}

	public void setThumPath(String msgThumPath) {
		ThumPath = msgThumPath;
	}
	
	public String getThumUrl() {
		return ThumUrl;
	}

	public void setThumUrl(String msgThumUrl) {
		ThumUrl = msgThumUrl;
	}

	public int getDeliveryStatus() {
		return DeliveryStatus;
	}

	public void setDeliveryStatus(int deliveryStatus) {
		DeliveryStatus = deliveryStatus;
	}

	public int getLoadStatus() {
		return LoadStatus;
	}

	public void setLoadStatus(int loadState) {
		LoadStatus = loadState;
	}

	public int getPlayTime() {
		return PlayTime;
	}

	public void setPlayTime(int playTime) {
		PlayTime = playTime;
	}
	
}
