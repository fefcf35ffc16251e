/*
 * Wraps a Baidu LocationClient that is set up once with GPS, high-accuracy mode, bd09ll
 * coordinates and a 5000 ms scan span. locationGet starts the client and registers a listener. The
 * listener passes the first fix to the caller, then stops the client and unregisters itself, so
 * each call yields one location. locationStop halts the client before a fix arrives.
 */
package com.cinema.services;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class BaiduMapService {

    /**
     * The same client and option pair is reused across every locationGet call.
     */
    private LocationClient locationClient;

    private LocationClientOption locationClientOption;

    public BaiduMapService(Context context){
        // The SDK is initialized before the LocationClient is built from the same context.
        SDKInitializer.initialize(context);
        locationClient = new LocationClient(context);

        locationClientOption = new LocationClientOption();
        //设置是否打开GPS
        locationClientOption.setOpenGps(true);
        //设置定位模式：高精度，低功耗，仅设备
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置坐标类型：国测局加密经纬度，百度加密经纬度（bd09ll），百度加密墨卡托（bd09），GPS设备获取的经纬度
        locationClientOption.setCoorType("bd09ll");
        //设置发起定位请求的间隔时间
        locationClientOption.setScanSpan(5000);

        // Options are applied once here, so every later start uses them.
        locationClient.setLocOption(locationClientOption);
    }

    /**
     * Each call registers a new listener, and that listener removes itself after its first
     * callback.
     */
    public void locationGet(final ILocationGet locationGet)
    {
        locationClient.start();
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                //返回位置

                LatLng latLng=new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
                // Latitude and longitude are passed in the bd09ll coordinates set in the
                // constructor.
                locationGet.locationGetComplete(latLng);
                // Stopping right after the first fix keeps the 5000 ms scan from sending repeated
                // results.
                locationClient.stop();
                locationClient.unRegisterLocationListener(this);
            }
        });
    }

    /**
     * Only stops the client; a listener already registered by locationGet stays registered.
     */
    public void locationStop()
    {
        locationClient.stop();
    }

    public interface ILocationGet
    {
        void locationGetComplete(LatLng location);
    }
}
