// Stand-in backend (see Server.kt): the file storage: uploads are kept as files under backend.storage
// (target/backend-storage) and served back at /storage/{path}, the path that the upload's answer gives.
package backend

import java.io.File
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

object Storage {
    val dir: File get() = File(System.getProperty("backend.storage", "target/backend-storage"))

    /** Keeps an uploaded file under its kind (the upload path's last part); its path, beginning with "/". */
    fun save(kind: String, part: Part): String {
        val ext = part.fileName.substringAfterLast('.', "").lowercase().takeIf { it.matches(Regex("[a-z0-9]{1,5}")) }
        val path = "/$kind/${SimpleDateFormat("yyyyMM").format(Date())}/${UUID.randomUUID()}" + (ext?.let { ".$it" } ?: "")
        val file = File(dir, path)
        file.parentFile.mkdirs()
        file.writeBytes(part.bytes)
        return path
    }

    /** A stored file (the path is taken as it comes, with or without a leading "/"). */
    fun serve(store: Store, path: String): Raw {
        val clean = path.split("/").filter { it.isNotEmpty() && it != "." && it != ".." }.joinToString("/")
        val file = File(dir, clean)
        if (!file.isFile) return Raw(404, "text/plain;charset=UTF-8", "文件不存在: /$clean".toByteArray())
        return Raw(200, URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream", file.readBytes())
    }
}
