// Stand-in backend (see Server.kt): the platform/... endpoints of companies and their staff, approval processes,
// members' cars, billing rules and travel partners.
//
// A car is saved TO_BE_AUDITED; the platform's back office (which the app doesn't reach; here PUT
// /stub/memberCar/audit/{id}, see StubApi.kt) makes it PASS or REJECT.
package backend

object PlatformApi {
    /** The member must be staff of the company named by the enterpriseId parameter; its id. */
    fun staffCompany(c: Call): String {
        val id = c.need("enterpriseId")
        c.store.enterprise(id) ?: throw ApiError("500", "企业不存在")
        c.store.staffOf(c.member().id, id) ?: throw ApiError("500", "您不是该企业的员工")
        return id
    }

    /** A car that no order holds: no application waiting for it, no trip to start or running with it. */
    fun free(store: Store, car: Car) = store.orders.none { it.carId == car.id && OrderApi.active(it) }

    /** A car as CarListBean reads it, as seen by a member (meFlag: it's theirs; selectableFlag: it may be chosen). */
    fun carView(store: Store, car: Car, me: String): Map<String, Any?> = mapOf("id" to car.id, "sn" to car.sn,
        "memberId" to car.memberId, "licensePlate" to car.licensePlate, "vehicleTypeId" to car.vehicleTypeId,
        "vehicleType" to car.vehicleType, "drivingLicense" to car.drivingLicense,
        "drivingLicenseAuxiliaryPage" to car.drivingLicenseAuxiliaryPage, "imageUrls" to car.imageUrls,
        "auditStatus" to car.auditStatus, "auditReason" to car.auditReason, "auditOperator" to car.auditOperator,
        "auditDate" to car.auditDate, "meFlag" to (car.memberId == me).toString(),
        "selectableFlag" to (car.auditStatus == "PASS" && free(store, car)).toString(),
        "createBy" to car.memberId, "modifyBy" to car.memberId, "createTime" to car.createTime,
        "modifyTime" to car.modifyTime, "version" to car.version)

    /** The company's billing rule for a trip in the member's own car, in another member's car, or by electric bike. */
    fun rule(store: Store, enterpriseId: String, car: Car?, me: String): Rule {
        val scope = when {
            car == null -> "electrocar"
            car.memberId == me -> "self"
            else -> "rent"
        }
        return store.rules.firstOrNull { it.enterpriseId == enterpriseId && it.scope == scope }
            ?: throw ApiError("500", "该企业未设置计费规则")
    }

    /** A billing rule as CarRulesBean reads it (and as an order keeps it in billRules). */
    fun ruleView(r: Rule): Map<String, Any?> = mapOf("mapFlag" to r.mapFlag, "rate" to r.rate, "unit" to r.unit,
        "type" to r.type, "tripUnit" to r.tripUnit, "timeAmount" to r.timeAmount, "tripAmount" to r.tripAmount,
        "timeUnit" to r.timeUnit, "amount" to r.amount, "account" to r.account)

    /** A partner as PartnerBean reads it: the partner's own member and staff ids, who added it, and when. */
    fun partnerView(store: Store, p: Partner): Map<String, Any?> {
        val m = store.member(p.partnerMemberId)
        return mapOf("id" to p.id.toInt(), "createBy" to p.memberId.toInt(), "createTime" to p.createTime,
            "idNumber" to (m?.idNumber ?: ""), "name" to (m?.name ?: ""), "username" to (m?.phone ?: ""),
            "enterpriseId" to p.enterpriseId.toInt(), "memberId" to p.partnerMemberId.toInt(),
            "staffId" to (store.staffOf(p.partnerMemberId, p.enterpriseId)?.id?.toIntOrNull() ?: 0))
    }

