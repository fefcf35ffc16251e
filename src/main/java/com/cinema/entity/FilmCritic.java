/*
 * Stores one film review with author name and avatar, a java.util.Date creation time, the film
 * code it belongs to, and agree, against and message counts.
 */
package com.cinema.entity;

import java.util.Date;
import java.util.UUID;

/**  
 * 影片影评
 */
public class FilmCritic extends TEnity{
	/**
	 * UUID
	 */
	public UUID Id;
	/**
	 * 电影影评
	 */
	public String Content;

	public String UserAvatar;

	public Date CreateTime;

	public String UserName;

	/**
	 * 影片Id
	 */
	public String FilmCode;

	/**
	 * 反对
	 */
	public int AgainstCount;

	/**
	 * 赞同
	 */
	public int AgreeCount;

	/**
	 * 评论
	 */
	public int MessageCount;
	
	
}
