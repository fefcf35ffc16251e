/*
 * Minimal film summary for listings; Collected is an int here, while FilmDetails uses a boolean.
 */
package com.cinema.entity;

/**  
 * 电影基本信息
 */
public class FilmBasic {
	public String Id;

	public String Name;

	public float ScoreAmount;

	public String Director;

	public String MainActor;

	public String ReleaseDate;

	public String CoverPath;
	public int Collected;
	
	

}
