package com.app.results;

import com.cinema.entity.FilmBasic;

import java.util.ArrayList;

/**
 * @类名 FilmSelectResult
 */
public class FilmSelectResult extends AppResultBase {
    /**
     * 正在热映的影片
     */
    public ArrayList<FilmBasic> HotFilms;
    /**
     * 即将热映的影片
     */
    public ArrayList<FilmBasic> FutureFilms;
}
