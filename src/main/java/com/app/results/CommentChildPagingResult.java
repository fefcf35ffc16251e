/*
 * Response that carries a page of child FilmComment entries plus a comment count, on top of the
 * base status.
 */
package com.app.results;

import com.cinema.entity.FilmComment;

import java.util.ArrayList;

/**
 * @类名 CommentChildPagingResult
 */
public class CommentChildPagingResult extends AppResultBase {
    public ArrayList<FilmComment> FilmComments;
    public int CommentCount;
}
