// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.poi.PoiResult): one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    ArrayList<PoiInfo> allPoi;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
