// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.route.TransitRouteResult): a result type none of the stand-ins makes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
