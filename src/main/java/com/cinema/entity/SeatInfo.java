/*
 * Seat record in a second shape: UUID ids, row and column as strings, a group code, related seat
 * UUIDs, and X and Y kept as strings rather than Seat's ints.
 */
package com.cinema.entity;

import java.util.List;
import java.util.UUID;

/**  
 * 座位实体对象
 */
public class SeatInfo{
	
	public  UUID Id;

	public UUID HallId;
	
	public int Type;
	
	public int Status;
	
	public String SeatCode;

	public String RowNum; //行 

	public String ColumnNum;//列
	
	public String GroupCode;//位的组编号
	
	public List<UUID> RelateSiteId;
	
	public String XCoord;
	public String YCoord;
	

	
	
}
