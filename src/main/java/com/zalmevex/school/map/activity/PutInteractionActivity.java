/*
 * Compose screen that posts a text message for a polygon, with PutInteractionPresenter doing the
 * sending. The send button checks that the text is not empty and passes the user code, the polygon
 * id and the text to the presenter. The presenter reports back through sendSuccess or sendError.
 * On success the activity broadcasts a "sendSuccess" string event on EventBus and closes itself.
 */
package com.zalmevex.school.map.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.presenter.PutInteractionPresenter;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.viewInterface.PutInteractionInterface;

import org.greenrobot.eventbus.EventBus;

public class PutInteractionActivity extends BaseActivity implements View.OnClickListener,PutInteractionInterface{
    private TextView textLeft,textSend;
    private EditText editMessage;
    private long polygonid;
    private PutInteractionPresenter presenter;
    @Override
    public int getLayout() {
        return R.layout.activity_put_interaction;
    }

    @Override
    public void initView(View mView) {
        setTitle("发布动态");
        // The layout has its own back button (btn_left) and send button (put), which take over
        // from the hidden toolbar.
        hideToolBar();
        textLeft=(TextView)findViewById(R.id.btn_left);
        editMessage=(EditText)findViewById(R.id.message);
        textSend=(TextView)findViewById(R.id.put);
        textSend.setOnClickListener(this);
        textLeft.setOnClickListener(this);
    }

    @Override
    public Presenter initData() {
        presenter=new PutInteractionPresenter(this);
        // Defaults to 0 when the caller passes no polygonid extra.
        polygonid=getIntent().getLongExtra("polygonid",0);
        return presenter;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_left) {
            finish();
        } else if (i == R.id.put) {
            // Only an exactly empty string is rejected, so text made of spaces alone is still
            // sent.
            if(editMessage.getText().toString().equals("")) {
                ToastUtil.showShortError(getContext(), "发送内容不能为空");
            } else {
                presenter.sendMessage(UserUtils.getUserCode(getContext()),polygonid, editMessage.getText().toString());
            }
        }
    }

    @Override
    public void sendSuccess() {
        ToastUtil.showShortTrue(getContext(), "发送成功");
        // Subscribers to String events on the default bus receive this one.
        EventBus.getDefault().post(new String("sendSuccess"));
        getActivity().finish();
    }

    @Override
    public void sendError(String errorMsg) {
        // Keeps the screen open with the typed text, so the user can try again.
        ToastUtil.showShortError(getContext(), errorMsg);
    }
}
