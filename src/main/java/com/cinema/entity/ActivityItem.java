/*
 * Lightweight activity list entry with name, list image, validity flag and type.
 */
package com.cinema.entity;

public final class ActivityItem  {
	public String Id;
	
	
	public String Name;
	
	
	public String ListImage;
	
	
	public boolean Valid;
	
	
	public byte Type;
}
