// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.RemotePDFViewPager): a ViewPager that downloads
// the PDF at the URL (HttpURLConnection, on a background thread) into the cache directory under the URL's file
// name, reporting progress, success (the saved file's path) or failure to the listener on the main thread.
// Its pages come from the adapter set on it (adapter.PDFPagerAdapter).
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class RemotePDFViewPager extends ViewPager {
    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File dest = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(pdfUrl));
                HttpURLConnection c = (HttpURLConnection) new URL(pdfUrl).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                    int total = c.getContentLength(), done = 0, n;
                    byte[] buffer = new byte[8192];
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = done;
                        main.post(() -> listener.onProgressUpdate(progress, total));
                    }
                } finally {
                    c.disconnect();
                }
                main.post(() -> listener.onSuccess(pdfUrl, dest.getAbsolutePath()));
            } catch (Exception e) {
                main.post(() -> listener.onFailure(e));
            }
        }, "RemotePDFViewPager").start();
    }
}
