// Stand-in backend (see Server.kt): the common/... endpoints: dictionaries, uploads (kept as files, see Storage.kt),
// notices (the member's messages, made by what happens to the member's orders and approvals, with read flags).
package backend

object CommonApi {
    /** A notice as MessageBean reads it. */
    fun noticeView(n: Notice): Map<String, Any?> = mapOf("id" to n.id.toInt(), "sn" to "N${n.id}", "title" to n.title,
        "msgContent" to n.msgContent, "msgType" to n.msgType, "msgCategory" to n.msgCategory, "readFlag" to n.readFlag,
        "memberIds" to n.memberId, "sender" to n.sender, "sendStatus" to "success", "sendTime" to n.sendTime,
        "createTime" to n.sendTime, "modifyTime" to n.modifyTime, "modifyIp" to "", "version" to n.version.toInt())

    fun notices(c: Call): List<Notice> {
        val me = c.member().id
        return c.store.notices.filter { it.memberId == me }.sortedByDescending { it.id.toLong() }
    }

    val routes = listOf(
        /**
         * A dictionary by its type (android_version_code, trip_reason, vehicle_type, ...): its top items; or, for an
         * item's id, that item's children (the car types of a brand).
         */
        Route("GET", "common/dict/list/{key}") { c ->
            val key = c.path("key")
            ok(c.store.dicts[key]?.filter { it.parent.isEmpty() }
                ?: c.store.dicts.values.flatten().filter { it.parent == key })
        },
        /**
         * Keeps the multipart part "file" under its kind (electrocar_photo, platform_member_order_enclosure, ...); the
         * answer's msg (which the app reads) and data are its path under /storage.
         */
        Route("POST", "common/storage/upload/{kind}") { c ->
            c.member()
            val kind = c.path("kind").takeIf { it.matches(Regex("[A-Za-z0-9_]+")) } ?: throw ApiError("400", "文件类型错误")
            val part = c.files["file"]?.takeIf { it.bytes.isNotEmpty() } ?: throw ApiError("400", "缺少文件file")
            val path = Storage.save(kind, part)
            ok(path, path)
        },
        /** The member's notices, newest first; count is how many are unread. */
        Route("GET", "common/notice/getPage") { c ->
            val all = notices(c)
            page(c, all.map { noticeView(it) }, mapOf("count" to all.count { !it.readFlag }, "flag" to all.any { !it.readFlag }))
        },
        /** One of the member's notices. */
        Route("GET", "common/notice/getByCurrentAndId/{id}") { c ->
            ok(noticeView(notices(c).firstOrNull { it.id == c.path("id") } ?: throw ApiError("500", "消息不存在")))
        },
        /** Marks one of the member's notices read. */
        Route("PUT", "common/noticeSend/read/{id}") { c ->
            val n = notices(c).firstOrNull { it.id == c.path("id") } ?: throw ApiError("500", "消息不存在")
            if (!n.readFlag) {
                n.readFlag = true
                n.modifyTime = c.store.now()
                n.version = (n.version.toInt() + 1).toString()
            }
            ok(true)
        },
        /** The unread notices: how many, whether there are any (the red dot), and the notices themselves. */
        Route("GET", "common/notice/getIndexData") { c ->
            val unread = notices(c).filter { !it.readFlag }
            ok(mapOf("count" to unread.size, "flag" to unread.isNotEmpty(), "pages" to "1", "records" to unread.map { noticeView(it) }))
        },
    )
}
