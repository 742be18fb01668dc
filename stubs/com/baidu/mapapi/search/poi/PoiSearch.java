// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.poi.PoiSearch): keyword search in the stand-ins'
// place list (com.baidu.mapapi.Places): places whose name, address or tag holds the keyword, in the city when
// cityLimit is set ("北京" matches "北京市"), paged (pages start at 0); an empty page is RESULT_NOT_FOUND.
// The result reaches the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        List<PoiInfo> found = new ArrayList<>();
        for (Places.Place p : Places.ALL) {
            boolean inCity = !option.cityLimit || (option.city != null && cityName(p.city).equals(cityName(option.city)));
            if (inCity && (p.name.contains(keyword) || p.address().contains(keyword) || p.tag.contains(keyword))) {
                found.add(p.toPoiInfo(0));
            }
        }
        int from = option.pageNum * option.pageCapacity, to = Math.min(found.size(), from + option.pageCapacity);
        PoiResult result = new PoiResult();
        if (from < 0 || from >= to) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else result.allPoi = new ArrayList<>(found.subList(from, to));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
        return true;
    }

    private static String cityName(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    public void destroy() {
        listener = null;
    }
}
