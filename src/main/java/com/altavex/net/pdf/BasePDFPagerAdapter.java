/*
 * Opens the file once in the constructor and keeps the descriptor and renderer until close is
 * called, rendering each page into its own bitmap when the pager asks for it. If opening fails,
 * both are reset to null and getCount gives 0, so the pager shows nothing.
 */
package com.altavex.net.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/** The pages of a PDF file, drawn by the platform's PdfRenderer one page at a time; a file it can't read has none. */
public class BasePDFPagerAdapter extends PagerAdapter {

    protected final Context context;
    private ParcelFileDescriptor fd;
    private PdfRenderer renderer;

    public BasePDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        try {
            fd = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
        } catch (IOException | RuntimeException e) {
            close();
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        // PdfRenderer allows one open page at a time, so the page is closed right after rendering,
        // before the pager asks for the next.
        PdfRenderer.Page page = renderer.openPage(position);
        // Twice the page's size in points, so the text stays sharp.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
        // render draws over the bitmap's existing pixels, so the white fill gives pages without
        // their own background a white one.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        view.setImageBitmap(bitmap);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Closes the renderer before its descriptor; afterwards the adapter reports no pages.
     */
    public void close() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (fd != null) {
                fd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        renderer = null;
        fd = null;
    }
}
