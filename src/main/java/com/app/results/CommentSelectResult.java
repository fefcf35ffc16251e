package com.app.results;

import com.cinema.entity.FilmComment;

import java.util.ArrayList;

/**
 * @类名 CommentSelectResult
 */
public class CommentSelectResult extends AppResultBase {
    /**
     * 评论列表
     */
    public ArrayList<FilmComment> FilmComments;
    /**
     * 评论数量
     */
    public int FilmCommentCount;
}
