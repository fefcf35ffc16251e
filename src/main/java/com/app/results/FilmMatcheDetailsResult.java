/*
 * Response that carries a list of Seat entries, a list of row strings and the maximum number of
 * seats that can be selected, on top of the base status.
 */
package com.app.results;

import com.cinema.entity.Seat;

import java.util.ArrayList;

/**
 * @类名 FilmMatcheDetailsResult
 */
public class FilmMatcheDetailsResult extends AppResultBase {
    /**
     * 座位信息
     */
    public ArrayList<Seat> Seats;
    public ArrayList<String> Rows;
    /**
     * 座位数最大值
     */
    public int MaxSeatSelectCount;
}
