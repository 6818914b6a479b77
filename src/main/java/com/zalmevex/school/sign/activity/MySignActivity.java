/*
 * Sign-in screen for one launch. It reads a SingnAdressBean from the "bean" extra and asks
 * port_checkSign for that launch and user. The reply is listed as name and value rows, with a sign
 * button as the list footer. The button calls port_signin, where status "00" marks the button done
 * and disables it, and any other outcome opens a dialog that can retry. From the first check,
 * status "04" also shows the button as done, while any status other than "00" and "04" replaces
 * the list with the tip layout and the server message.
 */
package com.zalmevex.school.sign.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.MySignListBean;
import com.zalmevex.school.sign.bean.SingnAdressBean;
import com.zalmevex.school.sign.bean.UserInfoBean;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.zalmevex.school.sign.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MySignActivity extends BaseActivity {

    private Context context;
    private ListView listView;
    private Button signBtn;
    private String[] titles = {"上课教师:", "课程名称:", "课程周数:", "课程星期:", "课程时节:", "课程地址:", "学　　生:", "学　　号:"};
    private QuickAdapter<MySignListBean> adapter;
    private BaseStateBean<MySignListBean> mySignState;
    List<MySignListBean> listData=new ArrayList<>();
    private UserInfoBean userInfoBean;//用户信息
    private SingnAdressBean becanBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, since it reads becanBean from the intent and builds the
        // adapter, both used by getData.
        try {
            setContentLayout(R.layout.activity_my_sign);
            context = this;
            initView();
            getData();
            setOnClick();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getData(){
        // Kept in the field because yesSign reuses the user code, so signing relies on getData
        // having run.
        userInfoBean = Utils.getInstance().getUserInfo(context);
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_checkSign?launchid="+becanBean.getLaunchid()+"&usercode="+userInfoBean.getUsercode();
        // The reply comes back to handler as message id 1.
        XutilsGet.getInstance().getHttp(context,url,handler,1);

    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // Parses the reply body carried in msg.obj into name and value rows.
                    mySignState = JSON.parseObject(msg.obj.toString(), new TypeReference<BaseStateBean<MySignListBean>>() {
                    });
                    if (mySignState!=null)
                    {
                        switch (mySignState.getStatus())
                        {
                            // "00" and "04" share the list path; "04" additionally greys out and
                            // disables the button, as after a successful sign.
                            case "00":
                            case "04":
                                listView.setVisibility(View.VISIBLE);
                                missTipLayout();
                                if (mySignState.getStatus().equals("04"))
                                {
                                    signBtn.setBackgroundResource(R.color.huised5d5);
                                    signBtn.setClickable(false);
                                    signBtn.setText("签到完成");
                                }
                                adapter.replaceAll(mySignState.getData());
                                break;
                            default:
                                // Any other status hides the list and shows the server's error
                                // message in the tip layout.
                                showTipLayout();
                                setTipText(mySignState.getErrMsg());
                                listView.setVisibility(View.GONE);
                                break;
                        }

                    }
                    break;
            }
        }
    };

    private void setOnClick() {
        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed in both callbacks of yesSign.
                CustomProgressDialog.createDialog(MySignActivity.this,"签到中");
                yesSign();
            }
        });

    }

    private void yesSign(){
        // Sends the launch id, the user code, the device serial from Build.SERIAL as the mac
        // parameter, and mode 2.
        String url = HttpUtils.getBaseUrl() + "sign/v1.1/port_signin?launchid="+becanBean.getLaunchid()+"&usercode="+userInfoBean.getUsercode()+"&mac="+Build.SERIAL+"&mode=2";
        Log.i("info","url=="+url);
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShortError(context, "签到失败");
            }

            @Override
            public void onSuccess(Call call, String body) {
                CustomProgressDialog.disMissDialog();
                BaseStateBean baseBean = JSON.parseObject(body, new TypeReference<BaseStateBean>() {
                });
                // Only status "00" counts as signed; a null result shows the default failure text
                // in the dialog.
                if (baseBean!=null&&baseBean.getStatus().equals("00"))
                {
                    signBtn.setBackgroundResource(R.color.huised5d5);
                    signBtn.setClickable(false);
                    signBtn.setText("签到完成");
                }
                else {
                    // The dialog's button calls yesSign again with the same parameters, as often
                    // as the user retries.
                    Utils.getInstance().dialog(context, baseBean != null ? baseBean.getErrMsg() : "签到失败", "重新签到", new Utils.CallBack() {
                        @Override
                        public void onRequestComplete() {
                            yesSign();
                        }
                    });
                }

            }
        });
    }

    private void initView() {
        setTitle("我要签到");
        CustomProgressDialog.createDialog(this,"加载中");
        listView =(ListView)findViewById(R.id.listView);
        LayoutInflater infla = LayoutInflater.from(this);
        View footView = infla.inflate(R.layout.button_layout, null);
        signBtn=(Button)footView.findViewById(R.id.signBtn);
        becanBean=(SingnAdressBean)getIntent().getSerializableExtra("bean");
        // Added before setAdapter, which older Android versions require for footer views.
        listView.addFooterView(footView);
        adapter=new QuickAdapter<MySignListBean>(context,R.layout.mysign_list_item,listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, MySignListBean item) {
                helper.setTextColor(R.id.title, context.getResources().getColor(R.color.hei_se));
                helper.setTextColor(R.id.content, context.getResources().getColor(R.color.hei_se));
                // The title column shows the parameter name with a colon appended.
                helper.setText(R.id.title, item.getParamname() + ":");
                helper.setText(R.id.content, item.getParamvalue());
            }
        };
        listView.setAdapter(adapter);

    }
}
