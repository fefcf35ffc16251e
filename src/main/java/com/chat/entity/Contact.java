/*
 * Holds one chat contact as a plain mutable bean. It stores the contact's identity (owner, jid,
 * user and display names, index letter), presence mode and message, avatar and date, and a summary
 * of the latest conversation: last message, its date, status, type and unread count. Accessors
 * only store and return values, with no validation or side effects, so callers decide which fields
 * are filled and in what order.
 */
package com.chat.entity;

import com.cinema.activity.R;

/**
 * 聊天联系人类
 */
public class Contact{
	/**所属用户*/
	private String owner;
	/**标识jid*/
	private String jid;
	/**显示的名字*/
	private String nickName;
	/**用户名*/
	private String userName;
	/**昵称简写*/
	private char nickLetter;
	/**状态  online|offline*/
	private String statusMode;
	private String statusMessage;
	
	private String dynamic;
	
     private String avatar;//头像
     /**
      * This is a boxed Long, so getDate returns null until setDate is called, and unboxing that
      * null into a long throws NullPointerException.
      */
     private Long date;
    /**是否显示索引字母*/
    private Boolean isLetter = false;
    /**默认头像*/
    private int defaultAvatar = R.drawable.ic_default_head;
    /**最后一条消息 */
    private String lastMsg;
    /**最后一条消息的发送日期 */
    private String lastDate;
    /**消息状态 */
    private String msgStatus;
    /**消息类型*/
    private int msgType;
    /**未读消息数目 */
    private int unReadCount = 0;
    
    
    
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getOwner() {
		return owner;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	/**
	 * Reads the value stored by setJid.
	 */
	public String getJid() {
		return jid;
	}
	public void setUserName(String Name) {
		this.userName = Name;
	}
	/**
	 * Returns the value stored by setUserName.
	 */
	public String getUserName() {
		return this.userName;
	}
	public void setNickName(String Name) {
		this.nickName = Name;
	}
	public String getNickName() {
		return this.nickName;
	}
	public void setNickLetter(char letter) {
		nickLetter = letter;
	}
	public char getNickLetter() {
		return nickLetter;
	}
	public String getStatusMode() {
		return statusMode;
	}
	public void setStatusMode(String statusMode) {
		this.statusMode = statusMode;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}




	/**
	 * Writes only to dynamic; nickName is left unchanged.
	 */
	public void setDynamic(String dynamic) {
		this.dynamic = dynamic;
	}
	public String getDynamic() {
		return dynamic;
	}
	
	
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setDate(Long date) {
		this.date = date;
	}
	public Long getDate() {
		return this.date;
	}
	
	/**
	 * The parameter is a primitive, so isLetter can never become null and the unboxing in
	 * getIsLetter cannot throw; the field starts as false.
	 */
	public void setIsLetter(boolean isletter) {
		this.isLetter = isletter;
	}
	public boolean getIsLetter() {
		return this.isLetter;
	}
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}
	public String getLastMsg() {
		return lastMsg;
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public String getLastDate() {
		return lastDate;
	}
	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}
	public String getMsgStatus() {
		return msgStatus;
	}
	public void setMsgType(int msgType){
		this.msgType = msgType;
	}
	public int getMsgType(){
		return this.msgType;
	}
	/**
	 * There is no range check, so a negative or any other int is stored as given; the count starts
	 * at 0.
	 */
	public void setUnReadCount(int unReadCount){
		this.unReadCount = unReadCount;
	}
	public int getUnReadCount(){
		return this.unReadCount;
	}
    
}
