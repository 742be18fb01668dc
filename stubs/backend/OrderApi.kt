// Stand-in backend (see Server.kt): the order/order/... endpoints: car-use orders from the application to the
// settlement, the home summary, and the data the app reads of an order (as TripListBean.TripListChildBean and
// CurrentOrderBean read it).
//
// An order's status and auditStatus are the app's TripStatus and TripAuditStatus. The applicant is rentId; the car's
// owner is vehicleOwnerId ("rented" when that is someone else).
package backend

import com.google.gson.Gson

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

    val routes = listOf(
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
    )
}
