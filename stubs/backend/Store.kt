// Stand-in backend's data (see Server.kt): members, companies, staff, dictionaries, tokens and SMS codes; approval
// steps, cars, billing rules, partners, orders with their approval logs, clock-ins, track points and extra costs;
// quotas, wallet items, bank cards, contracts and notices. Kept in memory and loaded at start from the seed file
// (POST /stub/reset loads it again). The stand-in can't send SMS: its "gateway" prints each message to the log and
// keeps the last one per phone for GET /stub/sms/{phone}; the code it sends is the seed's smsCode (or a random
// 6-digit number when that is empty). Pushes go the same way (GET /stub/push/{alias}).
package backend

import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Modifier
import java.math.BigDecimal
import java.math.RoundingMode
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
    /** A company of its own rules: its staff may go by electric bike and take travel partners. */
    var isCustom = false
}

class Staff {
    var id = ""
    var memberId = ""
    var enterpriseId = ""
    /** quota: what the company still pays for this staff member's trips; a day's and a month's deductions are capped */
    var quotaBalance = "0"
    var dayMaxQuota = "0"
    var monthMaxQuota = "0"
}

/** A step of a company's approval process: trip applications (order_start_before_flag) or settlements (order_pay_before_flag). */
class ProcessNode {
    var id = ""
    var enterpriseId = ""
    var type = ""
    var name = ""
    var approverIds = mutableListOf<String>()
}

/** A member's car: TO_BE_AUDITED when saved, PASS or REJECT once the platform has looked at it. */
class Car {
    var id = ""
    var memberId = ""
    var sn = ""
    var licensePlate = ""
    var vehicleTypeId = ""
    var vehicleType = ""
    var drivingLicense = ""
    var drivingLicenseAuxiliaryPage = ""
    var imageUrls = ""
    var auditStatus = "TO_BE_AUDITED"
    var auditReason = ""
    var auditOperator = ""
    var auditDate = ""
    var createTime = ""
    var modifyTime = ""
    var version = "0"
}

/**
 * A company's billing rule (fields as CarRulesBean reads them), for trips in the member's own car (scope "self"), in
 * another member's car ("rent") or by electric bike ("electrocar").
 */
class Rule {
    var id = ""
    var enterpriseId = ""
    var scope = ""
    var mapFlag = ""
    var rate = ""
    var unit = ""
    var type = ""
    var tripUnit = ""
    var timeAmount = ""
    var tripAmount = ""
    var timeUnit = ""
    var amount: String? = null
    var account: String? = null
}

/** A travel partner that a member keeps for a company: another staff member of it. */
class Partner {
    var id = ""
    var memberId = ""
    var partnerMemberId = ""
    var enterpriseId = ""
    var createTime = ""
}

/** A step an order waits on: who may approve it. */
class Step {
    var name = ""
    var type = ""
    var approverIds = mutableListOf<String>()
}

/** A car-use order: an application, then a trip, then its settlement. Statuses as the app's TripStatus/TripAuditStatus. */
class Order {
    var id = ""
    var sn = ""
    var enterpriseId = ""
    var rentId = ""
    var carId: String? = null
    var vehicleOwnerId: String? = null
    var type = ""
    var tripMode = ""
    var travelReason = ""
    var roundTripFlag = "false"
    var partnerIds = mutableListOf<String>()
    var electrocarPhoto: String? = null
    var estimateStartTime: String? = null
    var estimateEndTime: String? = null
    var startName: String? = null
    var startPoint: String? = null
    var endName: String? = null
    var endPoint: String? = null
    var actualStartTime: String? = null
    var actualStartName: String? = null
    var actualStartPoint: String? = null
    var actualEndTime: String? = null
    var actualEndName: String? = null
    var actualEndPoint: String? = null
    var status = "to_start"
    var auditStatus = "to_audit"
    var auditReason: String? = null
    /** the approval steps of the application, then (at payment) of the settlement; step is the one waited on */
    var steps = mutableListOf<Step>()
    var step = 0
    var paySteps = mutableListOf<Step>()
    var payStep = 0
    var billRules = ""
    var distance: String? = null
    var travelTime: String? = null
    var fare: String? = null
    var amount: String? = null
    var additionalCosts: String? = null
    var deductionsQuota: String? = null
    var createTime = ""
    var modifyTime = ""
    var version = "0"
}

