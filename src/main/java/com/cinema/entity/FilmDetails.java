/*
 * Film detail response: it extends AppResultBase and adds the film's text fields, a single
 * CategoryContent string instead of Film's list, cover and trailer paths, a boolean Collected, and
 * watch figures.
 */
package com.cinema.entity;

import com.app.results.AppResultBase;

/**  
 * 影片详情
 */
public class FilmDetails extends AppResultBase {

	public String Id;

	public String Name;

	public String Area;

	public float ScoreAmount;

	public String CategoryContent;

	public String Director;

	public String MainActor;

	public String ReleaseDate;

	public String Sentence;

	public String Intro;

	public String CoverPath;

	public String TrailerPath;
	
	public boolean Collected;
	
	public int WatchCount;
	
	public int WatchTime;
	
	

}
