// Stand-in backend (see Server.kt): the order/order/... endpoints: car-use orders from the application to the
// settlement, the home summary, and the data the app reads of an order (as TripListBean.TripListChildBean and
// CurrentOrderBean read it).
//
// An order's status and auditStatus are the app's TripStatus and TripAuditStatus. The applicant is rentId; the car's
// owner is vehicleOwnerId ("rented" when that is someone else).
package backend

import com.google.gson.Gson
import java.text.ParseException
import java.text.SimpleDateFormat

object OrderApi {
    private val gson = Gson()

    /** An order that holds its car and its applicant: waiting for approval, to start or running. */
    fun active(o: Order) = o.auditStatus == "to_audit" || o.auditStatus == "pass" && (o.status == "to_start" || o.status == "start")

    /** The approvers of the step the order waits on: its application's or its settlement's. */
    fun waitingApprovers(o: Order): List<String> = when {
        o.auditStatus == "to_audit" -> o.steps.getOrNull(o.step)?.approverIds ?: emptyList()
        o.status == "settlement_be_approved" -> o.paySteps.getOrNull(o.payStep)?.approverIds ?: emptyList()
        else -> emptyList()
    }

    /** Who may see an order: its applicant, its car's owner and its approvers. */
    fun mayView(o: Order, memberId: String) = o.rentId == memberId || o.vehicleOwnerId == memberId ||
        (o.steps + o.paySteps).any { memberId in it.approverIds }

    /** The order by the id in the path, if the signed-in member may see it. */
    fun viewable(c: Call, name: String = "id"): Order {
        val o = c.store.order(c.path(name))
        if (!mayView(o, c.member().id)) throw ApiError("500", "无权查看该订单")
        return o
    }

    /** The applicant's own order by the id in the path. */
    fun own(c: Call, name: String = "id"): Order {
        val o = c.store.order(c.path(name))
        if (o.rentId != c.member().id) throw ApiError("500", "只能操作自己的订单")
        return o
    }

    /** An order as TripListBean.TripListChildBean reads it. */
    fun view(store: Store, o: Order): Map<String, Any?> {
        val rent = store.member(o.rentId)
        val car = store.car(o.carId)
        val owner = store.member(o.vehicleOwnerId)
        val partners = o.partnerIds.mapNotNull { id -> store.partners.firstOrNull { it.id == id } }.map { PlatformApi.partnerView(store, it) }
        return linkedMapOf(
            "id" to o.id, "sn" to o.sn, "enterpriseId" to o.enterpriseId, "enterpriseName" to store.enterprise(o.enterpriseId)?.name,
            "rentId" to o.rentId, "rentName" to rent?.name, "rentUsername" to rent?.phone,
            "carId" to o.carId, "carLicensePlate" to car?.licensePlate, "carImage" to car?.imageUrls, "vehicleType" to car?.vehicleType,
            "vehicleOwnerId" to o.vehicleOwnerId, "vehicleOwnerName" to owner?.name, "vehicleOwnerUsername" to owner?.phone,
            "rentFlag" to (o.vehicleOwnerId != null && o.vehicleOwnerId != o.rentId).toString(),
            "selfUseFlag" to (o.vehicleOwnerId == o.rentId).toString(),
            "type" to o.type, "tripMode" to o.tripMode, "travelReason" to o.travelReason, "roundTripFlag" to o.roundTripFlag,
            "hasPartner" to partners.isNotEmpty(), "partners" to if (partners.isEmpty()) null else gson.toJson(partners),
            "electrocarPhoto" to o.electrocarPhoto,
            "estimateStartTime" to o.estimateStartTime, "estimateEndTime" to o.estimateEndTime,
            "startName" to o.startName, "startPoint" to o.startPoint, "endName" to o.endName, "endPoint" to o.endPoint,
            "routePlanningCoordinateList" to if (o.type == "site") listOfNotNull(o.startPoint, o.endPoint) else null,
            "actualStartTime" to o.actualStartTime, "actualStartName" to o.actualStartName, "actualStartPoint" to o.actualStartPoint,
            "actualEndTime" to o.actualEndTime, "actualEndName" to o.actualEndName, "actualEndPoint" to o.actualEndPoint,
            "status" to o.status, "auditStatus" to o.auditStatus, "auditReason" to o.auditReason,
            "billRules" to o.billRules, "distance" to o.distance, "travelTime" to o.travelTime,
            "amount" to o.amount, "additionalCosts" to o.additionalCosts, "deductionsQuota" to o.deductionsQuota,
            "isShowPrice" to (o.auditStatus == "pass" && (o.status == "finish" || o.status == "settlement")),
            "createBy" to o.rentId, "createTime" to o.createTime, "modifyTime" to o.modifyTime, "version" to o.version)
    }

