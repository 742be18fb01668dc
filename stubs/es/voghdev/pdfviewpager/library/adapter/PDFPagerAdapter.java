// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter): one page per PDF page,
// each rendered by android.graphics.pdf.PdfRenderer into an ImageView as wide as the pager. A path that is not
// absolute is taken in the cache directory (where RemotePDFViewPager saves); a file that can't be opened
// gives no pages.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;

public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private PdfRenderer renderer;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        File file = new File(pdfPath);
        if (!file.isAbsolute()) file = new File(context.getCacheDir(), pdfPath);
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (Exception e) {
            Log.e("PDFPagerAdapter", "cannot open " + file, e);
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        PdfRenderer.Page page = renderer.openPage(position);
        int pageWidth = Math.max(1, page.getWidth()), pageHeight = Math.max(1, page.getHeight());
        int width = container.getWidth() > 0 ? container.getWidth() : pageWidth * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * pageHeight / pageWidth), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        image.setImageBitmap(bitmap);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
