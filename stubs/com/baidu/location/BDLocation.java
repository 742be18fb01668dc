// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation): a position fix with its address,
// surroundings and diagnostics, as plain fields (the app stores it as JSON).
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    public double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE, altitude = Double.MIN_VALUE;
    public float radius, direction = -1, speed;
    public int locType, satelliteNumber, gpsAccuracyStatus, userIndoorState = -1, operators;
    public String time, locTypeDescription, coorType;
    public String country, countryCode, province, city, cityCode, district, town, street, streetNumber, addrStr, locationDescribe;
    public List<Poi> poiList;
    public PoiRegion poiRegion;

    public boolean hasAltitude() {
        return altitude != Double.MIN_VALUE;
    }
}
