/*
 * Bundles a user's profile, recent films, favourite cinema and follow flag as public fields.
 */
package com.chat.model;

import com.cinema.entity.Cinema;
import com.cinema.entity.Film;
import com.cinema.entity.User;

import java.util.List;

public class PersonalSpaceModel {
	public User basicInfo;
	public List<Film> recentWatching;
	public Cinema favoriteCinema;
	public Boolean isUserFollowed;
}
