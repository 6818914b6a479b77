/*
 * Hosts a document lookup screen with a pull-to-refresh list, two filter headers (type and status)
 * and a search bar. Tapping a header flips its arrow up and asks the shared Utils to drop a popup
 * of choices from a string array under it. A chosen entry is written into that header's text, and
 * any dismissal turns both arrows back down. The flag sent with each popup (1 for type, 2 for
 * status) routes the choice back to the right TextView. Tapping the search bar stacks a
 * DocumentFragment over the content area through the back stack.
 */
package com.altavex.net.activity.document;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Arrays;

@ContentView(R.layout.layout_document)
public class DocumentActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.layout_load_fail)
    View mLoaderFail;
    @ViewInject(R.id.doc_list)
    XListView mLvDoc;
    @ViewInject(R.id.search_layout)
    RelativeLayout layout;
    @ViewInject(R.id.iv_public_back)
    ImageView mIvBack;
    @ViewInject(R.id.tv_public_title)
    TextView mTvTitle;
    @ViewInject(R.id.tv_empty)
    TextView mTvEmptyPic;

    @ViewInject(R.id.tv_type)
    TextView tvType;
    @ViewInject(R.id.tv_stutes)
    TextView tvStates;
    @ViewInject(R.id.line_type)
    LinearLayout layoutType;
    @ViewInject(R.id.line_stutes)
    LinearLayout layoutStates;

    private DocumentAdapter documentAdapter;
    private Utils utils;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must run after super.onCreate and before initData: xUtils sets the layout named by
        // @ContentView and fills the @ViewInject fields here, so every view field is null until it
        // returns.
        ViewUtils.inject(this);
        initData();
        initListener();
    }

    private void initData() {
        mTvTitle.setText("公文查阅");
        // One Utils per activity keeps both popups alive between taps, so reopening a filter
        // reuses the same window.
        utils = new Utils();
    }

    private void initListener() {
        layout.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        layoutType.setOnClickListener(this);
        layoutStates.setOnClickListener(this);
        utils.setOnItemClickTypeListener(new Utils.OnItemClickTypeListener() {
            @Override
            public void onItemClick(int position, String item, int flag) {
                // Flag 1 comes from the type popup; any other flag, here the 2 sent with the
                // status popup, goes to the status text.
                if (flag == 1) {
                    tvType.setText(item);
                } else {
                    tvStates.setText(item);
                }
            }

            @Override
            public void onDismiss(int flag) {
                // Code 3 matches neither branch in changeStates, so both arrows point down again
                // however the popup closed.
                changeStates(3);
            }
        });
        mLvDoc.setAdapter(new DocumentAdapter(this));
        mLvDoc.setPullRefreshEnable(true);
        mLvDoc.setPullLoadEnable(false);
        mLvDoc.setXListViewListener(  new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                search();
                break;
            case R.id.iv_public_back:
                finish();
                break;
            case R.id.line_type:
                // The arrow is flipped before the popup opens; the dismiss callback undoes it.
                changeStates(1);
                utils.showPopForType(this, Arrays.asList(getResources().getStringArray(R.array.navigation)),
                        1, layoutType, 0);
                break;
            case R.id.line_stutes:
                changeStates(2);
                utils.showPopForStates(this, Arrays.asList(getResources().getStringArray(R.array.status)),
                        2, layoutStates);
                break;
            default:
                break;
        }
    }

    private void changeStates(int clickView) {
        // setCompoundDrawables draws with each drawable's own bounds, so both get setBounds to
        // their minimum size first, or they would draw at zero size. For example, clickView 1
        // gives type up and status down, 2 gives the reverse, and anything else gives both down.
        Drawable draDown = getResources().getDrawable(R.drawable.select_down);
        Drawable draUp = getResources().getDrawable(R.drawable.select_up);
        draDown.setBounds(0, 0, draDown.getMinimumWidth(), draDown.getMinimumHeight());
        draUp.setBounds(0, 0, draUp.getMinimumWidth(), draUp.getMinimumHeight());
        if (clickView == 1) {
            tvType.setCompoundDrawables(null, null, draUp, null);
            tvStates.setCompoundDrawables(null, null, draDown, null);
        } else if (clickView == 2) {
            tvType.setCompoundDrawables(null, null, draDown, null);
            tvStates.setCompoundDrawables(null, null, draUp, null);
        } else {
            tvType.setCompoundDrawables(null, null, draDown, null);
            tvStates.setCompoundDrawables(null, null, draDown, null);
        }
    }

    private void search() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        DocumentFragment searchDocFragment = new DocumentFragment();
        // Added rather than replaced, so the list stays underneath; the back-stack entry lets the
        // system back key, or the fragment's own back button, remove it.
        transaction.add(R.id.layout_content, searchDocFragment);
        // 添加事务到回退栈
        transaction.addToBackStack(DocumentFragment.class.getSimpleName());
        transaction.commit();
    }

    private void stopLoad() {
        mLvDoc.stopLoadMore();
        mLvDoc.stopRefresh();
    }

}
