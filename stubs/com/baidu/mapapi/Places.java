// Stand-in for the Baidu SDKs' outside data (shared by the map, search, location and trace stand-ins):
// a small place list that search, geocoding and location compute from, the device position taken from
// the setting `stub.location` ("lat,lng", default near Tian'anmen, Beijing; "none" = no fix), and the
// distance between coordinates (haversine).
package com.baidu.mapapi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Places {
    /** Places this near a point count as its surroundings (nearby POIs, reverse geocoding). */
    public static final double NEAR_METERS = 3000;
    /** The nearest place within this distance gives a point its province, city and district. */
    public static final double AREA_METERS = 50000;

    public static final class Place {
        public final String uid, name, tag, province, city, district, street, streetNumber;
        public final int adCode;
        public final double latitude, longitude;

        Place(String uid, String name, String tag, String province, String city, String district, int adCode,
              String street, String streetNumber, double latitude, double longitude) {
            this.uid = uid; this.name = name; this.tag = tag; this.province = province; this.city = city;
            this.district = district; this.adCode = adCode; this.street = street; this.streetNumber = streetNumber;
            this.latitude = latitude; this.longitude = longitude;
        }

        public String address() {
            return (province.equals(city) ? "" : province) + city + district + street + streetNumber;
        }

        public double distanceTo(double lat, double lng) {
            return distance(latitude, longitude, lat, lng);
        }

        public PoiInfo toPoiInfo(double distance) {
            PoiInfo p = new PoiInfo();
            p.uid = uid; p.name = name; p.address = address(); p.province = province; p.city = city;
            p.area = district; p.adCode = adCode; p.tag = tag; p.location = new LatLng(latitude, longitude);
            p.distance = distance;
            return p;
        }
    }

    public static final List<Place> ALL = Arrays.asList(
            new Place("bj001", "天安门广场", "旅游景点", "北京市", "北京市", "东城区", 110101, "东长安街", "", 39.903100, 116.397600),
            new Place("bj002", "北京站", "火车站", "北京市", "北京市", "东城区", 110101, "毛家湾胡同", "甲13号", 39.902800, 116.427000),
            new Place("bj003", "北京西站", "火车站", "北京市", "北京市", "丰台区", 110106, "莲花池东路", "118号", 39.894600, 116.321800),
            new Place("bj004", "北京南站", "火车站", "北京市", "北京市", "丰台区", 110106, "车站路", "12号", 39.865200, 116.378600),
            new Place("bj005", "北京首都国际机场", "机场", "北京市", "北京市", "顺义区", 110113, "机场路", "", 40.079900, 116.603100),
            new Place("bj006", "中关村广场", "商务大厦", "北京市", "北京市", "海淀区", 110108, "中关村大街", "", 39.983600, 116.316400),
            new Place("bj007", "国家体育场", "体育场馆", "北京市", "北京市", "朝阳区", 110105, "国家体育场南路", "1号", 39.992900, 116.396500),
            new Place("bj008", "国贸商城", "购物中心", "北京市", "北京市", "朝阳区", 110105, "建国门外大街", "1号", 39.909600, 116.459900),
            new Place("sh001", "人民广场", "旅游景点", "上海市", "上海市", "黄浦区", 310101, "人民大道", "", 31.231700, 121.472600),
            new Place("sh002", "上海虹桥站", "火车站", "上海市", "上海市", "闵行区", 310112, "申贵路", "1500号", 31.194200, 121.320300),
            new Place("sh003", "东方明珠", "旅游景点", "上海市", "上海市", "浦东新区", 310115, "世纪大道", "1号", 31.239700, 121.499800),
            new Place("sh004", "上海浦东国际机场", "机场", "上海市", "上海市", "浦东新区", 310115, "启航路", "900号", 31.144300, 121.808300),
            new Place("gz001", "广州塔", "旅游景点", "广东省", "广州市", "海珠区", 440105, "阅江西路", "222号", 23.106400, 113.324500),
            new Place("gz002", "广州南站", "火车站", "广东省", "广州市", "番禺区", 440113, "南站北路", "", 22.989300, 113.269300),
            new Place("sz001", "深圳北站", "火车站", "广东省", "深圳市", "龙华区", 440309, "致远中路", "28号", 22.609400, 114.029500),
            new Place("sz002", "深圳湾公园", "公园", "广东省", "深圳市", "南山区", 440305, "望海路", "", 22.517600, 113.946900),
            new Place("hz001", "杭州东站", "火车站", "浙江省", "杭州市", "上城区", 330102, "天城路", "1号", 30.290900, 120.212500),
            new Place("hz002", "西湖风景名胜区", "旅游景点", "浙江省", "杭州市", "西湖区", 330106, "龙井路", "1号", 30.243100, 120.150000));

    private Places() {
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The places within maxMeters of the point, nearest first. */
    public static List<Place> near(double lat, double lng, double maxMeters) {
        List<Place> out = new ArrayList<>();
        for (Place p : ALL) if (p.distanceTo(lat, lng) <= maxMeters) out.add(p);
        out.sort((a, b) -> Double.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng)));
        return out;
    }

    /** The device position from the setting `stub.location`, or null when it says there is no fix. */
    public static LatLng currentPosition() {
        String[] v = System.getProperty("stub.location", "39.908700,116.397500").split(",");
        try {
            return new LatLng(Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
