// Stand-in backend (see Server.kt): contracts between companies and their staff (pact/pactStaff/...) and the real-name
// certification that signing needs (platform/member/authentication...).
//
// The e-sign provider is an outside service: the stand-in plays it. Certification and signing hand out the URL of a
// provider page (GET /stub/esign/{token} on the host the app called); completing it there (GET
// /stub/esign/{token}/complete, or .../refuse) records the certification or the signature and redirects to the return
// URL the app gave, which WebActivity catches: certification with status=true&tsignCode=0 (false and 1 when refused),
// signing with its result tsignCode=0 (1 when refused).
package backend

import java.util.UUID

object PactApi {
    /** A contract as ContractBean.ContractListBean reads it. */
    fun view(store: Store, p: Pact): Map<String, Any?> {
        val m = store.member(p.memberId)
        return mapOf("id" to p.id, "no" to p.no, "sno" to p.no, "pactName" to p.pactName, "status" to p.status,
            "asignStatus" to p.status, "enterpriseId" to p.enterpriseId, "enterpriseName" to store.enterprise(p.enterpriseId)?.name,
            "staffId" to store.staffOf(p.memberId, p.enterpriseId)?.id, "staffName" to m?.name, "staffPhone" to m?.phone,
            "beginTime" to p.beginTime, "endTime" to p.endTime, "signDate" to p.signDate,
            "staffBankAccount" to p.staffBankAccount, "staffBankName" to p.staffBankName,
            "pactPdf" to p.pactPdf, "beforeSignPdf" to p.beforeSignPdf,
            "viewerContractFlag" to (p.pactPdf != null).toString(), "isFiling" to "false", "isUploadThird" to "false",
            "noticeFlag" to "true", "smsNoticeFlag" to "true", "createBy" to p.enterpriseId, "createTime" to p.createTime,
            "modifyTime" to (p.signDate ?: p.createTime), "version" to p.version)
    }

    private fun own(c: Call): Pact {
        val me = c.member().id
        return c.store.pacts.firstOrNull { it.id == c.path("id") && it.memberId == me } ?: throw ApiError("500", "合同不存在")
    }

    /** A provider page for the member, on the host that the app called. */
    private fun task(c: Call, kind: String, pactId: String?, returnUrl: String): String {
        val t = ESignTask(UUID.randomUUID().toString(), kind, c.member().id, pactId, returnUrl)
        c.store.eSignTasks.add(t)
        return "https://${c.headers.getFirst("Host") ?: "app.example"}/stub/esign/${t.token}"
    }

    /** The provider's page completed: records the certification or the signature; the return URL to go on to. */
    fun complete(store: Store, token: String, agreed: Boolean): String {
        val t = store.eSignTasks.firstOrNull { it.token == token } ?: throw ApiError("500", "链接已失效")
        store.eSignTasks.remove(t)
        val member = store.member(t.memberId) ?: throw ApiError("500", "用户不存在")
        if (t.kind == "auth") member.certificationStatus = if (agreed) "SUCCESS" else "FAILURE"
        else if (agreed) {
            val p = store.pacts.first { it.id == t.pactId }
            p.status = "SUCCESS"
            p.signDate = store.now()
            p.pactPdf = "pact/${p.no}.pdf"
            p.version = (p.version.toInt() + 1).toString()
            store.notify(member.id, "合同签署成功", "您与${store.enterprise(p.enterpriseId)?.name}的合同（${p.no}）已签署。")
        }
        val q = when {
            t.kind != "auth" -> if (agreed) "tsignCode=0" else "tsignCode=1"
            agreed -> "status=true&tsignCode=0"
            else -> "status=false&tsignCode=1"
        }
        return t.returnUrl + (if ('?' in t.returnUrl) "&" else "?") + q + (t.pactId?.let { "&pactId=$it" } ?: "")
    }

    /** The provider's page: what is certified or signed, and the links that complete or refuse it. */
    fun page(store: Store, token: String): String {
        val t = store.eSignTasks.firstOrNull { it.token == token } ?: throw ApiError("500", "链接已失效")
        val m = store.member(t.memberId)
        val what = if (t.kind == "auth") "实名认证：${m?.name} ${m?.idNumber}"
        else store.pacts.first { it.id == t.pactId }.let { "签署合同：${it.pactName}（${it.no}）" }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>电子签</title></head><body>" +
            "<p>$what</p><p><a href=\"$token/complete\">同意并完成</a></p><p><a href=\"$token/refuse\">拒绝</a></p></body></html>"
    }

    val routes = listOf(
        /** The member's contracts, newest first. */
        Route("GET", "pact/pactStaff/getPageByCurrentUser") { c ->
            val me = c.member().id
            page(c, c.store.pacts.filter { it.memberId == me }.sortedByDescending { it.id.toLong() }.map { view(c.store, it) })
        },
        /** The card a contract's pay goes to: chosen before signing, replaced on a signed or ended contract. */
        Route("PUT", "pact/pactStaff/modifyBank/{id}/{bankCardId}") { c ->
            val store = c.store
            val p = own(c)
            if (p.status != "TO_BE_SIGNED" && p.status != "SUCCESS" && p.status != "TERMINATION")
                throw ApiError("500", "该合同当前状态不能更换银行卡")
            val card = store.bankCards.firstOrNull { it.id == c.path("bankCardId") && it.memberId == p.memberId }
                ?: throw ApiError("500", "银行卡不存在")
            p.staffBankAccount = card.account
            p.staffBankName = card.bankName
            p.version = (p.version.toInt() + 1).toString()
            ok(msg = "更换成功")
        },
        /** Signing a contract to sign, by a certified member with a card chosen: msg is the provider page's URL. */
        Route("POST", "pact/pactStaff/sign/{id}") { c ->
            val p = own(c)
            if (p.status != "TO_BE_SIGNED") throw ApiError("500", "该合同不是待签署状态")
            if (c.member().certificationStatus != "SUCCESS") throw ApiError("500", "请先完成实名认证")
            if (p.staffBankAccount.isNullOrEmpty()) throw ApiError("500", "请先选择收款银行卡")
            val url = task(c, "sign", p.id, c.need("redirect_url"))
            ok(url, url)
        },
        /** Real-name certification: msg "SUCCESS" when the member is certified, else the provider page's URL. */
        Route("POST", "platform/member/authentication") { c ->
            val m = c.member()
            if (m.certificationStatus == "SUCCESS") ok("SUCCESS", "SUCCESS")
            else {
                val url = task(c, "auth", null, c.need("return_url"))
                m.certificationStatus = "CERTING"
                ok(url, url)
            }
        },
        /** The member's certification status. */
        Route("GET", "platform/member/authentication/callBack") { c -> ok(c.member().certificationStatus) },
    )
}
