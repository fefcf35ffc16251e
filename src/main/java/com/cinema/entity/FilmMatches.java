/*
 * Describes one screening: cinema, hall and film UUIDs plus codes, language, show and end times as
 * strings, three float prices (Price, StandardPrice, LowestPrice), sale mode and status.
 */
package com.cinema.entity;

import java.util.UUID;

/**  
 * 场次信息
 */
public class FilmMatches {
	public UUID Id;

	public UUID CinemaId;

	public UUID HallId;

	public UUID FilmId;

	public String FilmCode;

	public String Lang;

	public String ShowTime;

	public byte SaleMode;

	public float Price;

	public float StandardPrice;

	public float LowestPrice;

	public String Remark;

	public int Status;

	public String HallCode;

	public String HallType;

	public String EndTime;

	public String MatcheCode;

	public String HallName;
	
	

}
