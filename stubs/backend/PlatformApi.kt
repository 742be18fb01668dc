// Stand-in backend (see Server.kt): the platform/... endpoints of companies and their staff, approval processes,
// members' cars, billing rules and travel partners.
//
// A car is saved TO_BE_AUDITED; the platform's back office (which the app doesn't reach; here PUT
// /stub/memberCar/audit/{id}, see StubApi.kt) makes it PASS or REJECT.
package backend

object PlatformApi {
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
    )
}
