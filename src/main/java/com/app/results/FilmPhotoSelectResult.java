/*
 * Response that carries a list of FilmPhoto entries along with the base status.
 */
package com.app.results;

import com.cinema.entity.FilmPhoto;

import java.util.ArrayList;

/**
 * @类名 FilmPhotoSelectResult
 */
public class FilmPhotoSelectResult extends AppResultBase {
    public ArrayList<FilmPhoto> FilmPhotos;
}
