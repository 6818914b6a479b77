/*
 * Backs the user's profile tab. It shows the shared user record's name, mobile number and avatar
 * plus the app version, and turns taps on its rows into other screens, a logout, a message purge
 * or an update check. Changing the avatar is a chain: a picture comes from the gallery or camera,
 * dealHeadImageUrl turns it into a file, uploadImage posts it to the upload server, and on success
 * changeHeadimg(String) stores the returned URL with the API and in the shared user record. The
 * field dialog is one busy indicator shared by the update check and the avatar upload. init must
 * run before onResume because it fills info and mBitmapUtils.
 */
package com.altavex.net.frament;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.ChangePasswordActivity;
import com.altavex.net.activity.ChangeUserInfoActivity;
import com.altavex.net.activity.ContactsActivity;
import com.altavex.net.activity.LoginActivity;
import com.altavex.net.activity.SelectPictureActivity;
import com.altavex.net.activity.SignatureSettingActivity;
import com.altavex.net.activity.SuggestionsActivity;
import com.altavex.net.activity.SystemSettingActivity;
import com.altavex.net.bean.Upgrade;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.service.NoticeService;
import com.altavex.net.service.SoftwareService;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PictureUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Tools;
import com.altavex.net.util.Util;
import com.altavex.net.widget.ButtomMenuDialog;
import com.altavex.net.widget.CircleImage;
import com.altavex.net.widget.CustomDialog;
import com.altavex.net.widget.dialog.KXDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的
 */
public class MyFragment extends BaseFragment {

    /**
     * Fields marked with ViewInject are filled by ViewUtils.inject in onCreateView from the
     * inflated layout, and are null until then.
     */
    @ViewInject(R.id.head_image)
    private CircleImage head_image;

    @ViewInject(R.id.dynamic_bg)
    private ImageView dynamic_image;

    @ViewInject(R.id.user_name)
    private TextView user_name;

    @ViewInject(R.id.phone)
    private TextView phone;

    @ViewInject(R.id.verison_name)
    private TextView version_name;

    @ViewInject(R.id.layout_top)
    private LinearLayout layout_top;

    @ViewInject(R.id.clear_msg)
    private LinearLayout clear_msg;

    /**
     * Horizontal progress dialog for an update download, configured in init and driven by the
     * download callbacks.
     */
    private ProgressDialog progressDialog;

