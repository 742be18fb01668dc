// Stand-in backend (see Server.kt): the order/order/... endpoints: car-use orders from the application to the
// settlement, the home summary, and the data the app reads of an order (as TripListBean.TripListChildBean and
// CurrentOrderBean read it).
//
// An order's status and auditStatus are the app's TripStatus and TripAuditStatus. The applicant is rentId; the car's
// owner is vehicleOwnerId ("rented" when that is someone else).
package backend

import com.google.gson.Gson
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlin.math.ceil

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

    /**
     * The fare of a trip by the billing rule it was applied under (billRules), for km (two decimals) and minutes, as
     * the app's fare formula reads (TextUtil.tvSetTextOrderCalculate): a rule of type 3 charges time and distance; a rule
     * with mapFlag 0 charges amount per unit (km, m, h or min); with mapFlag 1 a share (rate) of the map service's taxi
     * fare. A round trip between fixed addresses counts twice (with mapFlag 1 any round trip).
     */
    fun fare(store: Store, o: Order, km: BigDecimal, minutes: Int): BigDecimal {
        val r = gson.fromJson(o.billRules, Rule::class.java)
        val min = BigDecimal(minutes)
        val hours = min.divide(BigDecimal(60), 10, java.math.RoundingMode.HALF_UP)
        fun per(unit: String, price: String?) = when (unit) {
            "km" -> dec(price) * km
            "m" -> dec(price) * km * BigDecimal(1000)
            "h" -> dec(price) * hours
            "min" -> dec(price) * min
            else -> BigDecimal.ZERO
        }
        val twice = o.roundTripFlag == "true" && o.type == "site"
        val fare = when {
            r.type == "3" -> (per(r.timeUnit, r.timeAmount) + per(r.tripUnit, r.tripAmount)) * BigDecimal(if (twice) 2 else 1)
            r.mapFlag == "0" -> per(r.unit, r.amount) * BigDecimal(if (twice) 2 else 1)
            r.mapFlag == "1" -> {
                val f = store.mapFare
                val taxi = dec(f.startPrice) + (km - dec(f.startKm)).max(BigDecimal.ZERO) * dec(f.perKm)
                taxi * dec(r.rate) * BigDecimal(if (o.roundTripFlag == "true") 2 else 1)
            }
            else -> BigDecimal.ZERO
        }
        return BigDecimal(money(fare))
    }

    /** The distance (km, two decimals) and the minutes of a trip's track up to now or its end. */
    fun measure(store: Store, o: Order): Pair<BigDecimal, Int> {
        val end = store.time(o.actualEndTime).takeIf { it > 0 } ?: System.currentTimeMillis()
        val minutes = ceil((end - store.time(o.actualStartTime)) / 60000.0).toInt().coerceAtLeast(0)
        return BigDecimal(money(BigDecimal(TraceApi.km(TraceApi.track(store, o, end))))) to minutes
    }

    /** What the company still pays for the applicant's trips now (DeductingAmountBean): balance, day and month caps. */
    fun quota(store: Store, o: Order): Map<String, String> {
        val staff = store.staffOf(o.rentId, o.enterpriseId) ?: throw ApiError("500", "申请人已不是该企业员工")
        val now = store.now()
        val deducts = store.quotaRecords.filter { it.staffId == staff.id && it.type == "DEDUCT" }
        val day = deducts.filter { it.createTime.take(10) == now.take(10) }.sumOf { dec(it.debit) }
        val month = deducts.filter { it.createTime.take(7) == now.take(7) }.sumOf { dec(it.debit) }
        val balance = dec(staff.quotaBalance)
        val dayRemain = (dec(staff.dayMaxQuota) - day).max(BigDecimal.ZERO)
        val monthRemain = (dec(staff.monthMaxQuota) - month).max(BigDecimal.ZERO)
        return mapOf("currentBalance" to money(balance), "dayMaxQuota" to money(dec(staff.dayMaxQuota)),
            "dayRemainQuota" to money(dayRemain), "monthMaxQuota" to money(dec(staff.monthMaxQuota)),
            "monthRemainQuota" to money(monthRemain), "quota" to money(minOf(balance, dayRemain, monthRemain)))
    }

    /**
     * Settles a paid order: the company's quota pays what it can of the amount (a DEDUCT record), and the car's owner
     * (the rider, for an electric bike) earns the amount (a revenue item waiting to be paid out).
     */
    fun settle(store: Store, o: Order) {
        val staff = store.staffOf(o.rentId, o.enterpriseId) ?: throw ApiError("500", "申请人已不是该企业员工")
        val amount = dec(o.amount)
        val deduction = minOf(amount, dec(quota(store, o)["quota"]))
        val now = store.now()
        if (deduction > BigDecimal.ZERO) {
            staff.quotaBalance = money(dec(staff.quotaBalance) - deduction)
            store.quotaRecords.add(QuotaRecord().apply {
                id = store.nextId(store.quotaRecords.map { it.id })
                staffId = staff.id
                type = "DEDUCT"
                debit = money(deduction)
                balance = staff.quotaBalance
                orderSn = o.sn
                month = now.take(7)
                createTime = now
            })
        }
        o.deductionsQuota = money(deduction)
        o.status = "settlement"
        val earner = o.vehicleOwnerId ?: o.rentId
        store.revenueItems.add(RevenueItem().apply {
            id = store.nextId(store.revenueItems.map { it.id })
            memberId = earner
            enterpriseId = o.enterpriseId
            orderId = o.id
            orderSn = o.sn
            revenueMonth = now.take(7)
            preTaxIncome = money(amount)
            actuallyPaid = money(amount)
            createTime = now
        })
        store.notify(o.rentId, "行程已结算", "行程（${o.sn}）已结算，金额${money(amount)}元，额度抵扣${money(deduction)}元。")
        if (earner != o.rentId) store.notify(earner, "车辆使用收入", "您的车辆在行程（${o.sn}）中的收入${money(amount)}元待结算。")
    }

    private fun touch(store: Store, o: Order) {
        o.modifyTime = store.now()
        o.version = (o.version.toInt() + 1).toString()
    }

    /** A cost as CostChargesBean reads it. */
    private fun costView(k: Cost): Map<String, Any?> = mapOf("id" to k.id, "orderId" to k.orderId, "amount" to k.amount,
        "reason" to k.reason, "enclosure" to k.enclosure, "createBy" to k.createBy, "createTime" to k.createTime,
        "modifyTime" to k.modifyTime, "version" to k.version, "modifyIp" to "")

    /** An order's extra costs and its amount (the fare and the extra costs), kept whenever the extra costs change. */
    private fun price(store: Store, o: Order) {
        val extras = store.costs.filter { it.orderId == o.id }.sumOf { dec(it.amount) }
        o.additionalCosts = money(extras)
        o.amount = money(dec(o.fare) + extras)
    }

    /** The member's finished trip (not paid yet), whose extra costs may change. */
    private fun unpaid(o: Order) {
        if (o.auditStatus != "pass" || o.status != "finish") throw ApiError("500", "该订单当前状态不能修改费用")
    }

    /**
     * The signed-in member's decision on the step an order waits on (isConsent "true"/"false", reason): logged; a
     * consent moves the order to its next step, else done() runs; a rejection (with a reason, but for a car owner's,
     * whose screen asks none) ends it with rejected().
     */
    private fun decide(c: Call, o: Order, steps: List<Step>, at: Int, done: () -> Unit, rejected: (String) -> Unit): Int {
        val store = c.store
        val me = c.member()
        val step = steps.getOrNull(at) ?: throw ApiError("500", "该订单不在待审核状态")
        if (me.id !in step.approverIds) throw ApiError("500", "您无权审核该订单")
        val consent = when (c.need("isConsent")) {
            "true" -> true
            "false" -> false
            else -> throw ApiError("400", "isConsent参数错误")
        }
        val reason = c.param("reason") ?: ""
        if (!consent && reason.isBlank() && step.type != "owner") throw ApiError("500", "请填写驳回原因")
        store.approvalLogs.add(ApprovalLog().apply {
            id = store.nextId(store.approvalLogs.map { it.id })
            orderId = o.id
            type = if (step.type == "owner") "order_start_before_flag" else step.type
            processNodeName = step.name
            operatorId = me.id
            actualOperatorName = me.name
            this.reason = reason
            isConsent = consent.toString()
            approvalTime = store.now()
        })
        touch(store, o)
        if (!consent) {
            rejected(reason)
            return at
        }
        if (at + 1 == steps.size) done()
        return at + 1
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
            touch(store, o)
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
            touch(store, o)
            ok(msg = "行程已开始")
        },
        /**
         * Ends the member's running trip where the member is (endName, endPoint "lng,lat"): its distance and time from
         * its track, its fare from its billing rule. Code 10027 when the trip isn't running (anymore).
         */
        Route("POST", "order/order/complete/{id}") { c ->
            val store = c.store
            val o = own(c)
            if (o.auditStatus != "pass" || o.status != "start") throw ApiError("10027", "该行程已结束或已取消")
            val point = TraceApi.needPoint(c, "endPoint")
            o.actualEndTime = store.now()
            o.actualEndName = c.param("endName") ?: ""
            o.actualEndPoint = point
            if (o.type != "site") {
                o.endName = o.actualEndName
                o.endPoint = point
            }
            val (km, minutes) = measure(store, o)
            o.distance = money(km)
            o.travelTime = minutes.toString()
            o.fare = money(fare(store, o, km, minutes))
            o.amount = o.fare
            o.status = "finish"
            touch(store, o)
            ok(msg = "行程已结束")
        },
        /** What the company's quota can pay of the order now. */
        Route("GET", "order/order/getAllQuotaByOrderId/{id}") { c -> ok(quota(c.store, viewable(c))) },
        /**
         * Pays the member's finished trip: its amount becomes the fare and the extra costs. Where the company approves
         * settlements, the order waits for that (data.errorStatus 10040); else it is settled at once (data.flag).
         */
        Route("POST", "order/order/settlement/{id}") { c ->
            val store = c.store
            val o = own(c)
            if (o.auditStatus != "pass" || o.status != "finish") throw ApiError("500", "该订单当前状态不能支付")
            price(store, o)
            o.paySteps = store.processNodes.filter { it.enterpriseId == o.enterpriseId && it.type == "order_pay_before_flag" }
                .map { n -> Step().apply { name = n.name; type = n.type; approverIds = n.approverIds.toMutableList() } }.toMutableList()
            o.payStep = 0
            touch(store, o)
            if (o.paySteps.isNotEmpty()) {
                o.status = "settlement_be_approved"
                notifyApprovers(store, o, "行程支付")
                ok(mapOf("flag" to false, "errorStatus" to "10040", "errorMsg" to "支付审核中，请等待审核完成"), "支付已提交，等待审核")
            } else {
                settle(store, o)
                ok(mapOf("flag" to true, "errorStatus" to "", "errorMsg" to ""), "支付成功")
            }
        },
        /** The extra costs of an order, oldest first. */
        Route("GET", "order/orderAdditionalCosts/listByOrderId/{id}") { c ->
            val o = viewable(c)
            ok(c.store.costs.filter { it.orderId == o.id }.sortedBy { it.id.toLong() }.map { costView(it) })
        },
        /** The sum of an order's extra costs. */
        Route("GET", "order/orderAdditionalCosts/sumByOrderId/{id}") { c ->
            val o = viewable(c)
            ok(money(c.store.costs.filter { it.orderId == o.id }.sumOf { dec(it.amount) }))
        },
        /**
         * Adds an extra cost to the member's finished trip (amount, reason, enclosure: the receipts' paths joined by
         * ","), or changes one (id, and the version it was read at).
         */
        Route("POST", "order/orderAdditionalCosts/modify") { c ->
            val store = c.store
            val me = c.member().id
            val o = store.order(c.need("orderId"))
            if (o.rentId != me) throw ApiError("500", "只能操作自己的订单")
            unpaid(o)
            val amount = c.need("amount").toBigDecimalOrNull()?.takeIf { it > BigDecimal.ZERO } ?: throw ApiError("400", "金额格式错误")
            val id = c.param("id")?.takeIf { it.isNotEmpty() }
            val cost = if (id == null) Cost().apply {
                this.id = store.nextId(store.costs.map { it.id })
                orderId = o.id
                createBy = me
                createTime = store.now()
                store.costs.add(this)
            } else store.costs.firstOrNull { it.id == id && it.orderId == o.id }?.also {
                if (c.param("version") != it.version) throw ApiError("500", "该费用已被修改，请刷新后重试")
                it.version = (it.version.toInt() + 1).toString()
            } ?: throw ApiError("500", "费用不存在")
            cost.amount = money(amount)
            cost.reason = c.param("reason") ?: ""
            cost.enclosure = c.param("enclosure") ?: ""
            cost.modifyTime = store.now()
            price(store, o)
            ok(cost.id, "保存成功")
        },
        /** Deletes an extra cost of the member's finished trip. */
        Route("DELETE", "order/orderAdditionalCosts/delete/{id}") { c ->
            val store = c.store
            val cost = store.costs.firstOrNull { it.id == c.path("id") } ?: throw ApiError("500", "费用不存在")
            val o = store.order(cost.orderId)
            if (o.rentId != c.member().id) throw ApiError("500", "只能操作自己的订单")
            unpaid(o)
            store.costs.remove(cost)
            price(store, o)
            ok(msg = "删除成功")
        },
        /**
         * The member's approvals: with auditStatus to_audit, the orders waiting on the member (applications, and
         * settlements in settlement_be_approved); else the orders the member has decided on; filtered by status. The
         * app asks no reason where rentFlag is there: it is kept only for the approver of the owner's step (the car's
         * owner, where no company step has the owner among its approvers), else left out.
         */
        Route("GET", "order/order/memberApprovalPage") { c ->
            val store = c.store
            val me = c.member().id
            val auditStatus = c.param("auditStatus") ?: ""
            val status = c.param("status") ?: ""
            val waiting = store.orders.filter { me in waitingApprovers(it) }
            val decided = store.orders.filter { o -> store.approvalLogs.any { it.orderId == o.id && it.operatorId == me } }
            val orders = when (auditStatus) {
                "to_audit" -> waiting
                "" -> (waiting + decided).distinct()
                else -> decided.filter { it.auditStatus == auditStatus }
            }
            page(c, orders.filter { status.isEmpty() || it.status == status }.sortedByDescending { it.id.toLong() }
                .map { o -> view(store, o).let { if (o.steps.any { s -> s.type == "owner" && me in s.approverIds }) it else it + ("rentFlag" to null) } })
        },
        /** Approves or rejects a car-use application at the step it waits on. */
        Route("PUT", "order/order/audit/{id}") { c ->
            val store = c.store
            val o = store.order(c.path("id"))
            if (o.auditStatus != "to_audit") throw ApiError("500", "该订单不在待审核状态")
            o.step = decide(c, o, o.steps, o.step, {
                o.auditStatus = "pass"
                store.notify(o.rentId, "用车申请已通过", "您的用车申请（${o.sn}）已审核通过，可以开始行程了。")
            }, { reason ->
                o.auditStatus = "reject"
                o.auditReason = reason
                store.notify(o.rentId, "用车申请被驳回", "您的用车申请（${o.sn}）被驳回：$reason")
            })
            if (o.auditStatus == "to_audit") notifyApprovers(store, o, "用车申请")
            ok(msg = "审核成功")
        },
        /** Approves or rejects the settlement of a paid trip at the step it waits on; the last consent settles it. */
        Route("PUT", "order/order/beforePay/{id}") { c ->
            val store = c.store
            val o = store.order(c.path("id"))
            if (o.status != "settlement_be_approved") throw ApiError("500", "该订单不在支付待审核状态")
            if ((c.param("reason") ?: "").isBlank()) throw ApiError("500", "请填写审核意见")
            o.payStep = decide(c, o, o.paySteps, o.payStep, { settle(store, o) }, { reason ->
                o.status = "settlement_be_reject"
                store.notify(o.rentId, "行程支付被驳回", "您的行程支付（${o.sn}）被驳回：$reason")
            })
            if (o.status == "settlement_be_approved") notifyApprovers(store, o, "行程支付")
            ok(msg = "审核成功")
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
