/*
 * Response that carries a list of Cinema entries along with the base status.
 */
package com.app.results;

import com.cinema.entity.Cinema;

import java.util.ArrayList;

/**
 * @类名 CinemaSelectResult
 */
public class CinemaSelectResult extends AppResultBase {
    public ArrayList<Cinema> Cinemas;
}
