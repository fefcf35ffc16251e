/*
 * Serializable film photo with a full-size Path and a thumbnail MinPath.
 */
package com.cinema.entity;

import java.io.Serializable;

/**  
 * 电影图片
 */
public class FilmPhoto implements Serializable{


	public String Id;

	/**
	 * 路径
	 */
	public String Path;

	/**
	 * 缩略图路径
	 */
	public String MinPath;
	

}
