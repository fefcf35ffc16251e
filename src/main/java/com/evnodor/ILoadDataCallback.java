/*
 * Callback receiving a finished load's result, typed as AsyncDataLoader's RequestResult.
 */
package com.evnodor;

public interface ILoadDataCallback{
      void onLoadComplete(AsyncDataLoader.RequestResult result);
}
