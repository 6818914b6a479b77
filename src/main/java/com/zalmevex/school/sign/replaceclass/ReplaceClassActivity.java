/*
 * Lets a teacher hand one of a template's course sessions to a substitute in two steps. The
 * teacher picks a session from a paged list, then picks a teacher through ReplaceClassDialog, then
 * submits. getData pages through sessions for the templateid from the launching Intent, the
 * adapter checks the row whose launchid was chosen, and stepWhere switches layouts and step
 * indicators as each step completes. postData sends the chosen launchid and teacher code; on
 * status "00" the activity sets result 1 and finishes.
 */
package com.zalmevex.school.sign.replaceclass;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.ContactListBean;
import com.zalmevex.school.sign.bean.CountListBean;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ReplaceClassActivity extends BaseActivity implements View.OnClickListener {

    private TextView setsinText ;
    private TextView setterText ;
    private TextView setfinText ;
    private RelativeLayout relativeLayout,relativeLayout2,relativeLayout3;
    private Button button,button2;
    private EditText editText;
    private ProgressBar progressBar;
    /**
     * Next page to request: it starts at 1, goes back to 1 on a top refresh, and grows by one
     * after each successful load.
     */
    private int pageNum = 1;
    /**
     * Set once the server reports hasNext "0", and it blocks bottom loads until a top refresh
     * clears it.
     */
    private boolean        isLast  = false;
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private List<CountListBean> listData = new ArrayList<>();
    private QuickAdapter<CountListBean> adapter;
    private ReplaceClassDialog replaceDialog;
    /**
     * launchid of the selected session; the empty string means none is chosen, which the first
     * button checks.
     */
    private String launchid = "";
    private String templateid ;
    /**
     * Code of the substitute teacher picked in the dialog; it stays empty until a choice is made,
     * which the submit button checks.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getData, since the request URL reads templateid and the
        // callbacks use the views it looks up. Any exception during setup is only printed, and the
        // activity stays open.
        try {
            setContentLayout(R.layout.activity_replace_class);
            // initView runs afterwards and sets a different title, which replaces this one.
            setTitle("设置代课老师");
            initView();
            getData();
            setOnClick();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void setOnClick() {

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {


                progressBar.setVisibility(View.GONE);

                // A top pull resets to page 1 and clears isLast, so the next reply replaces the
                // list. A bottom pull appends the next page unless the last page was already
                // reached, in which case the spinner stops with a toast.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //如果是头部刷新
                   pageNum = 1;
                    isLast = false;
                    getData();

                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {

                    if (isLast) {
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showShort(getContext(), "已无更多数据!");
                    } else {
                        //如果是加载更多
                        getData();
                    }
                }




            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Notifying the adapter re-runs convert for the visible rows, which checks only
                // the row matching the new launchid. The first button then gets its active
                // background.
                launchid = adapter.getItem(position).getLaunchid();
                adapter.notifyDataSetChanged();
                button.setBackgroundResource(R.drawable.radius_btn_click);
            }
        });
    }

    /**
     * Example: the first load requests page 1, replaces the adapter contents and moves pageNum to
     * 2. A bottom pull then requests page 2, appends it and moves pageNum to 3.
     */
    private void getData() {
        String url =HttpUtils.getBaseUrl()+ "sign/v1.1/port_changeList?templateid="+templateid+"&page="+pageNum+"&pageSize=10";

        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(getContext(), "未知错误");
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // A parse failure or a null status or hasNext throws into the catch below,
                    // which stops the spinner and shows the generic error.
                    BaseStateBean<CountListBean> signInfoState = JSON.parseObject(body, new TypeReference<BaseStateBean<CountListBean>>() {
                    });

                if(signInfoState==null){
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showShort(getContext(), "暂无数据");
                }
                else if (signInfoState.getStatus().equals("00")) {

                    refreshLayout.setRefreshing(false);

                    // Only the exact string "0" marks the end, and the page just received is still
                    // shown.
                    if (signInfoState.getHasNext().equals("0")){

                        isLast = true;

                    }
                    // Page 1 replaces the rows so a top refresh doesn't duplicate them, while
                    // later pages append.
                    if (pageNum == 1) {
                        adapter.replaceAll(signInfoState.getData());
                    }else {
                        adapter.addAll(signInfoState.getData());
                    }
                    pageNum++;
                } else {

                    refreshLayout.setRefreshing(false);
                    ToastUtil.showShort(getContext(), signInfoState.getErrMsg());
                }
                }catch (Exception ex){
                    ex.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    ToastUtil.showShort(getContext(), "未知错误");
                }
            }
        });


    }

    private void initView() {
        setTitle("选择课程");
        if (getIntent()!=null) {
            templateid = getIntent().getStringExtra("templateid");
        }
        setsinText = (TextView)findViewById(R.id.setsinText);
        setterText = (TextView)findViewById(R.id.setterText);
        setfinText = (TextView)findViewById(R.id.setfinText);
        refreshLayout = (SwipyRefreshLayout)findViewById(R.id.refresh_view);
        listView = (ListView)findViewById(R.id.listView);
        editText = (EditText)findViewById(R.id.editText);
        relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
        relativeLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
        relativeLayout3 = (RelativeLayout)findViewById(R.id.relativeLayout3);
        button = (Button)findViewById(R.id.button);
        button2 = (Button)findViewById(R.id.button2);

        progressBar = (ProgressBar)findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        button.setOnClickListener(this);
        button2.setOnClickListener(this);
        editText.setOnClickListener(this);
        setsinText.setOnClickListener(this);
        setterText.setOnClickListener(this);

        adapter = new QuickAdapter<CountListBean>(getContext(), R.layout.repalce_class_list_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, final CountListBean item) {

                helper.setText(R.id.valueText1, item.getWeeks());
                helper.setText(R.id.valueText2, item.getWeek());
                helper.setText(R.id.valueText3, item.getClasses());

                // Rows are recycled, so the check state is set in both branches rather than only
                // for the matching row.
                if (item.getLaunchid().equals(launchid)){

                     helper.setChecked(R.id.check,true);
                }else {

                    helper.setChecked(R.id.check,false);
                }

            }
        };
        listView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Step 1 can be left only once a session is selected, and submitting needs a teacher code
        // from the dialog.
        if (id == R.id.button) {

                if (launchid.equals("")){
                    ToastUtil.showShort(getContext(), "请选择一项代课课程");
                }else{
                stepWhere(1);

            }

        } else if (id == R.id.button2) {

                if (code.equals("")){
                    ToastUtil.showShort(getContext(), "请您选择一位代课老师");

                }else {
                    postData();

                }

        } else if (id == R.id.editText) {
                // A new dialog is built on each tap. Its callback stores the picked teacher's
                // code, shows the name in the field and advances the indicators to step 2.
                replaceDialog = new ReplaceClassDialog(this, R.style.CustomProgressDialog);
                replaceDialog.createDialog(replaceDialog);
                replaceDialog.setOnClickComplete(new ReplaceClassDialog.CallBack() {
                    @Override
                    public void onClickComplete(ContactListBean item) {
                        code = item.getCode();
                        editText.setText(item.getName());
                        stepWhere(2);

                    }
                });
        } else if (id == R.id.setsinText) {
        }
    }

    /**
     * Submits through a GET with launchid and teacher code in the query string, and dismisses the
     * dialog on every reply before reading the body. An unparseable body counts as failure. On
     * status "00" the server's errMsg is shown, result code 1 is set for the caller and the
     * activity closes; any other status shows errMsg and keeps it open.
     */
    private  void postData(){
        CustomProgressDialog.createDialog(getActivity(), "提交中");
        String url = HttpUtils.getBaseUrl()+"sign/v1.1/port_substitute?launchid="+launchid+"&teachercode="+code;
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                ToastUtil.showShort(getContext(), "未知错误");
                CustomProgressDialog.disMissDialog();
            }

            @Override
            public void onSuccess(Call call, String body) {
                CustomProgressDialog.disMissDialog();
                BaseStateBean bean;
                try {
                    bean = JSON.parseObject(body, BaseStateBean.class);
                } catch (Exception ex) {
                    bean = null;
                }
                if(bean==null){
                    ToastUtil.showShort(getContext(), "提交失败");
                }else {
                    if ("00".equals(bean.getStatus())) {

                        ToastUtil.showShort(getContext(), bean.getErrMsg());
                        setResult(1);
                        finish();
                    } else {
                        ToastUtil.showShort(getContext(), bean.getErrMsg());
                    }
                }

            }
        });

    }



    /**
     * Step 1 hides relativeLayout2, shows relativeLayout3 and marks setterText as the current
     * indicator. Step 2 activates button2, labels it for submission and marks setfinText. Any
     * other value changes nothing.
     */
    private void stepWhere(int step) {

        switch (step){

            case 1:

                relativeLayout2.setVisibility(View.GONE);
                relativeLayout3.setVisibility(View.VISIBLE);
                setsinText.setBackgroundResource(R.drawable.replace_yuan);
                setterText.setBackgroundResource(R.drawable.replace_yuaned);
                break;

            case 2:

                button2.setBackgroundResource(R.drawable.radius_btn_click);
                button2.setText("提交");
                setsinText.setBackgroundResource(R.drawable.replace_yuan);
                setterText.setBackgroundResource(R.drawable.replace_yuan);
                setfinText.setBackgroundResource(R.drawable.replace_yuaned);
                break;

        }
    }

}
