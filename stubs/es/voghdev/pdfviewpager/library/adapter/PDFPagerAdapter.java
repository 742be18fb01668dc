// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter): one page per PDF page,
// each rendered by Apache PDFBox (the platform's PdfRenderer draws nothing under Robolectric) and copied into a
// Bitmap in an ImageView as wide as the pager. A path that is not absolute is taken in the cache directory (where
// RemotePDFViewPager saves); a file that can't be opened gives no pages.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private PDDocument document;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        File file = new File(pdfPath);
        if (!file.isAbsolute()) file = new File(context.getCacheDir(), pdfPath);
        try {
            document = Loader.loadPDF(file);
        } catch (Exception e) {
            Log.e("PDFPagerAdapter", "cannot open " + file, e);
        }
    }

    @Override
    public int getCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        PDRectangle box = document.getPage(position).getCropBox();
        float pageWidth = Math.max(1, box.getWidth());
        int width = container.getWidth() > 0 ? container.getWidth() : (int) pageWidth * 2;
        try {
            BufferedImage page = new PDFRenderer(document).renderImage(position, width / pageWidth);
            int w = page.getWidth(), h = page.getHeight();
            int[] pixels = page.getRGB(0, 0, w, h, null, 0, w);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            image.setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("PDFPagerAdapter", "cannot render page " + position, e);
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
