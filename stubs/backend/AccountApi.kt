// Stand-in backend (see Server.kt): the account endpoints: SMS codes, login (password, SMS code, WeChat), tokens,
// current user, registration, passwords, WeChat binding, log out and closing the account.
//
// Login (uaa/login) answers flat, as LoginCodeBean reads: {access_token, refresh_token, token_type, expires_in,
// scope, code, msg, success}; a failed login has no access_token. WeChat: the stand-in can't ask WeChat's server
// for the user behind an auth code, so the text of the code before its first "." names the WeChat user (openid).
package backend

object AccountApi {
    private val phoneRule = Regex("1[0-9]{10}")

    private fun phone(p: String): String = if (phoneRule.matches(p)) p else throw ApiError("400", "手机号格式错误")

    private fun openId(code: String): String = code.substringBefore('.')

    private fun tokenAnswer(store: Store, member: Member): Map<String, Any?> {
        val t = store.issueToken(member)
        return mapOf("access_token" to t.access, "refresh_token" to t.refresh, "token_type" to "bearer",
            "expires_in" to "43199", "scope" to "server", "code" to "200", "msg" to "登录成功", "success" to "true")
    }

    private fun login(c: Call): Any {
        val store = c.store
        if (c.param("grant_type") == "refresh_token") return refresh(c)
        return when (c.param("auth_type") ?: "username_password") {
            "username_password" -> {
                val username = c.need("username")
                val member = store.members.firstOrNull { it.phone == username || it.account == username }
                    ?: throw ApiError("500", "该账号未注册")
                if (member.password.isNullOrEmpty() || member.password != c.param("password"))
                    throw ApiError("500", "账号或密码错误")
                tokenAnswer(store, member)
            }
            "sms_code", "sms" -> {
                val phone = c.need("username")
                val member = store.memberByPhone(phone) ?: throw ApiError("500", "该手机号未注册")
                store.useSmsCode(phone, c.param("code") ?: c.param("password"))
                tokenAnswer(store, member)
            }
            "wx_open_platform", "wechat" -> {
                val openId = openId(c.param("code") ?: c.need("password"))
                val member = store.members.firstOrNull { it.wxOpenId == openId }
                    ?: throw ApiError("500", "该微信未绑定账号，请先登录账号绑定")
                tokenAnswer(store, member)
            }
            else -> throw ApiError("400", "不支持的登录方式")
        }
    }

    private fun refresh(c: Call): Any {
        val old = c.store.tokens.firstOrNull { it.refresh == c.param("refresh_token") }
            ?: throw ApiError("401", "登录已过期，请重新登录")
        c.store.tokens.remove(old)
        return tokenAnswer(c.store, c.store.members.first { it.id == old.memberId })
    }

    private fun view(m: Member) = mapOf("account" to m.account, "certificationStatus" to m.certificationStatus,
        "createBy" to m.createBy, "createTime" to m.createTime, "documentType" to m.documentType,
        "gender" to m.gender, "id" to m.id, "idNumber" to m.idNumber, "modifyBy" to m.modifyBy,
        "modifyTime" to m.modifyTime, "name" to m.name, "nation" to m.nation, "phone" to m.phone,
        "status" to m.status, "version" to m.version, "userImg" to m.userImg)

    private fun setPassword(store: Store, m: Member, password: String) {
        m.password = password
        m.modifyBy = m.id
        m.modifyTime = store.now()
        m.version = ((m.version.toIntOrNull() ?: 0) + 1).toString()
    }

