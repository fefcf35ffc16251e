// Stand-in for Baidu's location SDK (com.baidu.location.LocationClientOption): the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    /**
     * Mode and coorType are never read here, while Baidu's SDK applies both.
     */
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
