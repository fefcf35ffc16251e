/*
 * Pairs one Film with its list of FilmPhoto entries.
 */
package com.cinema.model;

import com.cinema.entity.Film;
import com.cinema.entity.FilmPhoto;

import java.util.List;

public class FilmInfoModel {

    public Film film;

    public List<FilmPhoto> filmPhotos;
}