    val routes = listOf(
        /** SMS code for login, forgotten password and closing the account: the phone must be a member's. */
        Route("POST", "uaa/member/sms/{phone}") { c ->
            val phone = phone(c.path("phone"))
            c.store.memberByPhone(phone) ?: throw ApiError("500", "该手机号未注册")
            c.store.sendSms(phone)
            ok(msg = "验证码已发送")
        },
        Route("POST", "uaa/login") { c -> login(c) },
        Route("POST", "uaa/refreshToken") { c -> refresh(c) },
        /** Log out: the token named in the query stops working. */
        Route("DELETE", "uaa/oauth/token") { c ->
            val t = c.store.tokens.firstOrNull { it.access == c.param("access_token") }
                ?: throw ApiError("401", "登录已过期，请重新登录")
            c.store.tokens.remove(t)
            ok(msg = "退出成功")
        },
        Route("GET", "platform/member/getCurrentUser") { c -> ok(view(c.member())) },

        /** Registration: companies by name, an SMS code for a phone not yet registered, then the new staff member. */
        Route("GET", "platform/enterprise/getListByName") { c ->
            val name = c.param("name") ?: ""
            ok(c.store.enterprises.filter { !it.deleted && it.name.contains(name, true) })
        },
        Route("GET", "platform/staff/register/{phone}") { c ->
            val phone = phone(c.path("phone"))
            if (c.store.memberByPhone(phone) != null) throw ApiError("500", "该手机号已注册")
            c.store.sendSms(phone)
            ok(msg = "验证码已发送")
        },
        Route("POST", "platform/staff/saveToOpenRegistration") { c ->
            val store = c.store
            val phone = phone(c.need("phone"))
            val enterprise = store.enterprises.firstOrNull { it.id == c.param("enterpriseId") && !it.deleted }
                ?: throw ApiError("500", "企业不存在")
            val password = c.need("password")
            if (store.memberByPhone(phone) != null) throw ApiError("500", "该手机号已注册")
            store.useSmsCode(phone, c.param("code"))
            val member = Member().apply {
                id = store.nextId(store.members.map { it.id })
                account = phone
                this.phone = phone
                this.password = password
                status = "NORMAL"
                certificationStatus = "NOT_CERTIFIED"
                createBy = id
                createTime = store.now()
                modifyTime = createTime
            }
            store.members.add(member)
            store.staff.add(Staff().apply { id = store.nextId(store.staff.map { it.id }); memberId = member.id; enterpriseId = enterprise.id })
            ok(member.id, "注册成功")
        },

        /** Forgotten password: the code sent to the phone allows a new one. */
        Route("PUT", "platform/member/retPwd") { c ->
            val phone = c.need("phone")
            val member = c.store.memberByPhone(phone) ?: throw ApiError("500", "该手机号未注册")
            val password = c.need("newPassword")
            c.store.useSmsCode(phone, c.param("code"))
            setPassword(c.store, member, password)
            ok(msg = "密码修改成功")
        },
        Route("PUT", "platform/member/resetPwdOnLine") { c ->
            val member = c.member()
            if (member.password.isNullOrEmpty() || member.password != c.param("oldPwd")) throw ApiError("500", "原密码错误")
            setPassword(c.store, member, c.need("newPwd"))
            ok(msg = "密码修改成功")
        },
        /** The first password of a member who has none (signed up by SMS code or WeChat). */
        Route("PUT", "platform/member/setPwd") { c ->
            val member = c.member()
            if (!member.password.isNullOrEmpty()) throw ApiError("500", "已设置过密码，请使用原密码修改")
            setPassword(c.store, member, c.need("newPassword"))
            ok(msg = "密码设置成功")
        },
        Route("GET", "platform/member/pwdExistFlag") { c -> ok(!c.member().password.isNullOrEmpty()) },
        Route("*", "platform/member/socialBind/wx_open_platform/{code}") { c ->
            val member = c.member()
            val openId = openId(c.path("code"))
            if (c.store.members.any { it.wxOpenId == openId && it !== member }) throw ApiError("500", "该微信已绑定其他账号")
            member.wxOpenId = openId
            ok(msg = "绑定成功")
        },
        /** Closing the account: the signed-in member's own phone and the code sent to it. */
        Route("DELETE", "platform/member/logoff") { c ->
            val store = c.store
            val member = c.member()
            if (c.param("phone") != member.phone) throw ApiError("500", "手机号与当前账号不一致")
            store.useSmsCode(member.phone, c.param("code"))
            store.members.remove(member)
            store.staff.removeAll { it.memberId == member.id }
            store.tokens.removeAll { it.memberId == member.id }
            ok(msg = "注销成功")
        },
    )
}
