/*
 * Stand-in for AndroidPdfViewer's PDFView (not served). fromFile(...).load() opens the file with
 * Android's PdfRenderer and shows its first page; where the renderer cannot run, the view stays
 * blank and the page count is read from the file's page objects.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends ImageView {
    private File file;
    private int pageCount;
    private boolean swipeEnabled = true;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public File getFile() { return file; }
    public int getPageCount() { return pageCount; }
    public boolean isSwipeEnabled() { return swipeEnabled; }

    /**
     * Loads at once and shows only the first page as one bitmap, unlike AndroidPdfViewer, which
     * renders pages in the background and lets the user scroll through them; if PdfRenderer fails,
     * the view stays blank.
     */
    private void open(File file) {
        this.file = file;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pageCount = renderer.getPageCount();
            try (PdfRenderer.Page page = renderer.openPage(0)) {
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                setImageBitmap(bitmap);
            }
        } catch (Throwable rendererUnavailable) {
            pageCount = countPages(file);
        }
    }

    private static int countPages(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF")) return 0;
            Matcher matcher = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
            int count = 0;
            while (matcher.find()) count++;
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public class Configurator {
        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        public void load() {
            open(file);
        }
    }
}
