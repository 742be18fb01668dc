// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClient): reports the position from the
// setting `stub.location` ("lat,lng"; "none" = no fix, reported as TypeCriteriaException; default near
// Tian'anmen, Beijing; read at each report) to its listeners on the main thread, a second after start() (a fix
// takes a moment) and then every scanSpan ms (when scanSpan >= 1000). A GPS fix when the option opens GPS, else a network fix; address,
// description and nearby places come from the stand-ins' place list (com.baidu.mapapi.Places) when asked for.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = locate(option);
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public static void setAgreePrivacy(boolean agree) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.postDelayed(report, 1000);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private static BDLocation locate(LocationClientOption option) {
        BDLocation l = new BDLocation();
        l.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        l.coorType = option.coorType;
        LatLng p = Places.currentPosition();
        if (p == null) {
            l.locType = BDLocation.TypeCriteriaException;
            l.locTypeDescription = "no location basis: the stand-in's setting stub.location says there is no fix";
            return l;
        }
        l.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        l.locTypeDescription = option.openGps ? "GPS location successful" : "NetWork location successful";
        l.latitude = p.latitude;
        l.longitude = p.longitude;
        l.radius = option.openGps ? 10f : 40f;
        List<Places.Place> area = Places.near(p.latitude, p.longitude, Places.AREA_METERS);
        List<Places.Place> near = Places.near(p.latitude, p.longitude, Places.NEAR_METERS);
        if (option.needAddress && !area.isEmpty()) {
            Places.Place a = area.get(0);
            l.country = "中国";
            l.countryCode = "0";
            l.province = a.province;
            l.city = a.city;
            l.cityCode = String.valueOf(a.adCode / 100 * 100);
            l.district = a.district;
            l.street = near.isEmpty() ? "" : a.street;
            l.streetNumber = near.isEmpty() ? "" : a.streetNumber;
            l.addrStr = l.country + (a.province.equals(a.city) ? "" : a.province) + a.city + a.district + l.street + l.streetNumber;
        }
        if (option.needLocationDescribe && !near.isEmpty()) l.locationDescribe = "在" + near.get(0).name + "附近";
        if (option.needLocationPoiList) {
            l.poiList = new ArrayList<>();
            for (Places.Place n : near.subList(0, Math.min(5, near.size()))) {
                l.poiList.add(new Poi(n.uid, n.name, 1 - n.distanceTo(p.latitude, p.longitude) / Places.NEAR_METERS, n.tag, n.address()));
            }
        }
        return l;
    }
}
