package com.zalmevex.yb.welcome.web;

import com.zalmevex.yb.welcome.R;

/**
 * The welcome guide of a campus (extras "TITLE" and "campusId"), a page of the welcome service.
 */
public class WebGuidActivity extends WebActivity {

    @Override
    protected String getUrl() {
        return getString(R.string.welcome_guide_url) + "?campus=" + getIntent().getStringExtra("campusId");
    }
}
