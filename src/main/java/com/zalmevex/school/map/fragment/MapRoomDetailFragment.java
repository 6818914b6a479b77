/*
 * Shows the details of one map area chosen by polygonid and lets the user act on it. initData
 * reads the id, coordinates and floor labels from the arguments, asks the presenter for the
 * details and takes the user's name and code from the stored login. The presenter answers through
 * setInfo and the loading and reload methods, which switch two overlays. From the filled screen
 * the user can open the interaction screen, start navigation with the area as the end point, or
 * send a correction that is posted as a form to the server and reported with toasts.
 */
package com.zalmevex.school.map.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.MapUtils;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.bean.LoginBean;
import com.github.mvp.bean.StudentBean;
import com.github.mvp.bean.TeacherBean;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.activity.NavigationOptionsActivity;
import com.zalmevex.school.map.activity.PutInteractionActivity;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.NavigationBean;
import com.zalmevex.school.map.bean.RoomDetailBean;
import com.zalmevex.school.map.presenter.MapRoomDetailsPresenter;
import com.zalmevex.school.map.utils.UserUtils;
import com.zalmevex.school.map.viewInterface.MapRoomDetailsInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MapRoomDetailFragment extends BaseFragment implements MapRoomDetailsInterface, View.OnClickListener {
    private TextView roomName;
    private TextView distance;
    private TextView roomType;
    private TextView roomFacilities;
    private TextView administrator;
    private TextView phone;
    private Button sendButton;
    /**
     * Pair from the "map" argument: index 0 is used as longitude and index 1 as latitude for the
     * navigation end point; getDistance and the navigation branch both need it set.
     */
    private double[] map;
    private MapRoomDetailsPresenter presenter;
    private RelativeLayout relaLoading;
    private RelativeLayout relaReload;
    private ImageView imageView46;
    private long polygonid;
    /**
     * Area name from the loaded details; it stays null until setInfo runs, which keeps the
     * correction dialog closed before the details arrive.
     */
    private String name;
    /**
     * floorName comes from the "roomName" argument and lou from "lou"; both are used only to build
     * the correction's name field.
     */
    private String floorName;
    private String lou;
    private LinearLayout ll;
    private IconView navigaImg;
    private String username;
    private String usercode;

    @Override
    public int getLayout() {
        return R.layout.fragment_map_room_detail;
    }

    @Override
    public void initView(View mView) {
        roomName = (TextView) mView.findViewById(R.id.room_name);
        distance = (TextView) mView.findViewById(R.id.distance);
        roomType = (TextView) mView.findViewById(R.id.room_type);
        roomFacilities = (TextView) mView.findViewById(R.id.room_facilities);
        administrator = (TextView) mView.findViewById(R.id.administrator);
        phone = (TextView) mView.findViewById(R.id.phone);
        sendButton = (Button) mView.findViewById(R.id.send_button);
        imageView46 = (ImageView) mView.findViewById(R.id.imageView46);
        ll = (LinearLayout) mView.findViewById(R.id.ll_prevent);
        navigaImg = (IconView) mView.findViewById(R.id.view9);
        sendButton.setOnClickListener(this);
        imageView46.setOnClickListener(this);
        navigaImg.setOnClickListener(this);
        distance.setOnClickListener(this);
        relaLoading = (RelativeLayout) mView.findViewById(R.id.rela_loading);
        relaReload = (RelativeLayout) mView.findViewById(R.id.rela_reload);
        relaReload.setOnClickListener(this);
        // Consume touches so they don't pass through to the views underneath
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public Presenter initData() {
        presenter = new MapRoomDetailsPresenter(this);
        Bundle bundle = getArguments();
        polygonid = bundle.getLong("polygonid", 0);
        map = bundle.getDoubleArray("map");
        floorName = bundle.getString("roomName");
        lou = bundle.getString("lou");
        // The request starts before the login is read; its result comes back through setInfo.
        presenter.requestInfo(polygonid);
        LoginBean loginBean = UserUtils.getUserInfo(getContext());
        if (loginBean != null) {
            // Usertype "2" reads the first teacher entry and "1" the first student entry. With no
            // login or any other type, username and usercode stay null, and they are sent empty
            // with a correction.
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
    public void setInfo(RoomDetailBean roomDetailBean) {
        // Skips all view updates when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            name = roomDetailBean.getPolygonname();
            roomName.setText(roomDetailBean.getPolygonname());
            // Uses the coordinates from the arguments, not any from the loaded bean.
            distance.setText(getDistance());
            roomType.setText(roomDetailBean.getCategory());
            roomFacilities.setText(roomDetailBean.getUtilities());
            administrator.setText("管理员:" + roomDetailBean.getManager());
            phone.setText("联系方式:" + roomDetailBean.getTel());
            // Hiding the loading overlay here is the step that reveals the details after
            // showLoadingView or hideReloadView has shown it.
            relaLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "0m" when MapUtils.getLatlon() is null; otherwise passes the stored pair with index
     * 1 first and index 0 second, then the two getLatlon values in order, and shows the returned
     * string as is.
     */
    private String getDistance() {
        return MapUtils.getLatlon() == null ? "0m" : (MapUtils.GetDistance(map[1], map[0], MapUtils.getLatlon()[0], MapUtils.getLatlon()[1]));

    }

    @Override
    public void showLoadingView() {
        relaLoading.setVisibility(View.VISIBLE);
        relaReload.setVisibility(View.GONE);
    }

    @Override
    public void showReloadView() {
        relaLoading.setVisibility(View.GONE);
        relaReload.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the same state as showLoadingView: loading shown, reload hidden.
     */
    @Override
    public void hideReloadView() {
        relaLoading.setVisibility(View.VISIBLE);
        relaReload.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_button) {
            Intent intent = new Intent(getContext(), PutInteractionActivity.class);
            intent.putExtra("polygonid", polygonid);
            startActivity(intent);
        } else if (id == R.id.rela_reload) {
            // The loading overlay goes up before the new request, so it covers the screen until
            // setInfo hides it.
            showLoadingView();
            presenter.requestInfo(polygonid);
        } else if (id == R.id.imageView46) {
            //判断位置名称是否为空 如果不为空 则弹出纠错版
            if (!TextUtils.isEmpty(name)) {
                // The dialog shows the current name; its close icon only dismisses it, and submit
                // trims the text, warns on empty input and otherwise passes the dialog on so
                // changeData can close it after success.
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
                        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                            ToastUtil.showShort(getContext(), "请输入纠错内容");
                        } else {
                            changeData(dialog, editText.getText().toString().trim());
                        }
                    }
                });
                dialog.show();
            }
        } else if (id == R.id.view9 || id == R.id.distance) {
            NavigationBean navigationBean = new NavigationBean();
            LocationBean locationBean = new LocationBean();
            locationBean.setLon(map[0]);
            locationBean.setLat(map[1]);
            // Before the details load, the name text is empty, so a fixed label is used as the end
            // point name.
            if (TextUtils.isEmpty(roomName.getText().toString())) {
                locationBean.setName("终点已选择");
            } else {
                locationBean.setName(roomName.getText().toString());
            }
            navigationBean.setEndLocation(locationBean);
            Intent intent = new Intent(getContext(), NavigationOptionsActivity.class);
            intent.putExtra("NavigationBean", navigationBean);
            // The zone id is read from a string resource, not from the loaded details.
            intent.putExtra("zoneid", getContext().getString(R.string.hhxy_zoneid_2d));
            getActivity().startActivity(intent);
        }
    }

    //提交纠错
    private void changeData(final Dialog dialog, String content) {
        // The endpoint path is appended to the base URL from resources.
        String url = getString(R.string.base_url_5) + "mapError_add";
        CustomProgressDialog.createDialog(getActivity(), "提交中...");
        // Form fields: polygonid as text, a fixed geomtype, the name joined as floorName-lou-name
        // (for example "A-3-101"), the trimmed content, then username and usercode; a null
        // floorName or lou is joined as the text "null".
        RequestBody body = new FormBody.Builder()
                .add("gid", "" + polygonid)
                .add("geomtype", "2")
                .add("name", floorName + "-" + lou + "-" + name)
                .add("content", content)
                .add("username", username == null ? "" : username)
                .add("usercode", usercode == null ? "" : usercode)
                .build();
        // Both callbacks close the progress dialog first, so it closes on network, parse and
        // server failures alike; the correction dialog closes only when the reply's status is the
        // string "true", and otherwise stays open with its text for another try.
        HttpUtils.getInstance().post(url, body, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                CustomProgressDialog.disMissDialog();
                ToastUtil.showShort(getContext(), "请求失败");
            }

            @Override
            public void onSuccess(Call call, String body) {
                try {
                    CustomProgressDialog.disMissDialog();
                    JSONObject jsonObject = new JSONObject(body);
                    // getString throws JSONException when "status" is missing, which lands in the
                    // catch below with the same retry toast.
                    String status = jsonObject.getString("status");
                    if (status.equals("true")) {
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