    /**
     * Shared user record taken from AppLoader in init; onResume reads its fields again, so a
     * mobile number or avatar set on this same object elsewhere shows on return.
     */
    UserInfo info;
    BitmapUtils mBitmapUtils;
    Drawable mdrawable;
    /**
     * Busy dialog created in init with the update-check message; both getUpGrade and uploadImage
     * show it, and each of their callback paths dismisses it.
     */
    Dialog dialog;
    /**
     * Absolute path of the latest camera target file, set by getOutputMediaFileUri; being static,
     * it outlives this fragment instance, and it stays null until a capture is prepared.
     */
    public static String cameraPath = null;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init needs the injected views, so it runs here, after onCreateView has returned the
        // view.
        init();
    }

    public void onResume() {
        super.onResume();
        // Redisplays avatar and mobile number on each resume, relying on init having set info and
        // mBitmapUtils.
        mBitmapUtils.display(head_image, info.getHead_img());
        phone.setText(info.getMobile_phone());
    }

    private void init() {
        DialogUtil util = new DialogUtil();
        dialog = util.getprocessDialog(getActivity(), "正在检查更新...");
        info = AppLoader.getInstance().getmUserInfo();
        mBitmapUtils = Util.getBitmapUtils(getActivity(), R.drawable.talk_portrait);
        // Not cancelable, so during an update download the dialog closes only through the success
        // or failure callback.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIcon(R.drawable.launcher_icon);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        user_name.setText(info.getTrue_name());
        mBitmapUtils.display(head_image, info.getHead_img());
        // getVersion returns the versionName or a not-found text; with versionName 1.2.0 the label
        // reads V1.2.0.
        version_name.setText("V" + getVersion());
        mdrawable = dynamic_image.getDrawable();
        layout_top.setVisibility(View.VISIBLE);
        clear_msg.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.head_image)
    private void onHeadimageClick(View v) { // 更改头像
        changeHeadimg();
    }

    @Override
    public void dealHeadImageUrl(String path) {
        // Null or empty paths are ignored, so neither an upload nor the busy dialog is started.
        if (!TextUtils.isEmpty(path)) {
            File file = PictureUtil.bitmapToFile(path);
            uploadImage(file);
        }
    }

    //更换头像提示
    private void changeHeadimg() {
        // Menu order matters: index 0 (album) and index 1 (camera) are the positions handled in
        // the switch below.
        String str[] = {"从相册选取", "拍照"};
        final ButtomMenuDialog dialog = new ButtomMenuDialog(getActivity(), str, false);
        dialog.show();
        dialog.setOnItemClikListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent();
                        intent.setClass(getActivity(), SelectPictureActivity.class);
                        // Passes 1 as intent_max_num, and because request code 5 is started
                        // through the activity, the result goes to the activity's onActivityResult
                        // rather than this fragment's.
                        intent.putExtra("intent_max_num", 1);
                        getActivity().startActivityForResult(intent, 5);
                        break;
                    case 1:
                        // Without the camera permission the prompt is raised on the activity; the
                        // capture then starts from onRequestPermissionsResult if a grant arrives
                        // there.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
                        } else {
                            callCamera();
                        }
                        break;

                }
            }
        });
    }

    private void callCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getOutputMediaFileUri also records the target path in cameraPath before the capture is
        // launched.
        Uri imageUri = getOutputMediaFileUri();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 51 is sent through the activity, like the gallery request.
        getActivity().startActivityForResult(openCameraIntent, 51);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
            // An empty grantResults array counts as a denial, as does a first entry that is not
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCamera();
            } else {
                ToastUtils.show(getActivity(), "拍照授权失败");
            }
        } else {
            // Other request codes are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected Uri getOutputMediaFileUri() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Night");
        Uri uri = null;
        // Proceeds when the directory exists or mkdirs creates it; otherwise the failure is
        // logged, null is returned and cameraPath keeps its old value.
        if (mediaStorageDir.exists()
                || (!mediaStorageDir.exists() && mediaStorageDir.mkdirs())) {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            File mediaFile;
            // The name is IMG_ plus the yyyyMMdd_HHmmss timestamp, so two captures within the same
            // second map to the same file.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");


            cameraPath = mediaFile.getAbsolutePath();
            uri = Uri.fromFile(mediaFile);
        } else {
            Log.d("MyCameraApp", "failed to create directory");
        }
        return uri;
    }


    public String getVersion() {
        String version_name = "";
        // Any exception while reading package info yields the not-found text in place of a
        // version.
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            version_name = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version_name = "找不到版本号";
        }
        return version_name;
    }

    @OnClick(R.id.layout_grwdy)
    private void onPersoninfoClick(View v) {//个人资料
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangeUserInfoActivity.class);
        // contacts_from 1 is passed here and in onContactClick alike.
        intent.putExtra("contacts_from", 1);
        startActivity(intent);
    }

    @OnClick(R.id.layout_txl)
    private void onContactClick(View v) {// 通讯录

        Intent intent2 = new Intent();
        intent2.setClass(getActivity(), ContactsActivity.class);
        intent2.putExtra("contacts_from", 1);
        startActivity(intent2);
    }

    @OnClick(R.id.layout_qmsz)
    private void onSignClick(View v) { //签名设置
        Intent intent3 = new Intent();
        intent3.setClass(getActivity(), SignatureSettingActivity.class);
        startActivity(intent3);
    }

    @OnClick(R.id.layout_xgmm)
    private void onPasswordClick(View v) { // 修改密码
        Intent intent5 = new Intent();
        intent5.setClass(getActivity(), ChangePasswordActivity.class);
        intent5.putExtra(Const.CHANGEPASSWORD_TYPE, 2);
        // Started through the activity with request code 200 and CHANGEPASSWORD_TYPE 2, so the
        // activity receives the result.
        getActivity().startActivityForResult(intent5, 200);
    }

    @OnClick(R.id.layout_mcpz)
    private void onSettingClick(View v) { // 应用设置
        Intent intent = new Intent(getActivity(), SystemSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.clear_msg)
    private void onClearmsg(View v) { // 清空通知消息
        // Inside the listeners below, dialog refers to this local KXDialog, not the field of the
        // same name.
        KXDialog dialog = new KXDialog(getActivity());
        dialog.setMessage("确定清空通知消息吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Purges stored notification data through AppLoader, then confirms with a toast.
                AppLoader.getInstance().clearDataBase();
                ToastUtils.show(getActivity(), "删除成功");
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @OnClick(R.id.layout_yjfk)
    private void onFeedbackClick(View v) { //意见反馈
        Intent intent = new Intent(getActivity(), SuggestionsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.layout_gyxt)
    private void onAboutClick(View v) { //关于系统
        // The about row runs the update check.
        getUpGrade();
    }

    @OnClick(R.id.logout)
    private void onLogoutClick(View v) { // 退出
        DialogLogout();
    }


    public void DialogLogout() {
        final KXDialog dialog = new KXDialog(getActivity());
        dialog.setMessage("确定退出登录吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order of teardown: stop the notice service, wipe saved preferences, write
                // workspace_manager back as an empty string, reset AppLoader's state, then open
                // the login screen and finish the host activity so back does not return here.
                dialog.dismiss();
                getActivity().stopService(new Intent(getActivity(), NoticeService.class));
                SPUtils.clear(getActivity());
                SPUtils.put(getActivity(), "workspace_manager", "");
                AppLoader.getInstance().exitclear();
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void getUpGrade() {
        // Shows the shared busy dialog; both callbacks dismiss it before anything else.
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        param.addBizParam("app_id", UrlUtils.getAppID());
        // Request fields: the configured app id, app_type 1, the numeric build version from
        // Tools.getVersionCode and an empty channel_code.
        param.addBizParam("app_type", "1");
        param.addBizParam("build_ver", Tools.getVersionCode(getActivity()));
        param.addBizParam("channel_code", "");
        String url = UrlUtils.getUrl("upgrade");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param.getRequestParams(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                // A success response is treated as an available update: a VIEW intent opens the
                // store page and the body is parsed into Upgrade. Any other response shows the
                // already-latest toast.
                if (Parser.isSuccess(responseInfo)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
                    intent.setData(content_url);
                    startActivity(intent);
                    Upgrade upgrade = Parser.toDataEntity(responseInfo,
                            Upgrade.class);
                } else {
                    ToastUtils.show(getActivity(), "当前已是最新版本");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                // The transport error message is shown as received.
                ToastUtils.show(getActivity(), msg);
            }
        });
    }

    /**
     * Builds the update prompt from Upgrade: upgrade_type 0 offers update and ignore, 1 offers
     * update only, and any other value offers the new-app download; every choice calls download
     * with the same URL and version name.
     */
    private void showUpgradeDialog(Upgrade upgrade) {
        final String updateUrl = upgrade.getUrl();
        final String versionname = upgrade.getVer();
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity())
                .setTitle(R.string.upgrade_propmt)
                .setMessage(upgrade.getSummary());
        if (upgrade.getUpgrade_type() == 0) {
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    download(updateUrl, versionname);
                }
            }).setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (upgrade.getUpgrade_type() == 1) {
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    download(updateUrl, versionname);
                }
            });
        } else {
            builder.setPositiveButton(R.string.download_new_app, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    download(updateUrl, versionname);
                }
            });
        }
        CustomDialog dialog = builder.create();
        // Neither back nor an outside touch closes the prompt, so only its buttons dismiss it;
        // with upgrade_type 1 the update button is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void download(String url, final String versionname) {
        HttpUtils httpUtils = new HttpUtils();
        // targetPath is the local file path the download is written to. The install step uses
        // the same path.
        final String targetPath = SoftwareService.createDownFile(url);
        httpUtils.download(url, targetPath, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.setTitle("正在更新" + versionname);
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Share of bytes received: current 512 of total 2048 gives 25. The double division
                // keeps the fraction from truncating to 0 before scaling; a total of 0 gives NaN
                // or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                final int percent = (int) ((double) current / total * 100);
                progressDialog.setProgress(percent);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Installs from the path computed before the download started, not from the file
                // in responseInfo.
                SoftwareService.instanll(new File(targetPath), getActivity());
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure a toast is shown and the progress dialog closed; no retry follows.
                ToastUtils.show(getActivity(), "下载失败");
                progressDialog.dismiss();
            }
        });

    }

    private void uploadImage(File imageFile) {
        dialog.show();
        // One timestamp serves both inside the signature and as the t field, so the two match.
        long timestamp = System.currentTimeMillis();
        // User id, upload secret and timestamp fill the positional placeholders, and the MD5 of
        // the result becomes the s field.
        String signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic";
        String uploadCcord = UrlUtils.getUploadUrl();
        RequestParams params = new RequestParams();
        params.addBodyParameter("u", UrlUtils.getUploadUserId());
        params.addBodyParameter("s", MD5.encrypt(String.format(signSrc,
                UrlUtils.getUploadUserId(), UrlUtils.getUploadSecret(), String.valueOf(timestamp))));
        params.addBodyParameter("t", String.valueOf(timestamp));
        params.addBodyParameter("file", imageFile);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, uploadCcord, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                UploadInfo upload = gson.fromJson(responseInfo.result,
                        UploadInfo.class);
                // State 1 means the file was stored, and the busy dialog stays open until
                // changeHeadimg(String) finishes; any other state closes it and shows the server's
                // message.
                if (upload.getState() == 1) {
                    changeHeadimg(upload.getUrl());
                } else {
                    dialog.dismiss();
                    ToastUtils.show(getActivity(), upload.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.showCenter(getActivity(), msg);
            }
        });
    }

    /**
     * Overload taking the uploaded URL; separate from the no-argument changeHeadimg that opens the
     * picture menu.
     */
    private void changeHeadimg(final String url) {
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        // login_id comes from AppLoader's current user, and head_img is the URL returned by the
        // upload server.
        param.addBizParam("login_id", AppLoader.getInstance().getmUserInfo().getLogin_id());
        param.addBizParam("head_img", url);
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("changeheadimg"),
                param.getRequestParams(), new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        RespEntity<String> entity = Parser.toRespEntity(responseInfo,
                                String.class);
                        // Code 0 is success: the URL is saved under head_img in preferences,
                        // written into the shared UserInfo, stored back in AppLoader and
                        // displayed. Other codes close the dialog without a message.
                        if (entity.getCode() == 0) {
                            SPUtils.put(getActivity(), "head_img", url);
                            UserInfo info = AppLoader.getInstance().getmUserInfo();
                            info.setHead_img(url);
                            AppLoader.getInstance().setmUserInfo(info);
                            mBitmapUtils.display(head_image,info.getHead_img());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        // Network failures show a fixed avatar-change failure toast instead of
                        // msg.
                        ToastUtils.show(getActivity(), "头像修改失败");
                    }
                });
    }
}
