package unnamed

import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import m.a0
import m.c0
import m.e_2
import m.x

class ApkDownloader {
    private var httpClient: x?=null
    private var url: String? = null

    private var downloadApkPath: String? = null

    private var fileName: String? = null
    private var listener: DownloadListener? = null

    private var call: e_2? = null

    fun configure(httpClient: x, url: String, downloadApkPath: String, fileName: String, listener: DownloadListener?): ApkDownloader {
        this.httpClient = httpClient
        this.url = url
        this.downloadApkPath = downloadApkPath
        this.fileName = fileName
        this.listener = listener
        return this
    }

    fun cancelDownload() {
        try{
            if (call!=null&&call!!.m()){
                call!!.cancel()
            }
        }catch (e:Exception){}
    }

    fun startDownload() {
        if (httpClient==null || url==null || downloadApkPath==null || fileName==null || listener==null){
            return
        }

        val request = a0.a().a("Accept-Encoding", "identity").n(url!!).b()
        listener!!.onDownloadStart()
        var response: c0? = null
        try {
            call=httpClient!!.t(request)
             response = call!!.execute()
        } catch (e: IOException) {
        }

        if (response != null) {
           saveApk(response,downloadApkPath!!, fileName!!,listener)
        } else {
            listener!!.onDownloadFail()
        }
    }

    private fun saveApk(response: c0, savePath: String, apkName: String, listener: DownloadListener?) {
        if (response.m0()) {
            var inputStream: InputStream? = null
            var fos: FileOutputStream? = null
            val buf = ByteArray(2048)
            val file = File(savePath)
            if (!file.exists()) {
                file.mkdirs()
            }

            try {
                inputStream = response.a()!!.a()
                val total = response.a()!!.o()
                val apkFile = File(savePath, apkName)
                if (apkFile.exists()) {
                    apkFile.delete()
                } else {
                    apkFile.createNewFile()
                }
                fos = FileOutputStream(apkFile)
                var sum = 0L
                var len = 0
                while (inputStream.read(buf).also { len = it } != -1) {
                    fos.write(buf, 0, len)
                    sum += len.toLong()
                    val progress = (sum.toDouble() / total.toDouble() * 100).toInt()
                    listener?.onProgress(progress)

                }
                fos.flush()
                listener?.onDownloadSuccess(apkFile)
            } catch (e: Exception) {
                Log.i("aaaaaaaaaaaa3", e.toString())
            } finally {
                try {
                    inputStream?.close()
                    fos?.close()
                } catch (e: IOException) {
                    listener.notifyFailure()
                }
            }
        }else{
            Log.i("DownLoadDialog:", response.k().toString()+"")
        }
    }

    private fun DownloadListener?.notifyFailure() {
        this?.onDownloadFail()
    }
}
