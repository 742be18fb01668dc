/*
 * Shows an update prompt with a version title and change text, and downloads and opens the new APK
 * when the user taps update. The update tap hides the button, shows progress, and runs
 * ApkDownloader on an IO coroutine with the dialog itself as listener. Its callbacks arrive off
 * the main thread and are posted to Main to move the progress bar, restore the buttons after a
 * failure, or launch the package installer with a FileProvider or file URI. The tips view cancels
 * the running call, calls the close callback and dismisses. Type 2 hides that view and, on each
 * resume, restarts the download or reopens the installer.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment

import com.android.groupsharetrip.R
import com.noober.background.view.BLTextView

import com.blankj.utilcode.util.PathUtils

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

class VersionUpdateDialog(context: Context? = null, bundle: Bundle = Bundle()) : DialogFragment(), DownloadListener,
    View.OnClickListener {
    private val TAG = "DownLoadDialog"

    private var titleTv: AppCompatTextView? = null //标题
    private var contentTv: AppCompatTextView? = null //内容
    private var tipsTv: AppCompatTextView? = null //取消
    private var progressBar: ContentLoadingProgressBar? = null //进度
    private var updateButton: BLTextView? = null //更新或者重试

    //更新进度
    private var progressTv: AppCompatTextView? = null


    private var closeListener: (() -> Unit)? = null

    private val downloaderLazy = lazy { ApkDownloader() }

    /**
     * These values come from the constructor bundle and are read once, when the fragment object is
     * built.
     */
    private var url: String?  = bundle.getString("url")
    private var version: String? = bundle.getString("version")
    private var content: String? = bundle.getString("content")
    /**
     * getInt yields 0 for a missing key, which lands in the else branch of onResume.
     */
    private var type: Int? = bundle.getInt("type")
    /**
     * Used for the toast, and must be non-null to launch the installer and to build the
     * FileProvider URI.
     */
    private var context: Context? = context


    /**
     * Set on success so a type 2 dialog can open the installer again on a later resume.
     */
    private var downloadedFile: File? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        //移除默认的Title
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        //设置窗口居中
        dialog?.window?.setGravity(Gravity.CENTER)
        val windowParam = dialog?.window?.attributes
        dialog?.window?.attributes = windowParam
        //设置dialog不可取消
        dialog?.setCancelable(false)
        //设置触摸 dialog以外的区域不可取消
        dialog?.setCanceledOnTouchOutside(false)
        //设置Dialog的背景为透明
        dialog?.window?.setBackgroundDrawableResource(com.baidu.navisdk.embed.R.color.transparent)

        val layout: View =
            inflater.inflate(R.layout.dialog_version_update_tips, container)
        bindViews(layout)
        return layout
    }

    private fun bindViews(layout: View) {
        titleTv = layout.findViewById(R.id.dialogVersionUpdateTv) as AppCompatTextView?
        contentTv = layout.findViewById(R.id.dialogVersionUpdateTvUpdateContent) as AppCompatTextView?
        tipsTv = layout.findViewById(R.id.dialogVersionUpdateTvTips) as AppCompatTextView?
        progressBar = layout.findViewById(R.id.dialogVersionUpdatePb) as ContentLoadingProgressBar?
        progressTv = layout.findViewById(R.id.progressBarTv) as AppCompatTextView?
        updateButton = layout.findViewById(R.id.dialogVersionUpdateTvUpdate) as BLTextView?

        tipsTv?.setOnClickListener(this)
        updateButton?.setOnClickListener(this)

        // A version of 2.0 shows as V2.0.
        titleTv?.text = "V$version"
        contentTv?.text = content

    }


    override fun onClick(v: View?) {
        if (v == tipsTv) {
            // Aborts any running transfer; saveApk then sees a cancelled call and sends no failure
            // toast.
            getDownloader().cancelDownload()
            closeListener?.invoke()
            dismiss()
        } else if (v == updateButton) {
            //点击了更新的控件，开始下载
            startDownload()
        }
    }

    override fun onResume() {
        super.onResume()
        if (type == null) {
            updateButton?.visibility = View.VISIBLE
            tipsTv?.visibility = View.VISIBLE
            return
        }
        when (type) {
            2 -> {
                tipsTv?.visibility = View.INVISIBLE
                // Downloaded: the installer opens again; still downloading (button gone): it goes on.
                if (downloadedFile != null) context!!.startActivity(buildInstallIntent(downloadedFile!!))
                else if (updateButton?.visibility != View.GONE) startDownload()
            }

            else -> {
                updateButton?.visibility = View.VISIBLE
                tipsTv?.visibility = View.VISIBLE
            }
        }
    }

    fun startDownload() {
        // Without a URL nothing changes, and the button stays visible.
        url?: return
        progressTv?.visibility = View.VISIBLE
        progressBar?.visibility = View.VISIBLE
        // GONE marks a download in progress: onResume checks it to avoid a second start, and
        // onDownloadFail sets it back to VISIBLE.
        updateButton?.visibility = View.GONE

        // A fresh client is made for each start, while the downloader is reused and only
        // reconfigured.
        val client = OkHttpClient()
        val apkDownloadPath: String = PathUtils.getInternalAppFilesPath()
        // The scope is not tied to the fragment; it moves the blocking execute off the main
        // thread, and only the cancel in onDestroy stops it.
        CoroutineScope(Dispatchers.IO).launch {
            getDownloader().configure(
                client,
                url!!,
                apkDownloadPath,
                "示例应用.apk",
                this@VersionUpdateDialog
            ).startDownload()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here ends the IO work started by startDownload, which would otherwise keep
        // writing the file.
        getDownloader().cancelDownload()
    }


    fun setCloseClickListener(l: (() -> Unit)) {
        closeListener = l
    }


    override fun onDownloadStart() {
        //暂时不管
    }

    @SuppressLint("SetTextI18n")
    override fun onProgress(progress: Int) {
        // Called on the IO thread from the copy loop, so view updates are posted to Main.
        CoroutineScope(Dispatchers.Main).launch {
            progressBar?.progress = progress
            progressTv?.text = "$progress %"
            Log.i(TAG, "DownLoadDialog: $progress")
        }
    }

    override fun onDownloadFail() {
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(context, "下载失败，请重新下载！", Toast.LENGTH_SHORT).show()
            updateButton?.visibility = View.VISIBLE
            tipsTv?.visibility = View.VISIBLE
        }
    }

    override fun onDownloadSuccess(file: File?) {
        CoroutineScope(Dispatchers.Main).launch {
            downloadedFile = file
            // ApkDownloader passes the File it wrote, so file is non-null here.
            val openFileIntent = buildInstallIntent(file!!)
            context!!.startActivity(openFileIntent)
        }
    }

    private fun getDownloader(): ApkDownloader {
        // Lazy keeps one downloader per dialog, so cancelDownload reaches the Call that
        // startDownload stored.
        return downloaderLazy.value
    }


    private fun buildInstallIntent(file: File): Intent {
        val uri = getFileUri(file)
        val intent = Intent(Intent.ACTION_VIEW)
        // From Android N a file URI handed to another app throws, so a content URI with a read
        // grant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // NEW_TASK lets the installer start from a Context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        return intent
    }

    private fun getFileUri(file: File?): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must equal the one declared for the app's FileProvider, or
            // getUriForFile throws.
            FileProvider.getUriForFile(context!!, "com.android.groupsharetrip.fileprovider", file!!)
        } else {
            Uri.fromFile(file)
        }
    }
}
