// Stand-in backend (see Server.kt): facilities outside /api/ that stand in for what the app's backend reaches outside
// (the SMS gateway, the push service, the trace service) and for what a tester needs (loading the seed again).
package backend

object StubApi {
    val routes = listOf(
        /** The last SMS the stand-in "sent" to a phone. */
        Route("GET", "stub/sms/{phone}") { c ->
            ok(c.store.smsOutbox[c.path("phone")] ?: throw ApiError("500", "未向该手机号发送过短信"))
        },
        /** The last push the stand-in "sent" to an alias (the app sets the member's phone as its alias). */
        Route("GET", "stub/push/{alias}") { c ->
            ok(c.store.pushOutbox[c.path("alias")] ?: throw ApiError("500", "未向该别名推送过消息"))
        },
        /** Loads the seed again: every change since the start is dropped (tokens and codes handed out stay valid). */
        Route("POST", "stub/reset") { c ->
            c.store.reset()
            ok(msg = "已重新载入种子数据")
        },
        /**
         * The trace service: keeps the points that a trace client gathers for an entity, sent as a JSON array (or
         * {"points": [...]}) of {longitude, latitude, loc_time (s)} or one such point; answers how many it keeps.
         */
        Route("POST", "stub/trace/{serviceId}/{entity}") { c ->
            val json = c.json ?: throw ApiError("400", "缺少轨迹点")
            val list = when {
                json.isJsonArray -> json.asJsonArray.toList()
                json.asJsonObject.has("points") -> json.asJsonObject.getAsJsonArray("points").toList()
                else -> listOf(json)
            }
            val points = list.map {
                val o = it.asJsonObject
                TracePoint().apply {
                    serviceId = c.path("serviceId")
                    entity = c.path("entity")
                    longitude = o.get("longitude")?.asDouble ?: throw ApiError("400", "缺少longitude")
                    latitude = o.get("latitude")?.asDouble ?: throw ApiError("400", "缺少latitude")
                    locTime = o.get("loc_time")?.asLong ?: (System.currentTimeMillis() / 1000)
                }
            }
            c.store.tracePoints.addAll(points)
            ok(c.store.tracePoints.count { it.serviceId == c.path("serviceId") && it.entity == c.path("entity") })
        },
        /** The points the trace service keeps for an entity, oldest first. */
        Route("GET", "stub/trace/{serviceId}/{entity}") { c ->
            ok(c.store.tracePoints.filter { it.serviceId == c.path("serviceId") && it.entity == c.path("entity") }.sortedBy { it.locTime }
                .map { mapOf("longitude" to it.longitude, "latitude" to it.latitude, "loc_time" to it.locTime) })
        },
    )
}
