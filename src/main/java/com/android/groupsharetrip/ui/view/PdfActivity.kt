/*
 * Downloads a PDF from the "webUrl" extra and shows it page by page under the "webTitle" title.
 * initData sets the title and calls loadPdf. loadPdf shows the loading state and creates a
 * RemotePDFViewPager, which reports back through this activity's DownloadFile.Listener methods.
 * onSuccess attaches an adapter and adds the viewer to the frame; onFailure logs the error and
 * shows the failure state. The retry listener calls loadPdf again, which builds a new viewer each
 * time.
 */
package com.android.groupsharetrip.ui.view

import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.NetWorkUtil
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.TitleBarView
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil

class PdfActivity : BaseActivity(), DownloadFile.Listener {
    /**
     * Used only as the log tag in onFailure.
     */
    private val tag by lazy {
        this::class.java.simpleName
    }

    /**
     * 接收过来的url
     */
    private val mUrl by lazy {
        // A missing extra gives an empty URL, which is still handed to the viewer.
        intent?.getStringExtra("webUrl") ?: ""
    }

    /**
     * 接收过来的url标题
     */
    private val mTitle by lazy {
        intent?.getStringExtra("webTitle") ?: ""
    }

    private lateinit var remotePDFViewPager: RemotePDFViewPager

    private var adapter: PDFPagerAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.pdfactivity
    }

    /**
     * Only delegates to the base finish.
     */
    override fun finish() {
        super.finish()
    }

    private fun loadPdf() {
        findViewById<LoadTipsView>(R.id.pdfActivityLoad).setState(State.LOADING)

        remotePDFViewPager = RemotePDFViewPager(this, mUrl, this)

        // When offline, the failure state shows at once, and the retry listener is the way to
        // start again.
        if (!NetWorkUtil.isConnected(this)) {
            findViewById<LoadTipsView>(R.id.pdfActivityLoad).setState(State.FAIL)
        }
    }


    override fun onSuccess(url: String?, filename: String?) {
        findViewById<LoadTipsView>(R.id.pdfActivityLoad).setState(State.SUCCESS)
        // The adapter gets a file name taken from the URL, not the filename argument passed to
        // this callback.
        adapter = PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url))

        remotePDFViewPager.adapter = adapter

        // The viewer fills the frame's width, and its height follows its content.
        findViewById<FrameLayout>(R.id.pdfActivityFlParent).addView(
            remotePDFViewPager,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onFailure(e: Exception?) {
        if (e != null) {
            ELog.logeException(e, tag)
        }

        findViewById<LoadTipsView>(R.id.pdfActivityLoad).setState(State.FAIL)
    }

    /**
     * Progress is ignored, so the loading state stays until success or failure.
     */
    override fun onProgressUpdate(progress: Int, total: Int) {}

    override fun initData() {
        super.initData()
        findViewById<TitleBarView>(R.id.pdfActivityTitleBar).setTitle(mTitle)
        loadPdf()
        findViewById<LoadTipsView>(R.id.pdfActivityLoad).setRetryListener {
            loadPdf()
        }
    }
}
