/*
 * Response that lists the collected films as FilmBasic entries, on top of the AppResultBase
 * status.
 */
package com.app.results;

import com.cinema.entity.FilmBasic;

import java.util.ArrayList;

/**
 * @类名 FilmCollectSelectResult
 */
public class FilmCollectSelectResult extends AppResultBase {
    public ArrayList<FilmBasic> Films;
}
