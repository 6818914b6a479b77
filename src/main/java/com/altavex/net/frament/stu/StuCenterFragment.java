/*
 * Drives a student's personal-centre screen. It shows the name, avatar, phone and app version from
 * the UserInfoStu cached in AppLoader, and sends menu taps to other activities. Changing the
 * avatar goes through these steps: a bottom menu offers the gallery or the camera;
 * dealHeadImageUrl turns the chosen path into a file; uploadImage posts it with a signed form;
 * changeHeadimg(String) then posts the returned URL and updates the preferences, the cached user
 * and the image view. The shared field dialog is shown when an update check or an upload starts,
 * and it is dismissed in each end branch. Logout stops the notice service, clears the stored state
 * and returns to login.
 */
package com.altavex.net.frament.stu;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.ChangePasswordActivity;
import com.altavex.net.activity.LoginActivity;
import com.altavex.net.activity.SelectPictureActivity;
import com.altavex.net.activity.SignatureSettingActivity;
import com.altavex.net.activity.SuggestionsActivity;
import com.altavex.net.activity.SystemSettingActivity;
import com.altavex.net.activity.increase.StuContactsActivity;
import com.altavex.net.activity.increase.StudentDetailActivity;
import com.altavex.net.bean.Upgrade;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.frament.BaseFragment;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.RespEntity;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.log.Logger;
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
 * 个人中心
 */
public class StuCenterFragment extends BaseFragment {

    @ViewInject(R.id.user_name)
    private TextView user_name;

    @ViewInject(R.id.head_image)
    private CircleImage head_image;

    @ViewInject(R.id.dynamic_bg)
    private ImageView dynamic_image;

    @ViewInject(R.id.verison_name)
    private TextView version_name;

    @ViewInject(R.id.phone)
    private TextView phone;

    /**
     * Horizontal progress dialog for downloading an upgrade. It is set up in init and shown and
     * updated by download's callbacks.
     */
    private ProgressDialog progressDialog;
    Drawable mdrawable;
    /**
     * Busy dialog shared by the update checks and the avatar upload chain. Several methods declare
     * a local named dialog that hides this field.
     */
    Dialog dialog;
    /**
     * User info taken from AppLoader in init. onResume reads this reference again.
     */
    UserInfoStu info;

