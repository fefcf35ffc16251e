// Stand-in for Baidu's map SDK (com.baidu.mapapi.SDKInitializer): the stand-in has no engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
