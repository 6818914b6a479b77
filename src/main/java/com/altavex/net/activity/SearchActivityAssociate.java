/*
 * Picks existing requests to relate to a request. Ids to leave out are collected once in onCreate.
 * Each search fills list with the matches not left out and marks the ones already in selected. The
 * check callback adds to or removes from selected. Confirming returns selected, which keeps its
 * entries across searches.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.AssociateApproveAdapter;
import com.altavex.net.bean.AssociateData;
import com.altavex.net.bean.AssociatedApprove;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.Const;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the user's requests (all kinds, first 20 matches) to relate to a new one, leaving out
 * those already related (Const.RELATE_LIST) and the request itself (audit_id). "确定" returns the
 * ones checked here as Const.ASSOCIATE_APPROVE.
 */
@ContentView(R.layout.activity_search_associate)
public class SearchActivityAssociate extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.et_search)
    private EditText keywords;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv_empty)
    private TextView empty;

    private final List<AssociatedApprove> list = new ArrayList<AssociatedApprove>();
    /**
     * Kept across searches; it holds the bean objects the user checked, possibly from earlier
     * result lists.
     */
    private final ArrayList<AssociatedApprove> selected = new ArrayList<AssociatedApprove>();
    /**
     * Ids never shown as results: the request itself and those already related.
     */
    private final Set<String> excluded = new HashSet<String>();
    private AssociateApproveAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText("搜索审批单");
        // String.valueOf turns a missing extra into the string "null" rather than adding null to
        // the set.
        excluded.add(String.valueOf(getIntent().getStringExtra("audit_id")));
        List<AssociatedApprove> related = (List<AssociatedApprove>) getIntent().getSerializableExtra(Const.RELATE_LIST);
        if (related != null) {
            for (AssociatedApprove approve : related) {
                excluded.add(approve.getAudit_id());
            }
        }
        adapter = new AssociateApproveAdapter(list, this);
        listview.setAdapter(adapter);
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.tv_search)
    private void onSearchClick(View v) {
        // Each search asks only for page 1 with 20 rows, so matches beyond the first 20 are never
        // shown.
        String url = UrlUtils.getUrl("getassociatelist", 1, 20, AppLoader.getInstance().getmUserInfo().getUser_id(),
                keywords.getText().toString().trim(), 0);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!Parser.isSuccess(responseInfo)) {
                    ToastUtils.show(SearchActivityAssociate.this, Parser.getMsg(responseInfo.result));
                    return;
                }
                list.clear();
                for (AssociatedApprove approve : Parser.toDataEntity(responseInfo, AssociateData.class).getList()) {
                    if (!excluded.contains(approve.getAudit_id())) {
                        // A result already chosen in an earlier search is shown checked again.
                        // Matching is by id, because each search creates new objects.
                        approve.setIs_checked(isSelected(approve.getAudit_id()));
                        list.add(approve);
                    }
                }
                adapter.notifyDataSetChanged();
                empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.show(SearchActivityAssociate.this, msg);
            }
        });
    }

    /**
     * Linear scan by audit id; selected stays small, holding only what the user checked.
     */
    private boolean isSelected(String id) {
        for (AssociatedApprove approve : selected) {
            if (approve.getAudit_id().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removal matches by audit id, not object identity, because an entry may come from an earlier
     * search's objects. An add takes the object at position in the current list.
     */
    @Override
    public void selectApprove(Boolean checked, String id, int position) {
        if (checked) {
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i).getAudit_id().equals(id)) {
                    selected.remove(i);
                    return;
                }
            }
        } else {
            selected.add(list.get(position));
        }
    }

    @OnClick(R.id.tv_public_send)
    private void onSureClick(View v) {
        // The whole selected list is returned, even when empty.
        setResult(RESULT_OK, new Intent().putExtra(Const.ASSOCIATE_APPROVE, (Serializable) selected));
        finish();
    }
}
