package com.app.results;

import com.cinema.entity.FilmComment;

/**
 * @类名 CommentPublishResult
 */
public class CommentPublishResult extends AppResultBase {
    /**
     * 实体
     */
    public FilmComment FilmComment;
    /**
     * 跟帖用户数量
     */
    public int FollowCount;
}
