/*
 * Shows meeting members in a grouped expandable list and lets the user pick contacts. The list
 * starts empty, then a request to port_getMeetingMembers goes out through XutilsGet, and its reply
 * reaches handler as message id 1, which parses it and fills the adapter. Picks start from the
 * "selectMap" extra and are returned under the same key with result code 1 from the confirm
 * button; the other button closes without a result.
 */
package com.zalmevex.school.sign.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.http.XutilsGet;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.adapter.ContactsAdapter;
import com.zalmevex.school.sign.bean.ContactChildBean;
import com.zalmevex.school.sign.bean.ContactGroupBean;
import com.zalmevex.school.sign.bean.ContactListBean;
import com.zalmevex.school.sign.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsListActivity extends Activity {

    private ExpandableListView eListView;
    private ContactsAdapter adapter;
    private Context context;
    private TextView mBtn_left;
    private ContactGroupBean contactGroupBean=null;
    private Button yesBtn;
    private Button callBtn;
    private List<ContactChildBean> serchList=new ArrayList<>();
    private Map<String , ContactListBean> checkedChildren=new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Must come before setContentView, because a window feature cannot be requested once
            // content is set.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
            setContentView(R.layout.activity_contacts_list);
            context = this;
            bindViews();
            // Builds the adapter over an empty list so the screen works before the reply arrives;
            // replaceAll fills it later.
            setData(new ArrayList<ContactChildBean>());//先设置一个空的数据
            getData();
            setOnClick();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 请求数据的方法
     */
    private void getData() {
        CustomProgressDialog.createDialog(this, "加载中");// 开启加载等待用户
        String url=HttpUtils.getBaseUrl()+"sign/v1.1/port_getMeetingMembers";
        // The id 1 passed here is the one matched by the case in handler.
        XutilsGet.getInstance().getHttp(context,url,handler,1);
    }


    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The reply body is read from msg.obj; a parse error falls to the catch
                        // and shows the failure toast.
                        contactGroupBean = JSON.parseObject(msg.obj.toString(), ContactGroupBean.class);
                        // A null bean or a missing status leads to a failure toast in the else branch.
                        if (contactGroupBean != null && "00".equals(contactGroupBean.getStatus())) {
                            adapter.replaceAll(contactGroupBean.getData());//更新adapter的数据
                        }else {
                            ToastUtil.showShort(context,contactGroupBean != null ? contactGroupBean.getErrMsg() : "加载失败");//提示失败的消息
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        ToastUtil.showShort(context,"加载失败");
                    }
                    break;
            }
        }
    };

    /**
     * 初始化adapter并设置子条目点击监听
     */
    private void setData(List<ContactChildBean> groupList) {
        // The caller's picks; the adapter receives this map, and its checkedChildren is what the
        // confirm button returns.
        checkedChildren = (Map<String , ContactListBean>) getIntent().getSerializableExtra("selectMap");
        adapter = new ContactsAdapter(context, groupList,checkedChildren);//adapter的初始化
        eListView.setAdapter(adapter);//设置adapter
        // The adapter handles child taps itself.
        eListView.setOnChildClickListener(adapter);//子条目设置点击事件
    }


    private void setOnClick() {
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the caller receives RESULT_CANCELED and no map.
                finish();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bData = new Bundle();//创建bundle对象传值
                // Same key as the incoming extra, so the caller can pass this map back in next
                // time.
                bData.putSerializable("selectMap", (Serializable) adapter.checkedChildren);//把选择的联系人传过去
                intent.putExtras(bData);
                setResult(1, intent);
                finish();
            }
        });
    }

    private void bindViews() {
        mBtn_left = (TextView) findViewById(R.id.btn_left);
        eListView = (ExpandableListView) findViewById(R.id.expandableListView1);//可展开的listview
        callBtn = (Button)findViewById(R.id.callBtn);
        yesBtn = (Button)findViewById(R.id.yesBtn);
    }



}
