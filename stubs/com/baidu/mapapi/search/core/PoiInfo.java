// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.core.PoiInfo): a place found by a search
// (distance in metres from the point searched around, 0 for a city search).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid, name, address, province, city, area, tag, postCode;
    public int adCode;
    public LatLng location;
    public double distance;
}
