// Stand-in for the app's backend, a server that can't be had: an HTTPS server on this machine that serves the
// app's /api/... paths (the host is ignored, the path after /api/ picks the endpoint), keeps its data in memory
// (loaded at start from the seed file stubs/backend/seed.json) and does each endpoint's work from what the app
// sends. Answers take the shape network/BaseResponse reads: {code, msg, success, data}.
//
// Settings (system properties): backend.address (127.0.0.1), backend.port (443), backend.httpPort (80), backend.seed
// (stubs/backend/seed.json), backend.keyStore (target/stub-keystore.p12, made by the build),
// backend.keyStorePassword (changeit), backend.smsCode (overrides the seed's smsCode), backend.storage
// (target/backend-storage: where uploaded files are kept).
// Files: GET /storage/{path} serves what common/storage/upload kept (and what the stand-in makes itself: contract
// PDFs, the update package of the version dictionary).
// Stand-in facilities outside /api/ (see StubApi.kt): GET /stub/sms/{phone} gives the last SMS the stand-in "sent" to
// that phone; the others stand in for the outside services (trace, e-sign, push) and the platform's back office.
// The company's website, whose privacy page the app opens over plain HTTP (http://www.trip-company.example/privacy.html
// and the like): on backend.httpPort of the same address, GET /privacy.html (whatever the host) serves the plain page
// stubs/backend/privacy.html.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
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

/** An answer that is not JSON (a file, a page, a redirect): sent as it is. */
class Raw(val status: Int, val type: String, val bytes: ByteArray, val headers: Map<String, String> = emptyMap())

/** A file part of a multipart body. */
class Part(val fileName: String, val type: String, val bytes: ByteArray)

