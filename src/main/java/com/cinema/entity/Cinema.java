package com.cinema.entity;

/**  
 * 影院
 */
public class Cinema{
	/**
	 * Id is a String, and the coordinates below are also strings, so parse them before any numeric
	 * use.
	 */
	public String Id;
	/**
	 * 影院名称
	 */
	public String Name;

	/**
	 * 英文名
	 */
	public String SubName;

	/**
	 * 影院地址
	 */
	public String Address;

	/**
	 * 纬度
	 */
	public String Latitude;

	/**
	 * 经度
	 */
	public String Longitude;
	

	/**
	 * 影院集团，排序
	 */
	public int Sort;


	/**
	 * 影院集团，状态
	 */
	public int Status;

	

	

	public String CinemaCode;
	
	
}
