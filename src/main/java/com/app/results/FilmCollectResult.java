package com.app.results;

/**
 * @类名 FilmCollectResult
 */
public class FilmCollectResult extends AppResultBase
{
    /**
     * 收藏标记
     */
    public boolean Collected;
    /**
     * 影片Id
     */
    public String FilmId;
}
