package com.altavex.net.activity;

import com.altavex.net.R;
import com.lidroid.xutils.view.annotation.ContentView;

/** The workbench's report tile: the report list (ReportListActivity) under the name the tile starts. */
@ContentView(R.layout.activity_report_list)
public class ReportActivity extends ReportListActivity {
}
