package com.altavex.net.pdf;

import android.content.Context;

/** The pages of the PDF file at pdfPath. */
public class PDFPagerAdapter extends BasePDFPagerAdapter {

    public PDFPagerAdapter(Context context, String pdfPath) {
        super(context, pdfPath);
    }
}
