package com.cinema.entity;

import java.io.Serializable;

/**  
 *  场次
 */
public final class Matche implements Serializable{

	/**
	 * Serializable, so new fields must be serializable too. Dates and times are strings and prices
	 * are floats.
	 */
	public String Id;

	
	/**
	 * 影厅名称
	 */
	public String HallName;

	/**
	 * 影厅Id
	 */
	public String HallId;
	
	
	/**
	 * 类型
	 */
	public String HallTypeName;

	/**
	 * 市场价
	 */
	public float  StandardPrice;

	/**
	 * 现价
	 */
	public float Price;

	/**
	 * 语言
	 */
	public String Lang;

	/**
	 * 当前播映场次的影片放映日期
	 */
	public String ShowDate;
	
	/**
	 * 放映散场时间
	 */
	public String EndTime;

	/**
	 * 放映时间
	 */
	public String ShowTime;
	
	/**
	 * 场次编码
	 */
	public String MatcheCode;

}