/** One request: path variables, query, form (or multipart text parts) and JSON body, files, and the caller's token. */
class Call(val store: Store, val vars: Map<String, String>, val query: Map<String, String>,
           val form: Map<String, String>, val json: JsonElement?, val headers: Headers,
           val files: Map<String, Part> = emptyMap()) {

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

/** A page of items by the app's paging parameters current (from 1) and size: {records, total, size, current, pages}. */
fun page(c: Call, items: List<Any?>, extra: Map<String, Any?> = emptyMap()): Map<String, Any?> {
    val current = (c.param("current") ?: "1").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError("400", "current参数错误")
    val size = (c.param("size") ?: "10").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError("400", "size参数错误")
    val from = ((current - 1).toLong() * size).coerceAtMost(items.size.toLong()).toInt()
    return ok(linkedMapOf<String, Any?>("records" to items.subList(from, minOf(items.size, from + size)), "total" to items.size,
        "size" to size, "current" to current, "pages" to ((items.size + size - 1) / size).toString()).apply { putAll(extra) })
}

class Server(val store: Store) {
    private val gson: Gson = GsonBuilder().create()
    private lateinit var server: HttpsServer
    private lateinit var web: HttpServer

    private val routes: List<Route> = CommonApi.routes + AccountApi.routes + PlatformApi.routes + OrderApi.routes +
        TraceApi.routes + WalletApi.routes + PactApi.routes + StubApi.routes

    fun start(address: String, port: Int, keyStore: String, password: String, waitMillis: Long = 0, httpPort: Int = 80): Server {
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
        server = bind(address, port, until) { HttpsServer.create(it, 0) }
        web = bind(address, httpPort, until) { HttpServer.create(it, 0) }
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        server.createContext("/") { exchange -> try { serve(exchange) } finally { exchange.close() } }
        server.start()
        web.executor = server.executor
        web.createContext("/") { exchange -> try { website(exchange) } finally { exchange.close() } }
        web.start()
        println("[backend] listening on https://$address:$port and http://$address:$httpPort")
        return this
    }

    fun stop() {
        server.stop(0)
        web.stop(0)
    }

    /** A server on address:port, made by create; a port another run holds is waited for until the time until. */
    private fun <T> bind(address: String, port: Int, until: Long, create: (InetSocketAddress) -> T): T {
        var waiting = false
        while (true) {
            try {
                return create(InetSocketAddress(address, port))
            } catch (e: BindException) {
                // another run (a parallel test run or a started app) holds the port: wait for it to end
                if (System.currentTimeMillis() > until) throw BindException("$address:$port: ${e.message}")
                if (!waiting) println("[backend] $address:$port is in use, waiting")
                waiting = true
                Thread.sleep(2000)
            }
        }
    }

    /** The company's website: its privacy page. */
    private fun website(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val found = exchange.requestMethod.uppercase() == "GET" && uri.rawPath == "/privacy.html"
        send(exchange, "http://${exchange.requestHeaders.getFirst("Host")}$uri",
            if (found) Raw(200, "text/html;charset=UTF-8", File("stubs/backend/privacy.html").readBytes())
            else Raw(404, "text/plain;charset=UTF-8", "Not Found".toByteArray()))
    }

    private fun serve(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val path = uri.rawPath.trim('/').let {
            when {
                it.startsWith("api/") -> it.removePrefix("api/")
                it.startsWith("stub/") -> it
                else -> ""
            }
        }.split("/").map { URLDecoder.decode(it, "UTF-8") }
        val bytes = exchange.requestBody.readBytes()
        val body = bytes.toString(Charsets.UTF_8)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val files = HashMap<String, Part>()
        val form = when {
            type.startsWith("application/x-www-form-urlencoded") -> parseQuery(body)
            type.startsWith("multipart/form-data") -> parseMultipart(type, bytes, files)
            else -> emptyMap()
        }
        val json = if (body.isNotBlank() && !type.startsWith("application/x-www-form-urlencoded") && !type.startsWith("multipart/"))
            try { JsonParser.parseString(body) } catch (e: Exception) { null } else null
        var status = 200
        val answer: Any? = try {
            val method = exchange.requestMethod.uppercase()
            if (uri.rawPath.trim('/').startsWith("storage/")) // a file, whatever the host
                return send(exchange, uri.toString(), synchronized(store) { Storage.serve(store, uri.rawPath.trim('/').removePrefix("storage/")) })
            val (route, vars) = routes.firstNotNullOfOrNull { r -> r.match(method, path)?.let { r to it } }
                ?: throw ApiError("404", "接口不存在: $method /${path.joinToString("/")}").also { status = 404 }
            synchronized(store) {
                route.handle(Call(store, vars, parseQuery(uri.rawQuery ?: ""), form, json, exchange.requestHeaders, files))
            }
        } catch (e: ApiError) {
            mapOf("code" to e.code, "msg" to e.message, "success" to "false")
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            mapOf("code" to "500", "msg" to "服务器内部错误: $e", "success" to "false")
        }
        if (answer is Raw) return send(exchange, uri.toString(), answer)
        val out = gson.toJson(answer).toByteArray()
        println("[backend] ${exchange.requestMethod} ${uri} -> ${String(out).take(300)}")
        exchange.responseHeaders.set("Content-Type", "application/json;charset=UTF-8")
        exchange.sendResponseHeaders(status, out.size.toLong())
        exchange.responseBody.write(out)
    }

    private fun send(exchange: HttpExchange, uri: String, raw: Raw) {
        println("[backend] ${exchange.requestMethod} $uri -> ${raw.status} ${raw.type} (${raw.bytes.size} bytes)")
        exchange.responseHeaders.set("Content-Type", raw.type)
        raw.headers.forEach { (k, v) -> exchange.responseHeaders.set(k, v) }
        exchange.sendResponseHeaders(raw.status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        exchange.responseBody.write(raw.bytes)
    }

    /** The text parts of a multipart/form-data body; its file parts go to files. */
    private fun parseMultipart(type: String, body: ByteArray, files: MutableMap<String, Part>): Map<String, String> {
        val boundary = ("--" + type.substringAfter("boundary=").substringBefore(';').trim('"')).toByteArray()
        val text = HashMap<String, String>()
        var i = indexOf(body, boundary, 0)
        while (i >= 0) {
            val start = i + boundary.size + 2 // the boundary's CRLF
            val next = indexOf(body, boundary, start)
            if (next < 0) break
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headEnd in start until next) {
                val head = String(body, start, headEnd - start, Charsets.UTF_8)
                val content = body.copyOfRange(headEnd + 4, next - 2) // the CRLF before the boundary
                val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val partType = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                if (fileName != null) files[name] = Part(fileName, partType ?: "application/octet-stream", content)
                else text[name] = String(content, Charsets.UTF_8)
            }
            i = next
        }
        return text
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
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
                waitMillis,
                System.getProperty("backend.httpPort", "80").toInt())
        }

        @JvmStatic
        fun main(args: Array<String>) {
            fromSettings()
        }
    }
}
