/*
 * Shows one report through the ItemDetailActivity hooks. url() builds the detail request, text()
 * renders the body and shown() receives the loaded ReportBean. shown() stores the bean and reveals
 * the receiver controls. The click handlers pass that bean's receiver list on, and a change of
 * recipients reloads the report.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.ReportBean;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.widget.cascadingmenu.StoreConsts;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;

/**
 * A report (report_id): its content and its receivers (ReportRecevierListActivity); its author can
 * add receivers (ChangeRecipientActivity). is_speak opens its discussion (ChatActivity, speak type 5).
 */
public class ReportDetialActivity extends ItemDetailActivity<ReportBean> {

    @ViewInject(R.id.report_detail_receivers)
    private TextView mReceivers;

    @ViewInject(R.id.report_detail_change)
    private View mChange;

    private String reportId;
    /**
     * Set only in shown(); both click handlers read it for the receiver list and author.
     */
    private ReportBean report;

    public ReportDetialActivity() {
        // The bean class is handed to the base class.
        super(ReportBean.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText("汇报详情");
        reportId = getIntent().getStringExtra("report_id");
        // The chat is opened right away, on top of this detail screen, which still loads below it.
        if (getIntent().getBooleanExtra("is_speak", false)) {
            startActivity(new Intent().setClassName(this, "com.altavex.net.activity.ChatActivity")
                    .putExtra("speak_id", reportId).putExtra("speak_type", 5));
        }
        // reportId must be read before this call, because url() builds the request from it.
        load();
    }

    @Override
    protected String url(String userId) {
        // The report id and the viewer's user id are passed as the URL parameters.
        return UrlUtils.getUrl("getworkreportdetail", reportId, userId);
    }

    @Override
    protected String text(ReportBean item) {
        // The type indexes StoreConsts.mReportFilter2 directly to get the type name shown after
        // the title.
        return item.getTitle() + "\n" + StoreConsts.mReportFilter2[item.getType()] + "  " + item.getU_name()
                + "  " + item.getCreated_time() + "\n\n" + item.getContent();
    }

    @Override
    protected void shown(ReportBean item) {
        report = item;
        mReceivers.setText("接收人（" + item.getReceiver_list().size() + "）");
        mReceivers.setVisibility(View.VISIBLE);
        String me = AppLoader.getInstance().getmUserInfo().getUser_id();
        // The change control appears only when the signed-in user's id equals the report's author
        // id.
        mChange.setVisibility(me.equals(item.getU_id()) ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.report_detail_receivers)
    private void onReceiversClick(View v) {
        Intent intent = new Intent(this, ReportRecevierListActivity.class);
        intent.putExtra("notice_list", (Serializable) report.getReceiver_list());
        startActivity(intent);
    }

    @OnClick(R.id.report_detail_change)
    private void onChangeClick(View v) {
        Intent intent = new Intent(this, ChangeRecipientActivity.class);
        intent.putExtra("choose_list", (Serializable) report.getReceiver_list());
        intent.putExtra("account", report.getU_id());
        intent.putExtra("boardid", reportId);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed recipient change reloads the report, so the receiver count in shown() is
        // refreshed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            load();
        }
    }
}