    val routes = listOf(
        /** "true" while the member has no car that may be used or is being looked at (none, or all rejected). */
        Route("GET", "platform/memberCar/checkInvalid") { c ->
            val me = c.member().id
            ok((c.store.cars.none { it.memberId == me && (it.auditStatus == "PASS" || it.auditStatus == "TO_BE_AUDITED") }).toString())
        },
        /** The member's cars, newest first. */
        Route("GET", "platform/memberCar/getCurrentUserList") { c ->
            val me = c.member().id
            ok(c.store.cars.filter { it.memberId == me }.sortedByDescending { it.id.toLong() }.map { carView(c.store, it, me) })
        },
        /**
         * Saves a car for the platform to look at: its driving licence's pages, its picture and its type (a car type of
         * the vehicle_type dictionary). A rejected car sent again (with any of its pictures kept) is looked at again.
         */
        Route("POST", "platform/memberCar/save") { c ->
            val store = c.store
            val me = c.member().id
            val front = c.need("drivingLicense")
            val sub = c.need("drivingLicenseAuxiliaryPage")
            val images = c.param("imageUrls") ?: ""
            val type = store.dicts["vehicle_type"]?.firstOrNull { it.id == c.need("vehicleTypeId") && it.parent.isNotEmpty() }
                ?: throw ApiError("400", "车型不存在")
            val car = store.cars.firstOrNull {
                it.memberId == me && it.auditStatus == "REJECT" &&
                    (it.drivingLicense == front || it.drivingLicenseAuxiliaryPage == sub || images.isNotEmpty() && it.imageUrls == images)
            }?.apply { version = (version.toInt() + 1).toString() } ?: Car().apply {
                id = store.nextId(store.cars.map { it.id })
                memberId = me
                sn = "C$id"
                createTime = store.now()
                store.cars.add(this)
            }
            car.drivingLicense = front
            car.drivingLicenseAuxiliaryPage = sub
            car.imageUrls = images
            car.vehicleTypeId = type.id
            car.vehicleType = type.name
            car.auditStatus = "TO_BE_AUDITED"
            car.auditReason = ""
            car.modifyTime = store.now()
            ok(car.id, "提交成功，等待审核")
        },
        /** Deletes a car of the member's that no order holds. */
        Route("DELETE", "platform/memberCar/delete/{id}") { c ->
            val store = c.store
            val car = store.car(c.path("id"))?.takeIf { it.memberId == c.member().id } ?: throw ApiError("500", "车辆不存在")
            if (!free(store, car)) throw ApiError("500", "该车辆正在使用中，不能删除")
            store.cars.remove(car)
            ok(msg = "删除成功")
        },
        /** Recognising a car's type from its picture is what the stand-in can't do: it answers that nothing was recognised. */
        Route("POST", "platform/memberCar/action/distinguishVehicleType") { c ->
            c.member()
            throw ApiError("500", "未能识别车型，请手动选择")
        },
        /** The companies the member is staff of. */
        Route("GET", "platform/enterprise/getMameByCurrentStaff") { c ->
            val me = c.member().id
            ok(c.store.staff.filter { it.memberId == me }.mapNotNull { c.store.enterprise(it.enterpriseId) }
                .map { mapOf("id" to it.id, "name" to it.name, "isCustom" to it.isCustom) })
        },
        /** "true" when the company's applications go through approval steps (the app then asks for the times). */
        Route("GET", "platform/staffOrgProcess/isNeedAudit") { c ->
            val id = staffCompany(c)
            ok(c.store.processNodes.any { it.enterpriseId == id && it.type == "order_start_before_flag" }.toString())
        },
        /** The member's own cars that passed (selectable while free) or are being looked at, for a company's trip. */
        Route("GET", "platform/memberCar/getCurrentUserSelectableList") { c ->
            staffCompany(c)
            val me = c.member().id
            ok(c.store.cars.filter { it.memberId == me && (it.auditStatus == "PASS" || it.auditStatus == "TO_BE_AUDITED") }
                .map { carView(c.store, it, me) })
        },
        /** The passed cars of the company's other staff, which the member may ask to use. */
        Route("GET", "platform/memberCar/getOtherCar") { c ->
            val id = staffCompany(c)
            val me = c.member().id
            val others = c.store.staff.filter { it.enterpriseId == id && it.memberId != me }.map { it.memberId }.toSet()
            ok(c.store.cars.filter { it.memberId in others && it.auditStatus == "PASS" }.map { carView(c.store, it, me) })
        },
        /** The billing rule for a trip of a company: in the car carId (own or another's), or without one by electric bike. */
        Route("GET", "platform/enterpriseAccountingRules/getAR") { c ->
            val id = staffCompany(c)
            val car = c.param("carId")?.takeIf { it.isNotEmpty() }?.let { c.store.car(it) ?: throw ApiError("500", "车辆不存在") }
            ok(ruleView(rule(c.store, id, car, c.member().id)))
        },
        /** The member's travel partners in a company. */
        Route("GET", "platform/partner/list") { c ->
            val id = staffCompany(c)
            val me = c.member().id
            ok(c.store.partners.filter { it.memberId == me && it.enterpriseId == id }.map { partnerView(c.store, it) })
        },
        /** Adds a travel partner: another staff member of the company, by phone (username). */
        Route("POST", "platform/partner/save") { c ->
            val store = c.store
            val id = staffCompany(c)
            val me = c.member().id
            val username = c.need("username")
            val other = store.members.firstOrNull { it.phone == username || it.account == username }
                ?.takeIf { store.staffOf(it.id, id) != null } ?: throw ApiError("500", "该手机号不是本企业员工")
            if (other.id == me) throw ApiError("500", "不能添加自己为出行人")
            if (store.partners.any { it.memberId == me && it.enterpriseId == id && it.partnerMemberId == other.id })
                throw ApiError("500", "该出行人已添加")
            val p = Partner().apply {
                this.id = store.nextId(store.partners.map { it.id })
                memberId = me
                partnerMemberId = other.id
                enterpriseId = id
                createTime = store.now()
            }
            store.partners.add(p)
            ok(mapOf("id" to p.id.toInt(), "idNumber" to other.idNumber, "name" to other.name, "enterpriseId" to id), "添加成功")
        },
    )
}
