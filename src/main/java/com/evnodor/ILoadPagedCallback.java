/*
 * Callback receiving the InfoResult produced once a load has completed.
 */
package com.evnodor;

import com.cinema.entity.InfoResult;

public interface ILoadPagedCallback
{
    void onLoadComplete(InfoResult metaInfo);
}
