// Stand-in backend (see Server.kt): an order's track: the trace parameters the app starts its trace client with
// (order/carTrace/getMapParams), the binding of the track to the order (order/carTrace/bind), the track itself
// (order/carTrace/trsearch), and the clock-ins on the way (order/orderPunch/...).
//
// The trace service is outside: its stand-in here keeps the points sent to POST /stub/trace/{serviceId}/{entity}
// (see StubApi.kt). An order's track is the points of its entity between the trip's start and end; when the trace
// service has none, the trip's start, its clock-ins and its end. Points are "longitude,latitude" as the app writes them.
package backend

import com.google.gson.Gson
import java.math.BigDecimal
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object TraceApi {
    /** "lng,lat" to (lng, lat), or null when it isn't a point. */
    fun point(text: String?): Pair<Double, Double>? {
        val p = text?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() } ?: return null
        return if (p.size == 2) p[0] to p[1] else null
    }

    fun needPoint(c: Call, name: String): String =
        c.need(name).also { if (point(it) == null) throw ApiError("400", "${name}格式错误，应为 经度,纬度") }

    /** Great-circle distance in km. */
    fun km(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val r = Math.toRadians(1.0)
        val h = sin((b.second - a.second) * r / 2).pow(2) +
            cos(a.second * r) * cos(b.second * r) * sin((b.first - a.first) * r / 2).pow(2)
        return 2 * 6371.0088 * asin(sqrt(h))
    }

    fun km(points: List<TracePoint>): Double =
        points.zipWithNext().sumOf { (a, b) -> km(a.longitude to a.latitude, b.longitude to b.latitude) }

    /** The entity whose points make an order's track: its car, or for an electric bike its rider. */
    fun entity(o: Order) = if (o.carId != null) "car_${o.carId}" else "member_${o.rentId}"

    /** The order's track up to `until` (ms): the trace service's points, else its start, clock-ins and end. */
    fun track(store: Store, o: Order, until: Long = System.currentTimeMillis()): List<TracePoint> {
        val from = store.time(o.actualStartTime).takeIf { it > 0 } ?: return emptyList()
        val to = store.time(o.actualEndTime).takeIf { it > 0 } ?: until
        val trace = store.carTraces.firstOrNull { it.orderId == o.id }
        val kept = if (trace == null) emptyList() else store.tracePoints.filter {
            it.serviceId == trace.sid && it.entity == trace.tid && it.locTime * 1000 in from..to
        }.sortedBy { it.locTime }
        if (kept.isNotEmpty()) return kept
        fun at(p: String?, t: Long) = point(p)?.let { (lng, lat) ->
            TracePoint().apply { longitude = lng; latitude = lat; locTime = t / 1000; entity = entity(o) }
        }
        return listOfNotNull(at(o.actualStartPoint, from)) +
            store.punches.filter { it.orderId == o.id && store.time(it.createTime) <= to }.mapNotNull { at(it.punchPoint, store.time(it.createTime)) } +
            listOfNotNull(at(o.actualEndPoint, store.time(o.actualEndTime)))
    }

    /** A track as the map service's history answer (RoutePointBean) that RouteActivity reads from traceJson. */
    private fun historyJson(points: List<TracePoint>): String {
        fun p(t: TracePoint) = mapOf("latitude" to t.latitude, "longitude" to t.longitude, "loc_time" to t.locTime)
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return Gson().toJson(mapOf("status" to 0, "message" to "成功", "total" to points.size, "size" to points.size,
            "distance" to km(points) * 1000, "toll_distance" to 0.0,
            "start_point" to points.firstOrNull()?.let { p(it) }, "end_point" to points.lastOrNull()?.let { p(it) },
            "points" to points.map {
                p(it) + mapOf("create_time" to fmt.format(java.util.Date(it.locTime * 1000)), "direction" to 0, "floor" to "",
                    "height" to 0, "locate_mode" to "GPS", "radius" to 0, "speed" to 0.0)
            }))
    }

    /** A clock-in as PunchPointBean reads it. */
    fun punchView(p: Punch): Map<String, Any?> = mapOf("id" to p.id.toInt(), "orderId" to p.orderId.toInt(),
        "punchPoint" to p.punchPoint, "distance" to p.distance.toDouble(), "amount" to p.amount.toDouble(),
        "createBy" to p.createBy.toInt(), "createTime" to p.createTime, "modifyTime" to p.createTime, "modifyIp" to "", "version" to 0)

    val routes = listOf(
        /**
         * The trace parameters of an approved order to start or running: the trace service (sid), the entity that
         * carries the points (tid: the car, or the rider of an electric bike) and the track bound so far (mapTrid).
         */
        Route("GET", "order/carTrace/getMapParams/{id}") { c ->
            val store = c.store
            val o = OrderApi.viewable(c)
            if (o.auditStatus != "pass" || (o.status != "to_start" && o.status != "start"))
                throw ApiError("500", "该订单当前状态不能记录轨迹")
            val trace = store.carTraces.firstOrNull { it.orderId == o.id } ?: CarTrace().apply {
                id = store.nextId(store.carTraces.map { it.id })
                orderId = o.id
                carId = o.carId ?: ""
                sid = store.traceServiceId
                tid = entity(o)
                store.carTraces.add(this)
            }
            ok(mapOf("mapTrid" to trace.mapTrid, "tid" to trace.tid, "sid" to trace.sid))
        },
        /** Binds a track of the trace service to the order (after getMapParams). */
        Route("GET", "order/carTrace/bind/{id}/{trackId}") { c ->
            val o = OrderApi.viewable(c)
            val trace = c.store.carTraces.firstOrNull { it.orderId == o.id } ?: throw ApiError("500", "请先获取轨迹参数")
            trace.mapTrid = c.path("trackId")
            trace.bindTime = c.store.now()
            ok(msg = "绑定成功")
        },
        /** The order's track (traceJson: the map service's history answer), once the trip has started. */
        Route("GET", "order/carTrace/trsearch/{id}") { c ->
            val store = c.store
            val o = OrderApi.viewable(c)
            val trace = store.carTraces.firstOrNull { it.orderId == o.id }
            val points = track(store, o)
            ok(mapOf("id" to (trace?.id ?: ""), "orderId" to o.id, "carId" to (o.carId ?: ""), "mapTrid" to (trace?.mapTrid ?: ""),
                "tid" to (trace?.tid ?: entity(o)), "sid" to (trace?.sid ?: store.traceServiceId), "mkey" to "",
                "traceJson" to if (points.isEmpty()) "" else historyJson(points)))
        },
        /**
         * Clocks in on the member's running trip (punchPoint "lng,lat"): keeps the point with the distance (km) and the
         * fare from the trip's start up to it.
         */
        Route("GET", "order/orderPunch/punch/{id}") { c ->
            val store = c.store
            val o = OrderApi.own(c)
            if (o.auditStatus != "pass" || o.status != "start") throw ApiError("500", "行程未开始，不能打卡")
            val p = Punch().apply {
                id = store.nextId(store.punches.map { it.id })
                orderId = o.id
                punchPoint = needPoint(c, "punchPoint")
                createBy = o.rentId
                createTime = store.now()
            }
            store.punches.add(p)
            val (km, minutes) = OrderApi.measure(store, o)
            p.distance = money(km)
            p.amount = money(OrderApi.fare(store, o, km, minutes))
            ok(msg = "打卡成功")
        },
        /** The clock-ins of an order, in order. */
        Route("GET", "order/orderPunch/getPointList/{id}") { c ->
            val o = OrderApi.viewable(c)
            ok(c.store.punches.filter { it.orderId == o.id }.sortedBy { it.id.toLong() }.map { punchView(it) })
        },
    )
}
