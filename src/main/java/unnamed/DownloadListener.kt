/*
 * Callbacks ApkDownloader raises around one download: start, percent progress, failure and the
 * saved file.
 */
package unnamed

import java.io.File

interface DownloadListener {
    fun onDownloadStart()
    fun onProgress(progress: Int)
    fun onDownloadFail()
    fun onDownloadSuccess(apkFile: File?)

}
