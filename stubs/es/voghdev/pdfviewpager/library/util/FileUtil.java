// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library.util.FileUtil): file-name helpers.
package es.voghdev.pdfviewpager.library.util;

public final class FileUtil {
    private FileUtil() {
    }

    /** The last path segment of the URL ("https://h/a/b.pdf" gives "b.pdf"). */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
