/*
 * Serializable route record for a trip, holding order, car, track, terminal and service
 * identifiers plus trace data kept as a raw string. The nested classes model a trace as a list of
 * tracks, each with start and end points and timed location points.
 */
package com.android.groupsharetrip.bean

import java.io.Serializable

class RouteBean : Serializable {
    var id: String = ""//id
    var orderId: String = ""//	行程id
    var carId: String = ""//	车辆id
    var mapTrid: String = ""//	轨迹id
    var tid: String = ""//	终端id
    var sid: String = ""//	服务id
    var mkey: String = ""//	地图服务key
    var traceJson: String = ""//	轨迹信息

    class TraceJsonBean : Serializable {

        var counts: String = ""
        /**
         * Stays null until assigned, so callers must check it before iterating.
         */
        var tracks: List<TraceListBean>? = null

    }

    //轨迹列表
    class TraceListBean : Serializable {

        var counts:String=""
        //距离
        var distance: String = ""
        //耗时
        var time: String = ""
        //终点
        var endPoint: EndPointBean? = null
        //起点
        var startPoint: EndPointBean? = null
        //坐标点
        var points: List<PointsListBean>? = null
        //轨迹id
        var trid: String = ""
    }

    //坐标点
    class PointsListBean : Serializable {
        var location: String = ""
        var locatetime: String = ""
    }


    /**
     * EndPointBean is used for both a track's start point and its end point.
     */
    class EndPointBean : Serializable {
        var location: String = ""
    }
}