    BitmapUtils mBitmapUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mine, null);
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBitmapUtils.display(head_image, info.getAvatar());
        phone.setText(TextUtils.isEmpty(info.getMobile_phone()) ? "" : info.getMobile_phone());

    }

    /**
     * Creates the dialogs and the bitmap loader and fills the header. info must be set before the
     * user_name and avatar lines read it.
     */
    private void init() {
        new DialogUtil();
        dialog = DialogUtil.getprocessDialog(getActivity(), "正在检查更新...");
        info = AppLoader.getInstance().getmUserInfoStu();
        mBitmapUtils = Util.getBitmapUtils(getActivity(), R.drawable.talk_portrait);//缓存
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //进度条样式
        progressDialog.setIcon(R.drawable.launcher_icon);  //设置进度条图片
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        user_name.setText(info.getStudent_name());
        mBitmapUtils.display(head_image, info.getAvatar());
        // For example, a versionName of 2.1 is shown as V2.1. If the lookup fails, the fallback
        // text from getVersion is shown after the V.
        version_name.setText("V" + getVersion());

        mdrawable = dynamic_image.getDrawable();

    }

    @OnClick(R.id.head_image)
    private void onHeadimageClick(View view) {
        changeHeadimg();
    }

    @Override
    public void dealHeadImageUrl(String path) {
        // A null or empty path is ignored. Otherwise the image at that path is turned into a File
        // by PictureUtil and uploaded.
        if (!TextUtils.isEmpty(path)) {
            File file = PictureUtil.bitmapToFile(path);
            uploadImage(file);
        }
    }

    /**
     * Menu position 0 opens the gallery picker and position 1 opens the camera. Any other position
     * does nothing.
     */
    private void changeHeadimg() {
        final String menuItems[] = {"从相册选取", "拍照"};
        final ButtomMenuDialog dialog = new ButtomMenuDialog(getActivity(), menuItems, false);
        dialog.show();
        dialog.setOnItemClikListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                switch (position) {
                    case 0: {
                        //从相册选取
                        Logger.getLogger().d("开始执行拍照");
                        Intent denglu = new Intent();
                        denglu.setClass(getActivity(), SelectPictureActivity.class);
                        // Limits the picker to one image.
                        denglu.putExtra("intent_max_num", 1);
                        // The request is started on the host activity, so the result arrives there
                        // with request code 5, not in this fragment.
                        getActivity().startActivityForResult(denglu, 5);
                        break;
                    }
                    case 1:
                        // The camera needs a runtime permission. If it is missing, the shot waits
                        // for onRequestPermissionsResult with code 1; if it is granted, the camera
                        // opens at once.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
                        } else {
                            callCamera();
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * EXTRA_OUTPUT tells the camera to write the full image to the planned file, whose path
     * getOutputMediaFileUri also stores in cameraPath. The result returns to the host activity
     * with request code 51.
     */
    private void callCamera() {
        //通过设置拍照之后图片的存储位置
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = getOutputMediaFileUri();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        getActivity().startActivityForResult(openCameraIntent, 51);
    }

    public final static int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                } else {
                    // Permission Denied
                    ToastUtils.show(getActivity(), "拍照授权失败");
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Plans the photo file in the public Pictures directory, under the Night subfolder. If the
     * folder cannot be created, it returns null and leaves cameraPath unchanged.
     */
    protected Uri getOutputMediaFileUri() {
        Uri mImageUri = null;
        // get the Uri for the output file, to write to Environment.DIRECTORY_PICTURES directory
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Night");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return mImageUri;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        // The name comes from the current time, so a shot at 14:05:09 ends in _140509.jpg. Two
        // shots in the same second get the same name.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        // Stores the planned path before the camera runs, so it can be read after the camera
        // returns.
        cameraPath = mediaFile.getAbsolutePath();
        mImageUri = Uri.fromFile(mediaFile);

        return mImageUri;
    }

    /**
     * Static, so every instance shares it. It is null until the first camera request and then
     * holds the most recent planned path.
     */
    public static String cameraPath = null; // 拍照保存路径

    /**
     * Reads versionName from the package manager. Any exception, including a missing activity,
     * returns the fallback text.
     */
    public String getVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "找不到版本号";
        }
    }

    //去个人信息界面
    @OnClick(R.id.personinfo)
    private void onPersoninfoClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), StudentDetailActivity.class);
        startActivity(intent);
    }

    //去联系方式
    @OnClick(R.id.onContact)
    private void onContactClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), StuContactsActivity.class);
        startActivity(intent);
    }

    //个性签名
    @OnClick(R.id.onSign)
    private void onSignClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SignatureSettingActivity.class);
        startActivity(intent);
    }


    //修改密码
    @OnClick(R.id.passworld)
    private void onPasswordClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangePasswordActivity.class);
        intent.putExtra(Const.CHANGEPASSWORD_TYPE, 2);
        // Type 2 is passed to the password screen. The result goes to the host activity with
        // request code 200.
        getActivity().startActivityForResult(intent, 200);
    }

    //设置
    @OnClick(R.id.setting)
    private void onSettingClick(View v) {
        Intent nowIntent = new Intent(getActivity(), SystemSettingActivity.class);
        startActivity(nowIntent);
    }

    //清除消息
    @OnClick(R.id.clearmsg)
    private void onClearmsg(View v) {

        // The notification database is cleared only when the user confirms. Cancel just closes the
        // dialog.
        final KXDialog dialog = new KXDialog(getActivity());
        dialog.setMessage("确定清空通知消息吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppLoader.getInstance().clearDataBase();
                ToastUtils.show(getActivity(),"删除成功");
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

    //意见反馈
    @OnClick(R.id.feedback)
    private void onFeedbackClick(View v) {
        startActivity(new Intent(getActivity(), SuggestionsActivity.class));
    }


    //关于我们
    @OnClick(R.id.about)
    private void onAboutClick(View v) {
        getUpGradeApp();
    }


    @OnClick(R.id.logout)
    private void onLogoutClick(View v) {

        DialogLogout();

    }

    /**
     * The confirm steps run in this order: stop NoticeService, clear the shared preferences, clear
     * AppLoader's state, open LoginActivity, then finish the host so Back cannot return to this
     * screen.
     */
    public void DialogLogout() {
        final KXDialog dialog = new KXDialog(getActivity());
        dialog.setMessage("确定退出登录吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), NoticeService.class);
                getActivity().stopService(intent2);
                SPUtils.clear(getActivity());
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

    /**
     * Sends the app id, app type 1, the build version code and an empty channel to the upgrade
     * endpoint. A success response opens an external page through a VIEW intent instead of
     * downloading. Any other response shows an up-to-date message.
     */
    private void getUpGradeApp() {
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        param.addBizParam("app_id", UrlUtils.getAppID());
        param.addBizParam("app_type", "1");
        param.addBizParam("build_ver", Tools.getVersionCode(getActivity()));
        param.addBizParam("channel_code", "");

        String url = UrlUtils.getUrl("upgrade");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                if (Parser.isSuccess(responseInfo)) {
                    Intent intent= new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    ToastUtils.show(getActivity(), "当前已是最新版本");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(getActivity(), msg);
            }
        });
    }


    /**
     * Sends the same request as getUpGradeApp, but on success it parses the data into Upgrade and
     * shows the in-app upgrade dialog.
     */
    private void getUpGrade() {
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        param.addBizParam("app_id", UrlUtils.getAppID());
        param.addBizParam("app_type", "1");
        param.addBizParam("build_ver", Tools.getVersionCode(getActivity()));
        param.addBizParam("channel_code", "");

        String url = UrlUtils.getUrl("upgrade");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                if (Parser.isSuccess(responseInfo)) {
                    Upgrade upgrade = Parser.toDataEntity(responseInfo, Upgrade.class);
                    showUpgradeDialog(upgrade);
                } else {
                    ToastUtils.show(getActivity(), "当前已是最新版本");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(getActivity(), msg);
            }
        });
    }

    /**
     * upgrade_type picks the buttons. Type 0 offers update and ignore, type 1 offers only update,
     * and any other value offers a download-new-app button. Every update or download button starts
     * download with the server's URL and version name.
     */
    private void showUpgradeDialog(final Upgrade upgrade) {
        final String updateUrl = upgrade.getUrl();
        final String versionname = upgrade.getVer();
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity()).setTitle(R.string.upgrade_propmt)
                .setMessage(upgrade.getSummary());
        if (upgrade.getUpgrade_type() == 0) {
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    dialog.dismiss();
                    download(updateUrl, versionname);
                }
            });

            builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if (upgrade.getUpgrade_type() == 1) {
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    dialog.dismiss();
                    download(updateUrl, versionname);
                }
            });
        } else {
            builder.setPositiveButton(R.string.download_new_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    dialog.dismiss();
                    download(updateUrl, versionname);
                }
            });
        }
        CustomDialog dialog = builder.create();
        // Back presses and outside taps cannot close the dialog. For type 1 the update button is
        // therefore the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void download(String url, final String versionname) {
        HttpUtils httpUtils = new HttpUtils();
        // SoftwareService chooses the local file for this URL. The same path is used for both the
        // download and the install.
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
                // For example, current 512 of total 2048 gives 0.25 × 100 = 25. If total is 0, the
                // double division gives Infinity or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                int percent = (int) (((double) current / total) * 100);
                progressDialog.setProgress(percent);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Starts the install from the downloaded file, then closes the progress dialog.
                SoftwareService.instanll(new File(targetPath), getActivity());
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.show(getActivity(), "下载失败");
                progressDialog.dismiss();
            }

        });
    }

    /**
     * The busy dialog shown here stays open through the follow-up changeHeadimg request when the
     * upload succeeds.
     */
    private void uploadImage(File imageFile) {
        dialog.show();
        long timestamp = System.currentTimeMillis();
        String signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic";
        String uploadUrl = UrlUtils.getUploadUrl();

        RequestParams params = new RequestParams();
        params.addBodyParameter("u", UrlUtils.getUploadUserId());
        // The template's placeholders are filled in order: %1 the upload user id, %2 the upload
        // secret, %3 the timestamp. The MD5 of that string is sent as s, together with the same
        // user id as u and the same timestamp as t.
        params.addBodyParameter("s", MD5.encrypt(String.format(signSrc,
                UrlUtils.getUploadUserId(), UrlUtils.getUploadSecret(),
                String.valueOf(timestamp))));
        params.addBodyParameter("t", String.valueOf(timestamp));
        params.addBodyParameter("file", imageFile);

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, uploadUrl, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        // The raw response body is parsed directly with Gson instead of going
                        // through Parser.
                        UploadInfo upload = gson.fromJson(responseInfo.result, UploadInfo.class);
                        // State 1 means the file was accepted. The returned URL then goes to the
                        // profile update and the dialog stays open. Any other state closes the
                        // dialog and shows the server's message.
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
     * Saves the uploaded image URL to the user's profile. It posts the login id and the URL to the
     * changeheadimg endpoint and closes the busy dialog in both callbacks.
     */
    private void changeHeadimg(final String url) {
        HttpUtils httpUtils = new HttpUtils();
        ParamUtils param = new ParamUtils();
        param.addBizParam("login_id", AppLoader.getInstance().getmUserInfoStu().getLogin_id());
        param.addBizParam("head_img", url);

        httpUtils.send(HttpRequest.HttpMethod.POST, UrlUtils.getUrl("changeheadimg"), param.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                dialog.dismiss();
                RespEntity<String> result = Parser.toRespEntity(info, String.class);
                // Code 0 means success. The URL is then stored under stu_avatar in the
                // preferences, set on the cached UserInfoStu, written back to AppLoader and
                // displayed. Any other code only closes the dialog.
                if (result.getCode() == 0) {
                    SPUtils.put(getActivity(), "stu_avatar", url);
                    UserInfoStu info1 = AppLoader.getInstance().getmUserInfoStu();
                    info1.setAvatar(url);
                    AppLoader.getInstance().setmUserInfoStu(info1);
                    mBitmapUtils.display(head_image, info1.getAvatar());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(getActivity(), "头像修改失败");
            }
        });
    }
}
