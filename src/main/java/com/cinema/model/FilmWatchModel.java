/*
 * Adds a Film list as Data to the fields inherited from AppResultBase.
 */
package com.cinema.model;

import com.app.results.AppResultBase;
import com.cinema.entity.Film;

import java.util.List;

public class FilmWatchModel extends AppResultBase {
    public List<Film> Data;
}
