// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.poi.PoiIndoorResult): a result type none of the stand-ins makes.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
