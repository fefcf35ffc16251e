// Stand-in for Baidu's location SDK (com.baidu.location.BDLocationListener): the callback the app implements.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
