package com.app.results;

import com.cinema.entity.Matche;

import java.util.ArrayList;

/**
 * @类名 FilmMatcheSelectResult
 */
public class FilmMatcheSelectResult extends AppResultBase {
    /**
     * 排期集合
     */
    public ArrayList<Matche> Matches;
    /**
     * 场次时间
     */
    public ArrayList<String> MatcheDates;
}
