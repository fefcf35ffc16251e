/*
 * One page of FilmComment entries, with a current index and a count.
 */
package com.cinema.model;

import com.cinema.entity.FilmComment;

import java.util.List;

public class FilmCommentModel {
    public List<FilmComment> comments;

    public int current;

    public int count;

}
