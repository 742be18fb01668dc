// Stand-in backend (see Server.kt): the money of the My tab: the staff quota (what the company pays of a member's trips)
// and its records, the revenue items (what a car's owner earns from settled orders, as WalletDetailBean reads them),
// bank cards and pay accounts.
package backend

object WalletApi {
    private val cardNumber = Regex("[0-9]{16,19}")

    /** The Luhn check digit of a card number holds. */
    private fun luhn(number: String): Boolean = number.reversed().mapIndexed { i, ch ->
        val d = ch - '0'
        if (i % 2 == 1) (if (d * 2 > 9) d * 2 - 9 else d * 2) else d
    }.sum() % 10 == 0

    /** The bank whose BIN begins the number (the longest that fits). */
    private fun bank(store: Store, number: String): Bank? =
        store.banks.filter { number.startsWith(it.bin) }.maxByOrNull { it.bin.length }

    fun cardView(k: BankCard): Map<String, Any?> = mapOf("id" to k.id, "memberId" to k.memberId, "account" to k.account,
        "bankAccount" to k.account, "name" to k.name, "bankName" to k.bankName, "bankType" to k.bankType,
        "defaultFlag" to k.defaultFlag, "createBy" to k.memberId, "createTime" to k.createTime, "modifyTime" to k.createTime,
        "version" to k.version)

    private fun quotaView(store: Store, r: QuotaRecord): Map<String, Any?> {
        val staff = store.staff.firstOrNull { it.id == r.staffId }
        val m = store.member(staff?.memberId)
        return mapOf("id" to r.id, "type" to r.type, "credit" to r.credit, "debit" to r.debit, "balance" to r.balance,
            "quota" to r.balance, "consumeQuota" to r.debit, "month" to r.month, "staffQuotaId" to r.staffId,
            "staffId" to r.staffId, "staffName" to m?.name, "staffAccount" to m?.phone, "staffMobile" to m?.phone,
            "enterpriseId" to staff?.enterpriseId, "enterpriseName" to store.enterprise(staff?.enterpriseId)?.name,
            "sn" to r.orderSn, "orderSn" to r.orderSn, "createTime" to r.createTime, "modifyTime" to r.createTime,
            "deleted" to "false", "version" to "0")
    }

    private fun revenueView(store: Store, r: RevenueItem): Map<String, Any?> {
        val m = store.member(r.memberId)
        val card = store.bankCards.firstOrNull { it.memberId == r.memberId && it.defaultFlag == "true" }
        return mapOf("id" to r.id, "no" to "SR${r.id}", "sn" to r.orderSn, "orderSn" to r.orderSn,
            "revenueMonth" to r.revenueMonth, "preTaxIncome" to r.preTaxIncome, "personalIncomeTax" to r.personalIncomeTax,
            "taxAmount" to r.personalIncomeTax, "actuallyPaid" to r.actuallyPaid, "payStatus" to r.payStatus,
            "settleFlag" to (r.payStatus == "success").toString(), "staffName" to m?.name, "staffAccount" to m?.phone,
            "staffMobile" to m?.phone, "staffIdNumber" to m?.idNumber, "enterpriseId" to r.enterpriseId,
            "enterpriseName" to store.enterprise(r.enterpriseId)?.name, "bankAccount" to card?.account,
            "bankName" to card?.bankName, "createTime" to r.createTime, "modifyTime" to r.createTime, "deleted" to "false",
            "version" to "0")
    }

    private fun revenue(c: Call): List<RevenueItem> {
        val me = c.member().id
        return c.store.revenueItems.filter { it.memberId == me }
    }

