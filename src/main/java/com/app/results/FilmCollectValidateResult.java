package com.app.results;

/**
 * @类名 FilmCollectValidateResult
 */
public class FilmCollectValidateResult extends AppResultBase
{
    /**
     * 收藏标记
     */
    public boolean Collected;
}
