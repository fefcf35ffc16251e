/*
 * Adds a PersonalSpace payload as Data on top of the fields inherited from AppResultBase.
 */
package com.cinema.model;

import com.app.results.AppResultBase;
import com.cinema.entity.Cinema;
import com.cinema.entity.Film;

import java.util.List;

public class PersonalSpaceModel extends AppResultBase {
    public PersonalSpace Data;
    
    /**
     * Non-static inner class, so each instance is tied to an enclosing PersonalSpaceModel; it
     * holds the favorite Cinema, a follow flag, basic user info and recent Film entries.
     */
    public class PersonalSpace
    {
    	public Cinema FavoriteCinema;
    	/**
    	 * Boxed, so it stays null when unset.
    	 */
    	public Boolean IsUserFollowed;
    	public UserModel BasicInfo;
    	public List<Film> RecentWatching;
    }
}