    val routes = listOf(
        /**
         * What the company still pays of the member's trips (all the member's companies); with month (yyyy-MM) as it
         * stood at that month's end.
         */
        Route("GET", "platform/staffQuota/getBalance") { c ->
            val store = c.store
            val me = c.member().id
            val month = c.param("month")?.takeIf { it.isNotEmpty() }
            ok(money(store.staff.filter { it.memberId == me }.sumOf { s ->
                if (month == null || month >= store.now().take(7)) dec(s.quotaBalance)
                else dec(store.quotaRecords.filter { it.staffId == s.id && it.createTime.take(7) <= month }.maxByOrNull { it.id.toLong() }?.balance)
            }))
        },
        /** The records of the member's quota (GRANT and DEDUCT), newest first; of a month when month is given. */
        Route("GET", "platform/memberQuotaRecord/getCurrentPage") { c ->
            val store = c.store
            val me = c.member().id
            val month = c.param("month") ?: ""
            val staffIds = store.staff.filter { it.memberId == me }.map { it.id }.toSet()
            page(c, store.quotaRecords.filter { it.staffId in staffIds && it.createTime.startsWith(month) }
                .sortedByDescending { it.id.toLong() }.map { quotaView(store, it) })
        },
        /** What the member's cars have earned and the company hasn't paid out yet. */
        Route("GET", "revenue/revenueItems/member/waitSettlementAmount") { c ->
            ok(money(revenue(c).filter { it.payStatus != "success" }.sumOf { dec(it.actuallyPaid) }))
        },
        /** The member's revenue items, newest first; of a month when revenueMonth is given. */
        Route("GET", "revenue/revenueItems/memberPage") { c ->
            val month = c.param("revenueMonth") ?: ""
            page(c, revenue(c).filter { it.revenueMonth.startsWith(month) }.sortedByDescending { it.id.toLong() }
                .map { revenueView(c.store, it) })
        },
        /** Paid out and waiting, of a month (all months when month is empty). */
        Route("GET", "revenue/revenueItems/getSSAmount") { c ->
            val items = revenue(c).filter { it.revenueMonth.startsWith(c.param("month") ?: "") }
            val (paid, waiting) = items.partition { it.payStatus == "success" }
            ok(mapOf("settledAmount" to money(paid.sumOf { dec(it.actuallyPaid) }),
                "waitSettlementAmount" to money(waiting.sumOf { dec(it.actuallyPaid) })))
        },
        Route("GET", "platform/memberBankCard/getCurrentUserList") { c ->
            val me = c.member().id
            ok(c.store.bankCards.filter { it.memberId == me }.map { cardView(it) })
        },
        /** Recognising a card from its photo is what the stand-in can't do: it answers that nothing was recognised. */
        Route("POST", "platform/memberBankCard/distinguishBankCard/toImage") { c ->
            c.member()
            c.need("bankCardImage")
            throw ApiError("500", "未能识别银行卡，请手动输入卡号")
        },
        /** Checks a card number (length, check digit) and finds its bank by the number's BIN. */
        Route("POST", "platform/memberBankCard/distinguishBankCard/{number}") { c ->
            c.member()
            val number = c.path("number").replace(" ", "")
            if (!cardNumber.matches(number) || !luhn(number)) throw ApiError("500", "银行卡号错误，请核对后重新输入")
            val bank = bank(c.store, number)
            ok(mapOf("account" to number, "bankAccount" to number, "bankName" to (bank?.name ?: ""),
                "bankType" to (bank?.type ?: ""), "name" to (bank?.name ?: "")))
        },
        /** Adds a bank card or a pay account (account, name: the bank's or the pay way's); the first is the default. */
        Route("POST", "platform/memberBankCard/save") { c ->
            val store = c.store
            val me = c.member().id
            val account = c.need("account").replace(" ", "")
            val name = c.param("name")?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError("400", "请填写银行名称")
            if (store.bankCards.any { it.memberId == me && it.account == account }) throw ApiError("500", "该账号已添加")
            val card = BankCard().apply {
                id = store.nextId(store.bankCards.map { it.id })
                memberId = me
                this.account = account
                this.name = name
                bankName = name
                bankType = if (cardNumber.matches(account)) bank(store, account)?.type ?: "DC" else "PAY"
                defaultFlag = store.bankCards.none { it.memberId == me }.toString()
                createTime = store.now()
            }
            store.bankCards.add(card)
            ok(card.id, "添加成功")
        },
        /** Deletes a card of the member's that no contract takes the pay on. */
        Route("DELETE", "platform/memberBankCard/delete/{id}") { c ->
            val store = c.store
            val me = c.member().id
            val card = store.bankCards.firstOrNull { it.id == c.path("id") && it.memberId == me } ?: throw ApiError("500", "银行卡不存在")
            if (store.pacts.any { it.memberId == me && it.staffBankAccount == card.account && (it.status == "SUCCESS" || it.status == "TO_BE_SIGNED") })
                throw ApiError("500", "该银行卡已用于合同收款，请先更换合同银行卡")
            store.bankCards.remove(card)
            if (card.defaultFlag == "true") store.bankCards.firstOrNull { it.memberId == me }?.defaultFlag = "true"
            ok(msg = "删除成功")
        },
    )
}
