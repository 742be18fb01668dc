// Stand-in backend's data (see Server.kt): members, companies, staff, dictionaries, tokens and SMS codes, kept in
// memory and loaded at start from the seed file. The stand-in can't send SMS: its "gateway" prints each message to
// the log and keeps the last one per phone for GET /stub/sms/{phone}; the code it sends is the seed's smsCode
// (or a random 6-digit number when that is empty).
package backend

import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.random.Random

class Member {
    var id = ""
    var account = ""
    var phone = ""
    var name = ""
    var password: String? = null
    var wxOpenId: String? = null
    var gender = ""
    var idNumber = ""
    var documentType = ""
    var nation = ""
    var certificationStatus = ""
    var status = ""
    var userImg = ""
    var createBy = ""
    var createTime = ""
    var modifyBy = ""
    var modifyTime = ""
    var version = "0"
}

class Enterprise {
    var id = ""
    var name = ""
    var deleted = false
}

class Staff {
    var memberId = ""
    var enterpriseId = ""
}

class DictItem {
    var id = ""
    var parent = ""
    var code = ""
    var name = ""
    var description = ""
    var orderNo = ""
}

class Token(val access: String, val refresh: String, val memberId: String)

class Store {
    var smsCode = ""
    var enterprises = mutableListOf<Enterprise>()
    var members = mutableListOf<Member>()
    var staff = mutableListOf<Staff>()
    /** dictionary type -> its items; an item's children (parent = its id) are in the same list */
    var dicts = mutableMapOf<String, MutableList<DictItem>>()

    @Transient val tokens = mutableListOf<Token>()
    @Transient val smsCodes = HashMap<String, String>()
    @Transient val smsOutbox = HashMap<String, Map<String, String>>()

    fun nextId(ids: List<String>): String = ((ids.mapNotNull { it.toLongOrNull() }.maxOrNull() ?: 1000L) + 1).toString()

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun memberByPhone(phone: String?): Member? = members.firstOrNull { it.phone == phone }

    fun memberByToken(token: String?): Member? =
        tokens.firstOrNull { it.access == token }?.let { t -> members.firstOrNull { it.id == t.memberId } }

    fun issueToken(member: Member): Token =
        Token(UUID.randomUUID().toString(), UUID.randomUUID().toString(), member.id).also { tokens.add(it) }

    /** The stand-in SMS gateway: makes a code for the phone, "sends" it (log + outbox) and keeps it for checking. */
    fun sendSms(phone: String) {
        val code = smsCode.ifEmpty { "%06d".format(Random.nextInt(1000000)) }
        smsCodes[phone] = code
        smsOutbox[phone] = mapOf("phone" to phone, "code" to code, "time" to now())
        println("[backend] SMS to $phone: verification code $code")
    }

    /** Checks and uses up the last code sent to the phone. */
    fun useSmsCode(phone: String, code: String?) {
        if (code.isNullOrEmpty() || smsCodes[phone] != code) throw ApiError("500", "验证码错误或已失效")
        smsCodes.remove(phone)
    }

    companion object {
        fun load(seed: File): Store = Gson().fromJson(seed.readText(), Store::class.java)
    }
}
