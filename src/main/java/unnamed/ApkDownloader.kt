/*
 * Downloads an APK over HTTP with OkHttp, writes it to a folder, and reports start, percent
 * progress, failure and the saved file to a DownloadListener. configure must run first to set the
 * client, URL, target path, file name and listener. startDownload then runs the request
 * synchronously on the calling thread and hands the response to saveApk, which streams the body to
 * disk. The Call is kept in a field so cancelDownload, called from elsewhere, can abort the
 * blocking transfer, and a cancelled call then reports no failure.
 */
package unnamed

import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.Request
import okhttp3.Response
import okhttp3.Call
import okhttp3.OkHttpClient

class ApkDownloader {
    private var httpClient: OkHttpClient?=null
    private var url: String? = null

    private var downloadApkPath: String? = null

    private var fileName: String? = null
    private var listener: DownloadListener? = null

    /**
     * Set in startDownload before execute, so a cancel from another thread can reach the running
     * request.
     */
    private var call: Call? = null

    fun configure(httpClient: OkHttpClient, url: String, downloadApkPath: String, fileName: String, listener: DownloadListener?): ApkDownloader {
        this.httpClient = httpClient
        this.url = url
        this.downloadApkPath = downloadApkPath
        this.fileName = fileName
        this.listener = listener
        return this
    }

    fun cancelDownload() {
        try{
            if (call!=null&&call!!.isExecuted()){
                call!!.cancel()
            }
        }catch (e:Exception){}
    }

    fun startDownload() {
        // A null listener, though configure accepts one, makes this return before any callback
        // fires.
        if (httpClient==null || url==null || downloadApkPath==null || fileName==null || listener==null){
            return
        }

        // Identity encoding keeps the body uncompressed, so contentLength matches the bytes
        // counted for progress.
        val request = Request.Builder().addHeader("Accept-Encoding", "identity").url(url!!).build()
        listener!!.onDownloadStart()
        var response: Response? = null
        try {
            call=httpClient!!.newCall(request)
             response = call!!.execute()
        } catch (e: IOException) {
        }

        if (response != null) {
           saveApk(response,downloadApkPath!!, fileName!!,listener)
        } else {
            listener!!.onDownloadFail()
        }
    }

    private fun saveApk(response: Response, savePath: String, apkName: String, listener: DownloadListener?) {
        if (response.isSuccessful()) {
            var inputStream: InputStream? = null
            var fos: FileOutputStream? = null
            val buf = ByteArray(2048)
            val file = File(savePath)
            if (!file.exists()) {
                file.mkdirs()
            }

            try {
                inputStream = response.body()!!.byteStream()
                val total = response.body()!!.contentLength()
                val apkFile = File(savePath, apkName)
                if (apkFile.exists()) {
                    apkFile.delete()
                } else {
                    apkFile.createNewFile()
                }
                fos = FileOutputStream(apkFile)
                var sum = 0L
                var len = 0
                // Each read fills up to 2048 bytes; with a contentLength of 4096, the first full
                // chunk gives sum 2048 and progress 50.
                while (inputStream.read(buf).also { len = it } != -1) {
                    fos.write(buf, 0, len)
                    sum += len.toLong()
                    val progress = (sum.toDouble() / total.toDouble() * 100).toInt()
                    listener?.onProgress(progress)

                }
                fos.flush()
                listener?.onDownloadSuccess(apkFile)
            } catch (e: Exception) {
                Log.i("ApkDownloader", e.toString())
                // A cancelled call also throws here, and this check keeps a user cancel from being
                // reported as a failure.
                if (call?.isCanceled() != true) listener.notifyFailure()
            } finally {
                try {
                    inputStream?.close()
                    fos?.close()
                } catch (e: IOException) {
                    listener.notifyFailure()
                }
            }
        }else{
            Log.i("DownLoadDialog:", response.code().toString()+"")
            response.close()
            listener.notifyFailure()
        }
    }

    private fun DownloadListener?.notifyFailure() {
        this?.onDownloadFail()
    }
}
