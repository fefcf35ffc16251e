package com.evnodor;

/**
 * Takes AsyncDataLoader's nested RequestResult, not the top-level RequestResult class.
 */
public interface ILoadDataCallback{
      void onObtainDrawable(AsyncDataLoader.RequestResult result);
}
