/*
 * Response that carries a page of FilmComment entries and a comment count, along with the base
 * status.
 */
package com.app.results;

import com.cinema.entity.FilmComment;

import java.util.ArrayList;

/**
 * @类名 CommentPagingResult
 */
public class CommentPagingResult extends AppResultBase {
    public ArrayList<FilmComment> FilmComments;
    public int CommentCount;
}
