// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClientOption): how a LocationClient reports.
package com.baidu.location;

/**
 * Only stores settings; this stub's LocationClient ignores locationMode and locationNotify, unlike
 * the real SDK.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public boolean openGps;
    public int scanSpan;
    public String coorType = "gcj02";
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean needAddress, locationNotify, needLocationDescribe, needLocationPoiList;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needLocationPoiList = need;
    }
}
