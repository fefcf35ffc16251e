/*
 * Response that carries a single Cinema along with the AppResultBase status fields.
 */
package com.app.results;

import com.cinema.entity.Cinema;

/**
 * @类名 CinemaGetResult
 */
public class CinemaGetResult extends AppResultBase {
    public Cinema Cinema;
}
