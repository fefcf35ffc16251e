package com.app.results;

import com.cinema.entity.FilmComment;
import com.cinema.entity.FilmDetails;
import com.cinema.entity.FilmPhoto;

import java.util.ArrayList;

/**
 * @类名 FilmDetailsResult
 */
public class FilmDetailsResult extends AppResultBase {
    /**
     * 是否热映
     */
    public boolean IsHot;
    /**
     * 影片详细信息
     */
    public FilmDetails FilmDetails;
    /**
     * 精彩照片
     */
    public ArrayList<FilmPhoto> FilmPhotos;
    /**
     * 精彩照片数量
     */
    public int FilmPhotoCount;
    /**
     * 用户剧照
     */
    public ArrayList<FilmComment> FilmComments;
    /**
     * 用户剧照数量
     */
    public int FilmCommentCount;
}
