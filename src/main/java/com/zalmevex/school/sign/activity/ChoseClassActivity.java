/*
 * Lets the user pick classes for a sign-in. A left list of entries is loaded from port_getAcadys,
 * and an expandable list shows the classes of the entry marked in the left list, loaded from
 * port_getClasses. The current picks live in the ChoseClassAdapter's checkedChildren and
 * marjorMap, which are seeded from the "map" and "marjorMap" intent extras. The confirm button
 * hands them back under the same keys with result code 2. The summary text, the count badge and a
 * bottom popup that lists and removes picks all read those two maps, so each change refreshes
 * them, while selectedCode ties the left list's marker to which class response may fill the right
 * list.
 */
package com.zalmevex.school.sign.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.adapter.ChoseClassAdapter;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.ChoseClassListBean;
import com.zalmevex.school.sign.utils.Utils;
import com.zalmevex.school.sign.view.NumImageView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ChoseClassActivity extends BaseActivity implements View.OnClickListener{
    private ListView listView;
    private ExpandableListView exListView;
    private NumImageView numImage;
    private TextView textView2;
    private Button yesBtn;
    private ProgressBar progressBar;
    private ProgressBar listBar;
    /**
     * Replaced in setData by the map from the "map" extra and passed into the adapter; later reads
     * go through exAdapter.checkedChildren instead of this field.
     */
    private Map<String,ChoseClassListBean> checkedChildren=new HashMap<>();
    /**
     * Left-list rows; reassigned to the server list on load and handed to replaceAll again on each
     * tap so convert reruns for every row and the marker moves.
     */
    private List<ChoseClassListBean> listData=new ArrayList<>();
    private List<String> listCount=new ArrayList<>();
    private PopupWindow popupWindow;
    private View mView;
    private TextView popBg;
    private NumImageView popNumImg;
    private QuickAdapter<ChoseClassListBean> popAdapter;
    /**
     * Rows of the picks popup, rebuilt from the picked-class map each time the popup is opened.
     */
    private List<ChoseClassListBean> popListData=new ArrayList<>();
    private QuickAdapter<ChoseClassListBean>adapter;
    /**
     * Code of the left-list row whose classes are shown; both the row marker in convert and the
     * stale-response check in getData compare against it.
     */
    private String selectedCode="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The steps run in this order because setData needs the views from initView,
            // getListData's response calls getData which fills the exAdapter built in setData, and
            // setOnClick registers listeners on exAdapter. Any exception here is only printed,
            // leaving the screen partly set up.
            setContentLayout(R.layout.activity_chose_class,R.color.white);
            initView();
            setData();
            getListData();
            setOnClick();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setOnClick() {
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The keys match the extras read in setData, so a caller can pass this result
                    // straight back in when reopening the screen.
                    intent.putExtra("map", (Serializable) exAdapter.checkedChildren);
                    intent.putExtra("marjorMap", (Serializable) exAdapter.marjorMap);
                    setResult(2, intent);
                    finish();

                }
            });

        // When the adapter reports a child click, refreshes the summary with the major and class
        // counts, and the badge: filled background when at least one class is picked, the empty
        // one otherwise, plus the count.
        exAdapter.setOnCildClickListener(new ChoseClassAdapter.OnCildClickListener() {
            @Override
            public void onClick(String masterCode,boolean flag) {
                textView2.setText("已选择" + exAdapter.marjorMap.size() + "专业" + exAdapter.checkedChildren.size() + "个班级");
                if (exAdapter.checkedChildren.size()!=0)
                    numImage.setBackgroundResource(R.drawable.chose_yuans);
                else
                    numImage.setBackgroundResource(R.drawable.chose_yuan);
                numImage.setNum(exAdapter.checkedChildren.size());

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loading is asynchronous. selectedCode is updated next and replaceAll redraws the left
                // list, so convert moves the marker to the tapped row.
                getData(adapter.getItem(position).getCode());
                selectedCode=adapter.getItem(position).getCode();
                adapter.replaceAll(listData);

            }
        });

    }

    private void getListData()
    {
        // Fetches the left list; its spinner is hidden on both error and success.
        String url= HttpUtils.getBaseUrl()+"sign/v1.1/port_getAcadys";
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                listBar.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    listBar.setVisibility(View.GONE);
                    BaseStateBean<ChoseClassListBean> baseBean = JSON.parseObject(body, new TypeReference<BaseStateBean<ChoseClassListBean>>() {
                    });
                    // Only status "00" is used; any other status leaves the left list empty and no
                    // class request is sent.
                    if (baseBean != null && baseBean.getStatus().equals("00")) {
                        listData = baseBean.getData();
                        adapter.replaceAll(listData);
                        // Selects the first row by default so the right list shows its classes as
                        // soon as the left list appears.
                        getData(adapter.getItem(0).getCode());
                        selectedCode=adapter.getItem(0).getCode();
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    private ChoseClassAdapter exAdapter;
    private void setData(){
        // The launcher must supply this extra and "marjorMap"; marjorMap.size() is called directly
        // below, and a failure there is only printed by onCreate's catch.
        checkedChildren = (Map) getIntent().getSerializableExtra("map");//得到传进来的对象
        // Starts with no class groups; getData fills them once a left-list row is selected.
        exAdapter = new ChoseClassAdapter(getContext(), new ArrayList<>(), checkedChildren);//adapter的初始化
        exAdapter.marjorMap = (Map) getIntent().getSerializableExtra("marjorMap");//得到专业的map
        exListView.setAdapter(exAdapter);//设置adapter
        if (exAdapter.checkedChildren.size()!=0)
                    numImage.setBackgroundResource(R.drawable.chose_yuans);
                else
                    numImage.setBackgroundResource(R.drawable.chose_yuan);
        numImage.setNum(exAdapter.checkedChildren.size());
        textView2.setText("已选择" + exAdapter.marjorMap.size() + "专业" + exAdapter.checkedChildren.size() + "个班级");
    }

    //请求数据
    private void getData(final String code) {
        // The spinner stays visible until a response for the selected row or an error arrives.
        progressBar.setVisibility(View.VISIBLE);//加载滚动条显示出来
        String url= HttpUtils.getBaseUrl()+"sign/v1.1/port_getClasses?adCode="+code;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                progressBar.setVisibility(View.GONE);//进度条隐藏起来

            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    // Drops responses for a row that is no longer selected, so after quick taps on
                    // rows A then B a late reply for A cannot replace B's classes; hiding the
                    // spinner is then left to B's reply.
                    if (!selectedCode.equals(code))
                        return;
                    progressBar.setVisibility(View.GONE);//进度条隐藏起来
                    BaseStateBean<ChoseClassListBean> baseBean = JSON.parseObject(body, new TypeReference<BaseStateBean<ChoseClassListBean>>() {
                    });
                    if (baseBean != null && baseBean.getStatus().equals("00")) {
                        exAdapter.replaceAll(baseBean.getData());
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();

                }
            }
        });

    }

    private void initView() {
        setTitle("选择签到班级");
        listView = (ListView) findViewById(R.id.listView);
        exListView = (ExpandableListView) findViewById(R.id.expandableListView);
        numImage = (NumImageView) findViewById(R.id.imageView);
        textView2 = (TextView) findViewById(R.id.textView2);
        yesBtn = (Button) findViewById(R.id.yesBtn);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        listBar = (ProgressBar)findViewById(R.id.listBar);
        // Shadow view shown behind the picks popup and hidden again by its dismiss listener.
        popBg = (TextView) findViewById(R.id.pop_bg);
        // Tapping either the summary text or the badge opens the picks popup through onClick.
        textView2.setOnClickListener(this);
        numImage.setOnClickListener(this);
        // The row marker R.id.textView2 is a view inside the item layout, not the activity's
        // textView2 field. It is shown only on the row whose code equals selectedCode.
        adapter=new QuickAdapter<ChoseClassListBean>(getContext(),R.layout.text_list_item,listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, ChoseClassListBean item) {
                helper.setText(R.id.textView,item.getName());
                if (selectedCode.equals(item.getCode()))
                    helper.setVisible(R.id.textView2,true);
                else
                    helper.setVisible(R.id.textView2,false);
            }
        };
        listView.setAdapter(adapter);

    }

    /**
     * Opens the picks popup above view v. The popup, its list and its adapter are built on the
     * first call and kept; later calls only refresh the rows and the badges.
     */
    private void showWindows(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popBg.setVisibility(View.VISIBLE);
        if (popupWindow == null) {
            mView = View.inflate(getContext(), R.layout.chose_class_pop, null);
            // Full width and half the height value from Utils.getWindowWH: with a height value of
            // 1920 the popup is 960 tall, and for a view whose top is at y 1800 it is shown at y
            // 840, so its bottom edge meets the view's top.
            popupWindow = new PopupWindow(mView, Utils.getWindowWH(getContext())[0], Utils.getWindowWH(getContext())[1] / 2);
            popNumImg = (NumImageView) mView.findViewById(R.id.imageView);
            final TextView clerBtn = (TextView) mView.findViewById(R.id.clerBtn);
            final ListView listView = (ListView) mView.findViewById(R.id.listView);
            listView.setCacheColorHint(0);
            // popNumImg is assigned just above and setNumImag writes to it, so it cannot run
            // before this point.
            setNumImag();
            popAdapter = new QuickAdapter<ChoseClassListBean>(getContext(), R.layout.chose_poplist_item, popListData) {
                @Override
                protected void convert(final BaseAdapterHelper helper, final ChoseClassListBean item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.setOnClickListener(R.id.jian, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing a pick takes the row out of the popup, drops its major by
                            // group position and its class by code from the adapter, then
                            // refreshes the summary and both badges.
                            popAdapter.remove(helper.getPosition());
                            exAdapter.reMoveMarjorMap(item.getGroupPosition());
                            exAdapter.reMoveBean(item.getCode());
                            textView2.setText("已选择"+exAdapter.marjorMap.size()+"专业" + exAdapter.checkedChildren.size() + "个班级");
                            setNumImag();

                        }
                    });
                }
            };
            clerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every pick from the popup rows and the adapter's maps, updates the
                    // summary and badges, and closes the popup.
                    popListData.clear();
                    exAdapter.clearMap();
                    exAdapter.marjorMap.clear();
                    popAdapter.notifyDataSetChanged();
                    textView2.setText("已选择" + exAdapter.checkedChildren.size() + "个班级");
                    setNumImag();
                    popupWindow.dismiss();
                }
            });
            // A background drawable, here fully transparent, together with outside-touchable and
            // focusable, lets a tap outside the popup or the back key dismiss it.
            ColorDrawable dw = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(dw);
            listView.setAdapter(popAdapter);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Removes the shadow and shows the main badge again, which setPopListData hid
                    // before opening.
                    popBg.setVisibility(View.GONE);
                    numImage.setVisibility(View.VISIBLE);
                }
            });//监听popupwindow消失
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
        } else {
            // popListData was just refilled by setPopListData, so replaceAll hands the new rows to
            // the reused adapter.
            popAdapter.replaceAll(popListData);
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());//显示窗口
            setNumImag();
        }
    }

    /**
     * Keeps the popup badge and the main badge in step with the number of picked classes, using
     * the filled background when the count is above zero. Needs the popup built first, since it
     * writes to popNumImg.
     */
    private void setNumImag(){
        if (exAdapter.checkedChildren.size()!=0) {
            popNumImg.setBackgroundResource(R.drawable.chose_yuans);
            numImage.setBackgroundResource(R.drawable.chose_yuans);
        }else {
            popNumImg.setBackgroundResource(R.drawable.chose_yuan);
            numImage.setBackgroundResource(R.drawable.chose_yuan);
        }
        popNumImg.setNum(exAdapter.checkedChildren.size());
        numImage.setNum(exAdapter.checkedChildren.size());
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.textView2 || id == R.id.imageView) {
            // Cleared first because setPopListData appends to this list.
            popListData.clear();
            setPopListData(exAdapter.checkedChildren,v);
        } else if (id == R.id.yesBtn) {
        }

    }

    /**
     * Copies the picked classes into the popup rows in the map's iteration order. With no picks
     * the popup is not shown and the main badge stays visible.
     */
    public void setPopListData(Map<String, ChoseClassListBean> map,View view) {
        for (Map.Entry<String, ChoseClassListBean> entry : map.entrySet()) {
            popListData.add(entry.getValue());
        }
        if (map.size()!=0) {
            numImage.setVisibility(View.INVISIBLE);
            showWindows(view);
        }
    }
}
