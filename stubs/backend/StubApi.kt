// Stand-in backend (see Server.kt): facilities outside /api/ that stand in for what the app's backend reaches outside
// (the SMS gateway, the push service, the trace service, the e-sign provider), for the platform's back office (looking
// at cars) and for what a tester needs (loading the seed again).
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
        /** The back office edits a dictionary item's name (e.g. the version dictionary's JSON for a new release). */
        Route("PUT", "stub/dict/{id}") { c ->
            val item = c.store.dicts.values.flatten().firstOrNull { it.id == c.path("id") } ?: throw ApiError("500", "字典项不存在")
            item.name = c.need("name")
            ok(true)
        },
        /** The back office removes a dictionary item (e.g. the version dictionary's only entry). */
        Route("DELETE", "stub/dict/{id}") { c ->
            ok(c.store.dicts.values.any { list -> list.removeIf { it.id == c.path("id") } })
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
        /** The e-sign provider's page (see PactApi.kt). */
        Route("GET", "stub/esign/{token}") { c ->
            Raw(200, "text/html;charset=UTF-8", PactApi.page(c.store, c.path("token")).toByteArray())
        },
        /** Completes (or refuses) the provider's page: records it and redirects to the app's return URL. */
        Route("GET", "stub/esign/{token}/{action}") { c ->
            val agreed = when (c.path("action")) {
                "complete" -> true
                "refuse" -> false
                else -> throw ApiError("400", "action参数错误")
            }
            Raw(302, "text/plain;charset=UTF-8", ByteArray(0), mapOf("Location" to PactApi.complete(c.store, c.path("token"), agreed)))
        },
        /** The platform's back office looks at a car: pass=true (with its licensePlate) or false (with a reason). */
        Route("PUT", "stub/memberCar/audit/{id}") { c ->
            val store = c.store
            val car = store.car(c.path("id")) ?: throw ApiError("500", "车辆不存在")
            if (car.auditStatus != "TO_BE_AUDITED") throw ApiError("500", "该车辆不是待审核状态")
            val pass = c.need("pass") == "true"
            if (pass) car.licensePlate = c.need("licensePlate") else car.auditReason = c.need("reason")
            car.auditStatus = if (pass) "PASS" else "REJECT"
            car.auditOperator = "平台审核员"
            car.auditDate = store.now()
            car.modifyTime = car.auditDate
            car.version = (car.version.toInt() + 1).toString()
            store.notify(car.memberId, if (pass) "车辆审核通过" else "车辆审核未通过",
                if (pass) "您的车辆${car.licensePlate}已审核通过。" else "您的车辆${car.vehicleType}未通过审核：${car.auditReason}")
            ok(msg = "审核完成")
        },
        /** The points the trace service keeps for an entity, oldest first. */
        Route("GET", "stub/trace/{serviceId}/{entity}") { c ->
            ok(c.store.tracePoints.filter { it.serviceId == c.path("serviceId") && it.entity == c.path("entity") }.sortedBy { it.locTime }
                .map { mapOf("longitude" to it.longitude, "latitude" to it.latitude, "loc_time" to it.locTime) })
        },
    )
}
