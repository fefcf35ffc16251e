/*
 * Carries a message string, a Boolean result and a film list.
 */
package com.chat.model;

import com.cinema.entity.Film;

import java.util.List;

public class ResultFilmModel
{
	public String Message;
	public Boolean Result;
	public List<Film> data;
}
