/*
 * Carries full film data: identifiers, credits, scores, categories as a string list, cover,
 * thumbnail and trailer paths, and watch figures. IsCollect is a Boolean and may be null.
 * Extending TEnity lets films sit in InfoResult's item array.
 */
package com.cinema.entity;

import java.util.List;
import java.util.UUID;

/**  
 * 影片
 */
public class Film extends TEnity{

	public UUID Id;

	public String FilmCode;

	public String SourceUrl;

	public String Name;

	public String Area;

	public float ScoreAmount;

	public int ScoreCount;

	public String Director;

	public String MainActor;

	public String Intro;

	public String Sentence;

	public List<String> Category;
	
	public String ReleaseDate;

	public byte ReleaseType;

	public int WatchTime;

	public String CoverPath;

	public String MinCoverPath;
	
	public int WatchCount ;

	public String TrailerPath;
	
	public Boolean IsCollect;
	
	public byte Status; 
	
	public String CreateTime;
	
	public String ReleaseInfo;
	

}
