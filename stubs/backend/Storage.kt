// Stand-in backend (see Server.kt): the file storage: uploads are kept as files under backend.storage
// (target/backend-storage) and served back at /storage/{path}, the path that the upload's answer gives. A contract's
// PDF (its pactPdf or beforeSignPdf path) is made from the contract when asked for; so is the update package at the url
// of the version dictionary (android_version_code): a zip that says which version it is (there is no APK to hand out);
// and a seeded car's pictures, which no upload made: a plain grey picture.
package backend

import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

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
        store.pacts.firstOrNull { it.pactPdf == clean || it.beforeSignPdf == clean }?.takeIf { !file.isFile }?.let {
            return Raw(200, "application/pdf", pdf(store, it))
        }
        if (!file.isFile) store.dicts["android_version_code"].orEmpty().mapNotNull {
            try { JsonParser.parseString(it.name).asJsonObject } catch (e: Exception) { null }
        }.firstOrNull { it.get("url")?.asString?.substringAfter("/storage/", "")?.trim('/') == clean }?.let {
            return Raw(200, "application/vnd.android.package-archive", updatePackage(it.get("version")?.asString ?: ""))
        }
        if (!file.isFile && store.cars.any { listOf(it.drivingLicense, it.drivingLicenseAuxiliaryPage, it.imageUrls).any { p -> p.trim('/') == clean } })
            return Raw(200, "image/png", ByteArrayOutputStream().also {
                val picture = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
                picture.createGraphics().apply { color = Color(0x9E9E9E); fillRect(0, 0, 160, 120) }
                ImageIO.write(picture, "png", it)
            }.toByteArray())
        if (!file.isFile) return Raw(404, "text/plain;charset=UTF-8", "文件不存在: /$clean".toByteArray())
        return Raw(200, URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream", file.readBytes())
    }

    private fun updatePackage(version: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use {
            it.putNextEntry(ZipEntry("README.txt"))
            it.write("Update package of version $version, handed out by the backend stand-in.\n".toByteArray())
            it.closeEntry()
        }
        return out.toByteArray()
    }

    /** A one-page PDF of a contract: its number, parties, term, pay card and signature (in the PDF's base font). */
    private fun pdf(store: Store, p: Pact): ByteArray {
        val m = store.member(p.memberId)
        val lines = listOf("Contract ${p.no}", "Company: ${p.enterpriseId}", "Staff: ${p.memberId} ${m?.phone ?: ""}",
            "Term: ${p.beginTime} - ${p.endTime}", "Pay card: ${p.staffBankAccount ?: "-"}",
            if (p.status == "SUCCESS") "Signed: ${p.signDate}" else "Status: ${p.status}")
        val text = lines.mapIndexed { i, l -> "BT /F1 12 Tf 72 ${740 - i * 20} Td (${l.filter { it.code in 32..126 && it !in "()\\" }}) Tj ET" }
            .joinToString("\n")
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${text.length} >>\nstream\n$text\nendstream")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
