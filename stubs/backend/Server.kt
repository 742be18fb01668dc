// Stand-in for the app's backend, a server that can't be had: an HTTPS server on this machine that serves the
// app's /api/... paths (the host is ignored, the path after /api/ picks the endpoint), keeps its data in memory
// (loaded at start from the seed file stubs/backend/seed.json) and does each endpoint's work from what the app
// sends. Answers take the shape network/BaseResponse reads: {code, msg, success, data}.
//
// Settings (system properties): backend.address (127.0.0.1), backend.port (443), backend.seed
// (stubs/backend/seed.json), backend.keyStore (target/stub-keystore.p12, made by the build),
// backend.keyStorePassword (changeit), backend.smsCode (overrides the seed's smsCode).
// Stand-in facility outside /api/: GET /stub/sms/{phone} gives the last SMS the stand-in "sent" to that phone.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** A business answer that is not a success: sent as {code, msg, success:"false"}. */
class ApiError(val code: String, override val message: String) : RuntimeException(message)

class Route(val method: String, pattern: String, val handle: (Call) -> Any?) {
    val parts = pattern.split("/")

    fun match(method: String, path: List<String>): Map<String, String>? {
        if (this.method != "*" && this.method != method || path.size != parts.size) return null
        val vars = HashMap<String, String>()
        for (i in parts.indices) {
            if (parts[i].startsWith("{")) vars[parts[i].trim('{', '}')] = path[i]
            else if (parts[i] != path[i]) return null
        }
        return vars
    }
}

/** One request: path variables, query, form and JSON body, and the caller's token. */
class Call(val store: Store, val vars: Map<String, String>, val query: Map<String, String>,
           val form: Map<String, String>, val json: JsonElement?, val headers: Headers) {

    /** A value the app sent by name: in the query, the form body or the JSON body, in that order. */
    fun param(name: String): String? = query[name] ?: form[name]
        ?: (json as? JsonObject)?.get(name)?.takeIf { it.isJsonPrimitive }?.asString

    fun need(name: String): String = param(name)?.takeIf { it.isNotEmpty() } ?: throw ApiError("400", "缺少参数$name")

    fun path(name: String): String = vars.getValue(name)

    /** The access token of the header `Authorization: Bearer <token>` (the token alone is taken too). */
    fun token(): String? = headers.getFirst("Authorization")?.trim()?.let {
        if (it.startsWith("bearer ", true)) it.substring(7).trim() else it
    }?.takeIf { it.isNotEmpty() }

    /** The signed-in member, or the "401" answer the app turns into a token refresh or a new login. */
    fun member(): Member = store.memberByToken(token()) ?: throw ApiError("401", "登录已过期，请重新登录")
}

fun ok(data: Any? = null, msg: String = "操作成功"): Map<String, Any?> =
    mapOf("code" to "200", "msg" to msg, "success" to "true", "data" to data)

class Server(val store: Store) {
    private val gson: Gson = GsonBuilder().create()
    private lateinit var server: HttpsServer

    private val routes: List<Route> = CommonApi.routes + AccountApi.routes + listOf(
        Route("GET", "stub/sms/{phone}") { c ->
            ok(store.smsOutbox[c.path("phone")] ?: throw ApiError("500", "未向该手机号发送过短信"))
        })

    fun start(address: String, port: Int, keyStore: String, password: String, waitMillis: Long = 0): Server {
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(keyStore).use { ks.load(it, password.toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, password.toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        // sets up the JDK's TLS classes now: Robolectric later puts Conscrypt first among the security providers, and
        // the JDK's TLS set up after that fails (Conscrypt's EC parameters reject the JDK's binary curves)
        ssl.createSSLEngine()
        val until = System.currentTimeMillis() + waitMillis
        var waiting = false
        while (true) {
            try {
                server = HttpsServer.create(InetSocketAddress(address, port), 0)
                break
            } catch (e: BindException) {
                // another run (a parallel test run or a started app) holds the port: wait for it to end
                if (System.currentTimeMillis() > until) throw BindException("$address:$port: ${e.message}")
                if (!waiting) println("[backend] $address:$port is in use, waiting")
                waiting = true
                Thread.sleep(2000)
            }
        }
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        server.createContext("/") { exchange -> try { serve(exchange) } finally { exchange.close() } }
        server.start()
        println("[backend] listening on https://$address:$port")
        return this
    }

    fun stop() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val path = uri.rawPath.trim('/').let {
            when {
                it.startsWith("api/") -> it.removePrefix("api/")
                it.startsWith("stub/") -> it
                else -> ""
            }
        }.split("/").map { URLDecoder.decode(it, "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val form = if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(body) else emptyMap()
        val json = if (body.isNotBlank() && !type.startsWith("application/x-www-form-urlencoded") && !type.startsWith("multipart/"))
            try { JsonParser.parseString(body) } catch (e: Exception) { null } else null
        var status = 200
        val answer: Any? = try {
            val method = exchange.requestMethod.uppercase()
            val (route, vars) = routes.firstNotNullOfOrNull { r -> r.match(method, path)?.let { r to it } }
                ?: throw ApiError("404", "接口不存在: $method /${path.joinToString("/")}").also { status = 404 }
            synchronized(store) {
                route.handle(Call(store, vars, parseQuery(uri.rawQuery ?: ""), form, json, exchange.requestHeaders))
            }
        } catch (e: ApiError) {
            mapOf("code" to e.code, "msg" to e.message, "success" to "false")
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            mapOf("code" to "500", "msg" to "服务器内部错误: $e", "success" to "false")
        }
        val bytes = gson.toJson(answer).toByteArray()
        println("[backend] ${exchange.requestMethod} ${uri} -> ${String(bytes).take(300)}")
        exchange.responseHeaders.set("Content-Type", "application/json;charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseQuery(q: String): Map<String, String> = q.split("&").filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
        else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
    }

    companion object {
        /** Starts a server from the system properties; waits up to waitMillis for a busy port. */
        fun fromSettings(waitMillis: Long = 0): Server {
            val seed = File(System.getProperty("backend.seed", "stubs/backend/seed.json"))
            val store = Store.load(seed)
            System.getProperty("backend.smsCode")?.let { store.smsCode = it }
            return Server(store).start(
                System.getProperty("backend.address", "127.0.0.1"),
                System.getProperty("backend.port", "443").toInt(),
                System.getProperty("backend.keyStore", "target/stub-keystore.p12"),
                System.getProperty("backend.keyStorePassword", "changeit"),
                waitMillis)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            fromSettings()
        }
    }
}
