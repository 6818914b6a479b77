/*
 * Shows one map area's list of posts with the area's name and distance, and lets the user post a
 * new message or send a correction for the location. initData reads the polygonid, coordinates and
 * name from the arguments, gives the id to a MapDynamicPresenter and asks it for the first page.
 * The presenter answers through initDynamicList, addDynamicList and the loading and reload view
 * methods. Pulling down at the top reloads the first page, and pulling up at the bottom appends
 * the next one. While the fragment exists it listens on the default EventBus, so menuStatus
 * messages can show or hide the send button. Posting opens an activity whose return triggers a
 * reload, while changeData posts corrections directly using the name and user fields that initData
 * fills.
 */
package com.zalmevex.school.map.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.LoginBean;
import com.github.mvp.bean.StudentBean;
import com.github.mvp.bean.TeacherBean;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.activity.MessageDetailsActivity;
import com.zalmevex.school.map.activity.PutInteractionActivity;
import com.zalmevex.school.map.bean.DynamicActivitiesListBean;
import com.zalmevex.school.map.presenter.MapDynamicPresenter;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.viewInterface.DynamicInterface;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MapRoomInteractionFragment extends BaseFragment implements DynamicInterface, View.OnClickListener, SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Starts with an empty list; the presenter callbacks either replace its contents or add to
     * them.
     */
    private QuickAdapter<DynamicActivitiesListBean> adapter;
    private ListView listView;
    private MapDynamicPresenter presenter;

    private SwipyRefreshLayout swipyRefreshLayout;
    private TextView roomName;
    private TextView distance;
    /**
     * Taken from the arguments with a default of 0. It goes to the presenter, to the post activity
     * as the "polygonid" extra, and to the correction form as "gid".
     */
    private long polygonid;
    private RelativeLayout relaReload;
    private RelativeLayout relaLoading;
    private RelativeLayout relaHead;
    private FloatingActionButton btnSend;
    private ImageView imageView46;
    //纠错
    private String name;
    /**
     * Filled in initData only when the stored login has usertype "2" or "1". Otherwise both stay
     * null, and changeData sends empty strings in their place.
     */
    private String username;
    private String usercode;

    @Override
    public int getLayout() {
        return R.layout.map_room_info;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps getMenuStatus receiving events for
        // the whole fragment lifetime. Without the unregister, the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(View mView) {
        swipyRefreshLayout = (SwipyRefreshLayout) mView.findViewById(R.id.swipyrefreshlayout);
        swipyRefreshLayout.setOnRefreshListener(this);
        listView = (ListView) mView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        roomName = (TextView) mView.findViewById(R.id.room_name);
        distance = (TextView) mView.findViewById(R.id.distance);
        relaReload = (RelativeLayout) mView.findViewById(R.id.rela_reload);
        relaReload.setOnClickListener(this);
        relaLoading = (RelativeLayout) mView.findViewById(R.id.rela_loading);
        relaHead = (RelativeLayout) mView.findViewById(R.id.rela_head);
        imageView46 = (ImageView) mView.findViewById(R.id.imageView46);
        // Returning true consumes every touch on the header, so taps there never reach the list or
        // views beneath it.
        relaHead.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btnSend = (FloatingActionButton) mView.findViewById(R.id.send_button);
        btnSend.setOnClickListener(this);
        imageView46.setOnClickListener(this);
        // Each row shows the poster's name, a view-count label built from getClicks, the post time
        // and the content.
        adapter = new QuickAdapter<DynamicActivitiesListBean>(getContext(), R.layout.map_dynamic_item, new ArrayList<DynamicActivitiesListBean>()) {
            @Override
            protected void convert(BaseAdapterHelper helper, DynamicActivitiesListBean item) {
                helper.setText(R.id.name, item.getUsername());
                helper.setText(R.id.see_numbers, "浏览:" + item.getClicks() + "次");
                helper.setText(R.id.datetime, item.getPosttime());
                helper.setText(R.id.message, item.getContent());
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public Presenter initData() {
        Bundle bundle = getArguments();
        // Assumes the arguments bundle is present. A missing id falls back to 0.
        polygonid = bundle.getLong("polygonid", 0);
        presenter = new MapDynamicPresenter(this);
        presenter.setPolygonid(polygonid);
        // The first page is requested before the header is filled in. The result arrives later
        // through initDynamicList.
        presenter.requestInitDynamicList();
        double[] dos = bundle.getDoubleArray("map");
        String distance;
        if (MapUtils.getLatlon() != null) {
            // The current position's entries are passed in the order [1], [0], and the area's
            // coordinates from the "map" array in the order [0], [1].
            distance = MapUtils.GetDistance(MapUtils.getLatlon()[1], MapUtils.getLatlon()[0], dos[0], dos[1]);
        } else {
            // Without a current position, the distance text falls back to "0m".
            distance = "0m";
        }
        this.distance.setText(distance);
        roomName.setText(bundle.getString("name"));
        // Read back from the TextView, so a missing "name" argument becomes empty text, and the
        // correction dialog in onClick will then not open.
        name = roomName.getText().toString().trim();
        LoginBean loginBean = UserUtils.getUserInfo(getContext());
        if (loginBean != null) {
            // Usertype "2" takes the first teacher entry and "1" the first student entry. Each
            // relies on that list having at least one element.
            if (loginBean.getUsertype().equals("2")) {
                TeacherBean teacherBean = loginBean.getTeacherdata().get(0);
                username = teacherBean.getTeachername();
                usercode = teacherBean.getTeachercode();
            } else if (loginBean.getUsertype().equals("1")) {
                StudentBean studentBean = loginBean.getStudentdata().get(0);
                username = studentBean.getStudentname();
                usercode = studentBean.getStudentno();
            }
        }
        return presenter;
    }

    @Override
    public void initDynamicList(List<DynamicActivitiesListBean> dynamicListBeanList) {
        // A first-page result replaces all rows and stops the refresh spinner.
        adapter.replaceAll(dynamicListBeanList);
        stopRefresh();
    }

    @Override
    public void addDynamicList(List<DynamicActivitiesListBean> dynamicListBeanList) {
        // A next-page result is appended after the existing rows.
        adapter.addAll(dynamicListBeanList);
        stopRefresh();
    }

    @Override
    public void stopRefresh() {
        swipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showReloadView() {
        relaReload.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingView() {
        relaLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView() {
        relaLoading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.send_button) {
            Intent intent = new Intent(getContext(), PutInteractionActivity.class);
            intent.putExtra("polygonid", polygonid);
            // The request code 1091 is the one onActivityResult checks to trigger a reload.
            startActivityForResult(intent, 1091);
        } else if (i == R.id.rela_reload) {
            // Swaps the reload view for the loading view and reruns initData. That builds a new
            // MapDynamicPresenter, replaces the field, and requests the first page again.
            relaLoading.setVisibility(View.VISIBLE);
            relaReload.setVisibility(View.GONE);
            initData();
        } else if (i == R.id.imageView46) {
            // The correction dialog opens only when the area has a non-empty name, because that
            // name is shown in the dialog and sent as the "name" field.
            if (!TextUtils.isEmpty(name)) {
                final Dialog dialog = new Dialog(getActivity(), R.style.selectorDialog);
                View mView = View.inflate(getActivity().getApplicationContext(), R.layout.error_correction_dilog, null);
                dialog.setContentView(mView);
                TextView tv = (TextView) mView.findViewById(R.id.tv_wei_zhi);
                tv.setText("位置：" + name);
                ImageView iv = (ImageView) mView.findViewById(R.id.iv);
                final EditText editText = (EditText) mView.findViewById(R.id.message);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button btn = (Button) mView.findViewById(R.id.btn_submit);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty or whitespace-only input only shows a toast, and the dialog stays
                        // open.
                        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                            ToastUtil.showShort(getContext(), "请输入纠错内容");
                        } else {
                            changeData(dialog, editText.getText().toString().trim());
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the first page whenever the post activity returns, whatever its resultCode.
        if (requestCode == 1091) {
            presenter.requestInitDynamicList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMenuStatus(Message message) {
        // Handles only messages whose bundle "message" is "menuStatus". A what of 1 shows the send
        // button, 2 or 3 hide it, and any other value leaves it unchanged.
        if (message.getData().getString("message", "").equals("menuStatus")) {
            if (message.what == 1) {
                btnSend.setVisibility(View.VISIBLE);
            } else if (message.what == 2) {
                btnSend.setVisibility(View.GONE);
            } else if (message.what == 3) {
                btnSend.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Top means reload and replace the first page; bottom means fetch the next page and append
        // it.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            presenter.requestInitDynamicList();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            presenter.requestAddDynamicList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen with the id of the tapped row's item.
        startActivity(new Intent(getView().getContext(), MessageDetailsActivity.class).putExtra("id", adapter.getItem(position).getId()));
    }

    private void changeData(final Dialog dialog, String content) {
        // The endpoint is the base_url_5 string resource followed by "mapError_add".
        String url = getString(R.string.base_url_5) + "mapError_add";
        CustomProgressDialog.createDialog(getActivity(), "提交中...");
        // The form sends gid as the polygonid in text, a fixed geomtype "0", the area name, the
        // trimmed content and the user fields. Null user fields become empty strings.
        RequestBody body = new FormBody.Builder()
                .add("gid", polygonid + "")
                .add("geomtype", "0")
                .add("name", name)
                .add("content", content)
                .add("username", username == null ? "" : username)
                .add("usercode", usercode == null ? "" : usercode)
                .build();
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {

            @Override
            public void onError(Call call, IOException e) {
                // On a network error the progress dialog closes but the correction dialog stays
                // open, so the text can be submitted again.
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShort(getContext(), "请求失败");
            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    // Dismissed before parsing, so a malformed body still clears the progress
                    // dialog.
                    CustomProgressDialog.disMissDialog();
                    JSONObject jsonObject = new JSONObject(body);
                    // Only a "status" of exactly "true" closes the correction dialog. Any other
                    // status, or a body that fails to parse, leaves it open with a retry toast.
                    if (jsonObject.getString("status").equals("true")) {
                        dialog.dismiss();
                        ToastUtil.showShort(getContext(), "提交成功");
                    } else {
                        ToastUtil.showShort(getContext(), "提交异常请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(getContext(), "提交异常请重试");
                }
            }
        });
    }
}