class ApprovalLog {
    var id = ""
    var orderId = ""
    var type = ""
    var processNodeName = ""
    var operatorId = ""
    var actualOperatorName = ""
    var reason = ""
    var isConsent = ""
    var approvalTime = ""
}

/** A clock-in on the way: where, and the distance and fare from the trip's start up to it. */
class Punch {
    var id = ""
    var orderId = ""
    var punchPoint = ""
    var distance = "0"
    var amount = "0"
    var createBy = ""
    var createTime = ""
}

/** A point that the trace service got for an entity (a car or a rider) of a trace service: "lng,lat" at a time (s). */
class TracePoint {
    var serviceId = ""
    var entity = ""
    var longitude = 0.0
    var latitude = 0.0
    var locTime = 0L
}

/** The trace of an order: the trace service, the entity that carries the points, and the track bound to the order. */
class CarTrace {
    var id = ""
    var orderId = ""
    var carId = ""
    var sid = ""
    var tid = ""
    var mapTrid = ""
    var bindTime = ""
}

class Cost {
    var id = ""
    var orderId = ""
    var amount = ""
    var reason = ""
    var enclosure = ""
    var createBy = ""
    var createTime = ""
    var modifyTime = ""
    var version = "0"
}

/** A change of a staff member's quota: GRANT (credit) or DEDUCT (debit, for an order); balance after it. */
class QuotaRecord {
    var id = ""
    var staffId = ""
    var type = ""
    var credit = "0"
    var debit = "0"
    var balance = "0"
    var orderSn = ""
    var month = ""
    var createTime = ""
}

/** What a car's owner earns from a settled order; payStatus success once the company has paid it out. */
class RevenueItem {
    var id = ""
    var memberId = ""
    var enterpriseId = ""
    var orderId = ""
    var orderSn = ""
    var revenueMonth = ""
    var preTaxIncome = "0"
    var personalIncomeTax = "0"
    var actuallyPaid = "0"
    var payStatus = "wait"
    var createTime = ""
}

/** A bank's card numbers begin with its BIN. */
class Bank {
    var bin = ""
    var name = ""
    var type = ""
}

/** A member's bank card or pay account. */
class BankCard {
    var id = ""
    var memberId = ""
    var account = ""
    var name = ""
    var bankName = ""
    var bankType = ""
    var defaultFlag = "false"
    var createTime = ""
    var version = "0"
}

/** A contract between a company and a staff member: TO_BE_SIGNED, then SUCCESS once signed (or FAILURE, TERMINATION). */
class Pact {
    var id = ""
    var no = ""
    var memberId = ""
    var enterpriseId = ""
    var pactName = ""
    var status = "TO_BE_SIGNED"
    var beginTime = ""
    var endTime = ""
    var signDate: String? = null
    var staffBankAccount: String? = null
    var staffBankName: String? = null
    var pactPdf: String? = null
    var beforeSignPdf: String? = null
    var createTime = ""
    var version = "0"
}

class Notice {
    var id = ""
    var memberId = ""
    var title = ""
    var msgContent = ""
    var msgType = "common"
    var msgCategory = "system"
    var readFlag = false
    var sender = ""
    var sendTime = ""
    var modifyTime = ""
    var version = "0"
}

/** A page of the e-sign provider that the stand-in plays: real-name certification or signing a contract. */
class ESignTask(val token: String, val kind: String, val memberId: String, val pactId: String?, val returnUrl: String)