    /** An order as CurrentOrderBean reads it (its fields can't be null: a missing value is ""). */
    fun currentView(store: Store, o: Order): Map<String, Any?> =
        view(store, o).filterKeys { it in currentFields }.mapValues { (_, v) -> v ?: "" }

    private val currentFields = setOf("id", "enterpriseId", "enterpriseName", "sn", "billRules", "rentId", "rentUsername",
        "rentName", "carId", "carLicensePlate", "carImage", "vehicleType", "vehicleOwnerId", "type", "vehicleOwnerName",
        "vehicleOwnerUsername", "estimateStartTime", "actualStartTime", "startPoint", "endPoint", "startName", "endName",
        "travelReason", "roundTripFlag", "amount", "status", "auditStatus", "distance", "travelTime", "createBy",
        "createTime", "modifyTime", "version")

    private fun time(c: Call, name: String): String? = c.param(name)?.takeIf { it.isNotEmpty() }?.also {
        try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { isLenient = false }.parse(it)
        } catch (e: ParseException) {
            throw ApiError("400", "${name}格式错误，应为 yyyy-MM-dd HH:mm:ss")
        }
    }

    /** The application's approval steps: the company's, then the car owner's when the car is someone else's. */
    private fun steps(store: Store, enterpriseId: String, owner: String?, me: String): MutableList<Step> {
        val steps = store.processNodes.filter { it.enterpriseId == enterpriseId && it.type == "order_start_before_flag" }
            .map { n -> Step().apply { name = n.name; type = n.type; approverIds = n.approverIds.toMutableList() } }.toMutableList()
        if (owner != null && owner != me && steps.none { owner in it.approverIds })
            steps.add(Step().apply { name = "车主审核"; type = "owner"; approverIds = mutableListOf(owner) })
        return steps
    }

    /** Tells the approvers of the step an order now waits on. */
    fun notifyApprovers(store: Store, o: Order, what: String) {
        val name = store.member(o.rentId)?.name ?: ""
        waitingApprovers(o).forEach { store.notify(it, "${what}审批", "${name}的${what}（${o.sn}）等待您审核。", "order_approval") }
    }

    /**
     * A car-use application (the app's parameters). By car (automobile: carId) or by electric bike (electrocar: the
     * photo's path); between fixed addresses (type site: start and end) or clocking in on the way (Punch: start only).
     * The applicant needs a signed contract with the company (else code 10024). A car trip waits for the company's
     * approval steps and, in another member's car, for its owner's; otherwise it is approved at once. Data: its id.
     */
    private fun create(c: Call): Any {
        val store = c.store
        val me = c.member().id
        val enterpriseId = PlatformApi.staffCompany(c)
        val travelReason = c.need("travelReason")
        val tripMode = c.need("tripMode").takeIf { it == "automobile" || it == "electrocar" } ?: throw ApiError("400", "tripMode参数错误")
        val type = c.need("type").takeIf { it == "site" || it == "Punch" } ?: throw ApiError("400", "type参数错误")
        val startPoint = TraceApi.needPoint(c, "startPoint")
        val endPoint = if (type == "site") TraceApi.needPoint(c, "endPoint") else null
        val start = time(c, "estimateStartTime")
        val end = time(c, "estimateEndTime")
        if (start != null && end != null && store.time(end) <= store.time(start)) throw ApiError("500", "结束时间须晚于开始时间")
        val car = if (tripMode == "automobile") store.car(c.need("carId")) ?: throw ApiError("500", "车辆不存在") else null
        val photo = if (tripMode == "electrocar") c.need("electrocarPhoto") else null
        val partnerIds = (c.param("partnerIds") ?: "").split(",").filter { it.isNotBlank() }.map { it.trim() }
        if (partnerIds.size > 3) throw ApiError("500", "出行人最多3人")
        if (partnerIds.any { id -> store.partners.none { it.id == id && it.memberId == me && it.enterpriseId == enterpriseId } })
            throw ApiError("500", "出行人不存在")
        val today = store.now().substring(0, 10)
        if (store.pacts.none { it.memberId == me && it.enterpriseId == enterpriseId && it.status == "SUCCESS" && it.endTime.take(10) >= today })
            throw ApiError("10024", "您与该企业尚未签署合同，请先签署合同")
        if (store.orders.any { it.rentId == me && it.status == "start" }) throw ApiError("500", "您有进行中的行程，请结束后再申请")
        if (car != null) {
            if (car.auditStatus != "PASS") throw ApiError("500", "该车辆未通过审核")
            if (car.memberId != me && store.staffOf(car.memberId, enterpriseId) == null) throw ApiError("500", "该车辆不属于本企业员工")
            if (!PlatformApi.free(store, car)) throw ApiError("500", "该车辆已被占用")
        }
        val rule = PlatformApi.rule(store, enterpriseId, car, me)
        val o = Order().apply {
            id = store.nextId(store.orders.map { it.id })
            createTime = store.now()
            modifyTime = createTime
            sn = "YC" + createTime.filter { it.isDigit() }.take(8) + id
            this.enterpriseId = enterpriseId
            rentId = me
            carId = car?.id
            vehicleOwnerId = car?.memberId
            this.type = type
            this.tripMode = tripMode
            this.travelReason = travelReason
            roundTripFlag = (c.param("roundTripFlag") == "true").toString()
            this.partnerIds = partnerIds.toMutableList()
            electrocarPhoto = photo
            estimateStartTime = start
            estimateEndTime = end
            startName = c.param("startName") ?: ""
            this.startPoint = startPoint
            endName = if (type == "site") c.param("endName") ?: "" else null
            this.endPoint = endPoint
            billRules = gson.toJson(PlatformApi.ruleView(rule))
            steps = if (car != null) steps(store, enterpriseId, car.memberId, me) else mutableListOf()
            auditStatus = if (steps.isEmpty()) "pass" else "to_audit"
            status = "to_start"
        }
        store.orders.add(o)
        notifyApprovers(store, o, "用车申请")
        return ok(o.id, if (o.auditStatus == "pass") "申请成功" else "申请已提交，等待审核")
    }

    /** Orders by the app's filters auditStatus and status (empty: any), newest first, as a page of views. */
    fun listPage(c: Call, orders: List<Order>): Any {
        val auditStatus = c.param("auditStatus") ?: ""
        val status = c.param("status") ?: ""
        return page(c, orders.filter { (auditStatus.isEmpty() || it.auditStatus == auditStatus) && (status.isEmpty() || it.status == status) }
            .sortedByDescending { it.id.toLong() }.map { view(c.store, it) })
    }

    /** An approval log as AuditRecordBean reads it. */
    private fun logView(l: ApprovalLog): Map<String, Any?> = mapOf("id" to l.id, "orderId" to l.orderId,
        "processNodeName" to l.processNodeName, "actualOperatorName" to l.actualOperatorName, "reason" to l.reason,
        "isConsent" to l.isConsent, "approvalTime" to l.approvalTime, "createBy" to l.operatorId,
        "createTime" to l.approvalTime, "type" to l.type)

    val routes = listOf(
        Route("POST", "order/order/cerate") { c -> create(c) },
        /** The member's own orders (as applicant). */
        Route("GET", "order/order/page") { c ->
            val me = c.member().id
            listPage(c, c.store.orders.filter { it.rentId == me })
        },
        /** The orders of other members in the member's cars (the car's rental orders). */
        Route("GET", "order/order/rentPage") { c ->
            val me = c.member().id
            listPage(c, c.store.orders.filter { it.vehicleOwnerId == me && it.rentId != me })
        },
        /**
         * Cancels the member's order: an application still waiting is withdrawn; an approved trip to start or running
         * is cancelled (without a fare).
         */
        Route("POST", "order/order/cancel/{id}") { c ->
            val store = c.store
            val o = own(c)
            when {
                o.auditStatus == "to_audit" -> o.auditStatus = "withdraw"
                o.auditStatus == "pass" && o.status == "start" -> o.actualEndTime = store.now()
                o.auditStatus == "pass" && o.status == "to_start" -> Unit
                else -> throw ApiError("500", "该订单当前状态不能取消")
            }
            o.status = "cancel"
            o.modifyTime = store.now()
            o.version = (o.version.toInt() + 1).toString()
            val owner = o.vehicleOwnerId
            if (owner != null && owner != o.rentId)
                store.notify(owner, "用车已取消", "${store.member(o.rentId)?.name}取消了使用您车辆的行程（${o.sn}）。")
            ok(msg = "取消成功")
        },
        /** Starts the member's approved trip where the member is (startName, startPoint "lng,lat"). */
        Route("POST", "order/order/start/{id}") { c ->
            val store = c.store
            val o = own(c)
            if (o.auditStatus != "pass" || o.status != "to_start") throw ApiError("500", "该订单当前状态不能开始行程")
            if (store.orders.any { it.rentId == o.rentId && it.status == "start" }) throw ApiError("500", "您有进行中的行程，请先结束")
            val point = TraceApi.needPoint(c, "startPoint")
            o.status = "start"
            o.actualStartTime = store.now()
            o.actualStartName = c.param("startName") ?: ""
            o.actualStartPoint = point
            o.modifyTime = o.actualStartTime!!
            o.version = (o.version.toInt() + 1).toString()
            ok(msg = "行程已开始")
        },
        /** The approval history of an order, newest first. */
        Route("GET", "order/order/orderApprovalLogs/{id}") { c ->
            val o = viewable(c)
            ok(c.store.approvalLogs.filter { it.orderId == o.id }.sortedByDescending { it.id.toLong() }.map { logView(it) })
        },
        /** The signed-in member's running trip, else the next approved one to start; no data when there is none. */
        Route("GET", "order/order/getCurrentOrder") { c ->
            val me = c.member().id
            val mine = c.store.orders.filter { it.rentId == me && it.auditStatus == "pass" }
            val o = mine.firstOrNull { it.status == "start" }
                ?: mine.filter { it.status == "to_start" }.minByOrNull { it.estimateStartTime ?: it.createTime }
            ok(o?.let { currentView(c.store, it) })
        },
        /**
         * The home counts: approved trips to start, and the applications waiting on the member's approval, as a company's
         * approver (orderPendingApprovalCount) and as the owner of the car asked for (rentPendingApprovalCount).
         */
        Route("GET", "order/order/getMemberHomeData") { c ->
            val me = c.member().id
            val orders = c.store.orders
            val waiting = orders.filter { it.auditStatus == "to_audit" && me in waitingApprovers(it) }
            ok(mapOf("orderToStartCount" to orders.count { it.rentId == me && it.auditStatus == "pass" && it.status == "to_start" },
                "orderPendingApprovalCount" to waiting.count { it.steps[it.step].type != "owner" },
                "rentPendingApprovalCount" to waiting.count { it.steps[it.step].type == "owner" }))
        },
        /** An order (after the paths above, which its id would match too). */
        Route("GET", "order/order/{id}") { c -> ok(view(c.store, viewable(c))) },
    )
}
