// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.route.RoutePlanSearch): driving routes computed from
// the two ends: one route along the street grid (first east-west to the end's longitude, then north-south),
// its length by haversine and its duration at 30 km/h; ends under 10 m apart are ST_EN_TOO_NEAR. The result
// reaches the listener on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private static final double METRES_PER_SECOND = 30 / 3.6;
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult result = new DrivingRouteResult();
        LatLng s = option.from == null ? null : option.from.location, e = option.to == null ? null : option.to.location;
        if (s == null || e == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else if (Places.distance(s.latitude, s.longitude, e.latitude, e.longitude) < 10) {
            result.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
        } else {
            DrivingRouteLine line = new DrivingRouteLine();
            LatLng corner = new LatLng(s.latitude, e.longitude);
            for (LatLng[] leg : new LatLng[][]{{s, corner}, {corner, e}}) {
                int d = (int) Math.round(Places.distance(leg[0].latitude, leg[0].longitude, leg[1].latitude, leg[1].longitude));
                if (d == 0) continue;
                line.steps.add(new DrivingRouteLine.DrivingStep(leg[0], leg[1], d));
                line.distance += d;
            }
            line.duration = (int) Math.round(line.distance / METRES_PER_SECOND);
            result.routeLines.add(line);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
