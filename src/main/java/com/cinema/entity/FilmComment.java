/*
 * Holds one film comment with author, avatar, text, relative time, and agree and follow counts; it
 * is Serializable, and HasAgreed is a Boolean that may be null.
 */
package com.cinema.entity;

import java.io.Serializable;

/**  
 * 影片评论
 */
public class FilmComment implements Serializable{


	public String UserId;

	/**
	 * 昵称
	 */
	public String NickName;
	
	
	/**
	 * 头像
	 */
	public String AvatarPath;

	/**
	 * 内容 
	 */
	public String Content;

	/**
	 * 距发表时间
	 */
	public String TimeLong;

	/**
	 * 赞同
	 */
	public int AgreeCount;

	/**
	 * 跟帖
	 */
	public int FollowCount;

	/**
	 * 是否赞过
	 */
	public Boolean HasAgreed;
	
	public String Id;
	
	

}
