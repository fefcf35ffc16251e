/*
 * Holds two Film lists, named upFilms and hotFilms.
 */
package com.cinema.model;

import com.cinema.entity.Film;

import java.util.List;

public class FilmListModel {

    public List<Film> upFilms;

    public List<Film> hotFilms;

}
