/*
 * Shows a keyword search screen stacked over the document list. onCreateView inflates its layout,
 * looks up the views by id, reads the current user from AppLoader and wires the back and confirm
 * buttons. Back pops the fragment back stack, returning to the activity's list, and confirm checks
 * the keyword box, showing a toast when it is empty.
 */
package com.altavex.net.activity.document;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.XListView;

public class DocumentFragment extends Fragment implements View.OnClickListener{

    private ImageView mIvBack;
    private EditText mEdtSearch;
    private TextView mTvSure;
    private View mViewFail;
    private XListView mLvInfo;
    private TextView mTvEmpty;
    private TextView mBtnEmpty;
    private Dialog dialog;
    private UserInfo userInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not applied; the
        // fragment machinery attaches the returned view.
        View contentView = inflater.inflate(R.layout.frag_search_doc,null);
        initView(contentView);
        initObject();
        initListener();
        return contentView;
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
    }

    private void initView(View contentView) {
        mIvBack = (ImageView) contentView.findViewById(R.id.back);
        mEdtSearch = (EditText) contentView.findViewById(R.id.edt_search);
        mTvSure = (TextView) contentView.findViewById(R.id.confirm);

        mLvInfo = (XListView) contentView.findViewById(R.id.searchlistView);
        mViewFail = contentView.findViewById(R.id.layout_load_fail);
        mTvEmpty = ((TextView) contentView.findViewById(R.id.tv_empty));
        mBtnEmpty = (TextView) contentView.findViewById(R.id.btn_empty);
    }
    private void initObject() {
       // Reads the general-profile user from AppLoader each time the view is created.
       userInfo = AppLoader.getInstance().getmUserInfo();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                FragmentManager frag = getActivity().getSupportFragmentManager();
                // Removes the entry DocumentActivity.search pushed; the count check keeps
                // popBackStack from being called on an empty stack.
                if (frag.getBackStackEntryCount() > 0) {
                    frag.popBackStack();
                }

                break;
            case R.id.confirm:
                // A box holding only nothing counts as empty; text of any length, spaces included,
                // passes this check.
                if (TextUtils.isEmpty(mEdtSearch.getText().toString())) {
                    ToastUtils.show(getActivity(), "关键字不能为空");
                }
                break;

            default:
                break;
        }
    }
}