/** The map service's taxi fare, which billing rules with mapFlag 1 take a share (rate) of. */
class MapFare {
    var startPrice = "0"
    var startKm = "0"
    var perKm = "0"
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
    /** the trace service (its id) whose points the stand-in keeps, and the map service's taxi fare */
    var traceServiceId = ""
    var mapFare = MapFare()
    var processNodes = mutableListOf<ProcessNode>()
    var cars = mutableListOf<Car>()
    var rules = mutableListOf<Rule>()
    var partners = mutableListOf<Partner>()
    var orders = mutableListOf<Order>()
    var approvalLogs = mutableListOf<ApprovalLog>()
    var punches = mutableListOf<Punch>()
    var tracePoints = mutableListOf<TracePoint>()
    var carTraces = mutableListOf<CarTrace>()
    var costs = mutableListOf<Cost>()
    var quotaRecords = mutableListOf<QuotaRecord>()
    var revenueItems = mutableListOf<RevenueItem>()
    var banks = mutableListOf<Bank>()
    var bankCards = mutableListOf<BankCard>()
    var pacts = mutableListOf<Pact>()
    var notices = mutableListOf<Notice>()

    @Transient var seedFile: File? = null
    @Transient val tokens = mutableListOf<Token>()
    @Transient val smsCodes = HashMap<String, String>()
    @Transient val smsOutbox = HashMap<String, Map<String, String>>()
    @Transient val pushOutbox = HashMap<String, Map<String, String>>()
    @Transient val eSignTasks = mutableListOf<ESignTask>()

    fun nextId(ids: List<String>): String = ((ids.mapNotNull { it.toLongOrNull() }.maxOrNull() ?: 1000L) + 1).toString()

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun time(text: String?): Long = text?.takeIf { it.isNotEmpty() }?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(it).time } ?: 0L

    fun enterprise(id: String?): Enterprise? = enterprises.firstOrNull { it.id == id && !it.deleted }

    fun member(id: String?): Member? = members.firstOrNull { it.id == id }

    fun staffOf(memberId: String, enterpriseId: String?): Staff? =
        staff.firstOrNull { it.memberId == memberId && it.enterpriseId == enterpriseId }

    fun car(id: String?): Car? = cars.firstOrNull { it.id == id }

    fun order(id: String): Order = orders.firstOrNull { it.id == id } ?: throw ApiError("500", "订单不存在")

    /** A notice to a member (it shows in the member's messages) and its push to the member's phone (the app's alias). */
    fun notify(memberId: String, title: String, content: String, msgType: String = "common") {
        val m = member(memberId) ?: return
        notices.add(Notice().apply {
            id = nextId(notices.map { it.id })
            this.memberId = memberId
            this.title = title
            msgContent = content
            this.msgType = msgType
            sender = "system"
            sendTime = now()
            modifyTime = sendTime
        })
        pushOutbox[m.phone] = mapOf("alias" to m.phone, "title" to title, "content" to content,
            "extras" to "{\"pushType\":\"$msgType\"}", "time" to now())
        println("[backend] push to ${m.phone}: $title - $content ($msgType)")
    }

    /** Loads the seed again in place (the tokens and codes handed out stay valid). */
    fun reset() {
        val fresh = load(seedFile ?: throw ApiError("500", "没有种子文件"))
        for (f in Store::class.java.declaredFields) {
            if (Modifier.isTransient(f.modifiers) || Modifier.isStatic(f.modifiers)) continue
            f.isAccessible = true
            f.set(this, f.get(fresh))
        }
    }

    fun memberByPhone(phone: String?): Member? = members.firstOrNull { it.phone == phone }

    fun memberByToken(token: String?): Member? =
        tokens.firstOrNull { it.access == token }?.let { member(it.memberId) }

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
        fun load(seed: File): Store = Gson().fromJson(seed.readText(), Store::class.java).also { it.seedFile = seed }
    }
}

/** Money and distances as the app shows them: text with two decimals. */
fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()

fun dec(text: String?): BigDecimal = text?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
