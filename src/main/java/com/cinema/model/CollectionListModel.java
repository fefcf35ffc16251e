/*
 * Wraps a single list of Film entities.
 */
package com.cinema.model;

import com.cinema.entity.Film;

import java.util.List;

public class CollectionListModel {

    public List<Film> list;
}
