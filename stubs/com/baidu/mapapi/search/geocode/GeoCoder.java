// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.geocode.GeoCoder): reverse geocoding from the
// stand-ins' place list (com.baidu.mapapi.Places): the places within Places.NEAR_METERS of the point, nearest
// first (the list is too sparse to apply the option's recall radius); RESULT_NOT_FOUND when no listed place
// is within Places.AREA_METERS. The result reaches the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng p = option.location;
        if (p == null || Places.near(p.latitude, p.longitude, Places.AREA_METERS).isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = p;
            for (Places.Place place : Places.near(p.latitude, p.longitude, Places.NEAR_METERS)) {
                result.poiList.add(place.toPoiInfo(place.distanceTo(p.latitude, p.longitude)));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
