/*
 * Shows a PDF, whose path arrives in the "filename" extra, as pages in a PDFViewPager titled with
 * the file's name. The back icon finishes the screen, and the pager adapter is closed when the
 * screen is destroyed.
 */
package com.altavex.net.pdf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PDFMainActivity extends BaseActivity implements View.OnClickListener {

    BasePDFPagerAdapter adapter;
    PDFViewPager pdfViewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_paf);

        // Required extra. The title shows only its last path segment, so "docs/manual.pdf" gives
        // "manual.pdf".
        String filename = getIntent().getStringExtra("filename");
        String[] divide = filename.split("/");
        TextView title = (TextView)findViewById(R.id.tv_public_title);
        ImageView back = (ImageView)findViewById(R.id.iv_public_back);
        title.setText(divide[divide.length - 1]);
        // The activity itself handles the back icon through onClick below.
        back.setOnClickListener(this);
        pdfViewPager = (PDFViewPager)findViewById(R.id.pdfViewPager);
        adapter = new PDFPagerAdapter(this, filename);
        pdfViewPager.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter != null) {
            // The adapter is closed once when the screen goes away. The null check and the reset
            // keep it from being closed twice.
            adapter.close();
            adapter = null;
        }
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_public_back:
                finish();
                break;
        }
    }
}
