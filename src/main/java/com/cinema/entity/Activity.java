/*
 * Holds an activity record as public fields: ids as UUID, times as plain strings, and separate
 * paths for background, head, middle, foot and general images.
 */
package com.cinema.entity;

import java.util.UUID;

/**  
 * 活动 
 */
public class Activity {
	public UUID Id;
	public int Type;
	public int TicketCount;
	
	public float StandardPrice;
	
	public UUID TargetId;
	
	public UUID ActivityTempleId;
	
	public String Name;
	
	public UUID CinemaId;
	
	public UUID AdminId;
	
	public int Status;
	
	public String Remark;
	
	public String BeginTime;
	
	public String EndTime;
	
	public String CreateTime;

	public String BackgroundPath;

	public String HeadImagePath;
	
	public String MiddleImagePath;
	
	public String FootImagePath;
	
	public String ImagePath;
}
