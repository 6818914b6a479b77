/*
 * Collects a written feedback message plus up to ten chosen pictures and submits them to the
 * server as one suggestion. The picture grid is backed by mList, whose last entry is the "add"
 * marker while there is still room; tapping it opens SelectPictureActivity, and onActivityResult
 * appends the returned paths. On submit the marker is dropped and uploadImage sends the files one
 * at a time, each callback starting the next upload. SaveOpinions then posts the text, the user's
 * details and the collected attachments, and closes the screen on success.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.adapter.GridPhotoAdapter;
import com.altavex.net.bean.Attachment;
import com.altavex.net.bean.UploadInfo;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.http.MD5;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.http.UrlUtils;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.PictureUtil;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.widget.NoScroolGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_suggestions)
public class SuggestionsActivity extends Activity {

	@ViewInject(R.id.tv_public_title)
	private TextView title;//标题
	@ViewInject(R.id.tv_public_send)
	private TextView submit;//提交
	@ViewInject(R.id.suggests_content)
	private EditText content;//反馈内容
	@ViewInject(R.id.grid_picture)
	private NoScroolGridView mGridView;
	/**
	 * Adapter over mList, so calls to notifyDataSetChanged after mList changes redraw the grid.
	 */
	private GridPhotoAdapter mAdapter;
	/**
	 * Selected paths in pick order; while fewer than ten entries are held, the literal "add" sits
	 * last as the tile that opens the picker.
	 */
	private List<String> mList = new ArrayList<>();
	/**
	 * Progress dialog created in onCreate, shown for the whole upload-then-submit sequence and
	 * dismissed by whichever callback ends it.
	 */
	private Dialog dialog;
	/**
	 * Sent unchanged as the source_type business parameter of every suggestion.
	 */
	int source_type = 2;
	/**
	 * Trimmed text captured at submit time, so later edits in the box do not change what
	 * SaveOpinions sends.
	 */
	String content_str;
	/** 上传的文件地址 */
	private List<String> mFileList = new ArrayList<String>();
	/** 上传的图片 */
	private List<Attachment> imgUrls = new ArrayList<Attachment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
		dialog  = DialogUtil.getprocessDialog(this, "正在反馈...");
	}
	
	private void init(){
		title.setText("意见反馈");
		submit.setVisibility(View.VISIBLE);
		
		// Seeding the marker gives an empty grid a single tappable tile.
		mList.add("add");
		mAdapter = new GridPhotoAdapter(this, mList, true);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (("add").equals(mList.get(position))) {//添加图片
                	// Counts real entries already held by leaving out the marker; with [a, b,
                	// "add"] and mFileList empty this gives 2.
                	int size = mList.size() - 1 + mFileList.size();
                    if (size < 10) {
                        // Turns the count into remaining room, e.g. 2 held gives a picker limit of
                        // 8.
                        size = 10 - size;
                        Intent intent = new Intent();
                        intent.setClass(SuggestionsActivity.this, SelectPictureActivity.class);
                        intent.putExtra("intent_max_num", size);
                        // Request code 5 is matched in onActivityResult to merge the returned
                        // paths.
                        startActivityForResult(intent, 5);
                    } else {
                        ToastUtils.show(getApplicationContext(), "您选择的文件太多了");
                    }
                }
            }
        });
	}

	/**
	 * 返回按钮点击
	 */
	@OnClick(R.id.iv_public_back)
	private void onBackClick(View v){
		finish();
	}
	
	/**
	 * 提交按钮点击
	 */
	@OnClick(R.id.tv_public_send)
	private void onSubmitClick(View v){
		// Emptiness is tested on the trimmed text.
		if (!TextUtils.isEmpty(content.getText().toString().trim())) {
			// Trimmed text is stored in content_str, which SaveOpinions posts later.
			content_str = content.getText().toString().trim();
			// Disabling submit blocks a second sequence; every failure exit of the upload or save
			// path turns it back on.
			submit.setEnabled(false);
			// Removing the marker first makes every mList index a real path, so the index checks
			// in uploadImage treat mList.size() - 1 as the last upload.
			mList.remove("add");
			dialog.show();
			// Clearing keeps attachments from a failed earlier attempt from being sent twice.
			imgUrls.clear();
			if (mList.size() > 0){
				uploadImage(mList.get(0), 0);
			} else {
				SaveOpinions();
			}
		} else {
			ToastUtils.show(this, "请填写反馈内容");
		}
	}
	
	 /**
     * 上传文件
     *
     * @param imageFile
     */
    private void uploadImage(String imageFile, final int index) {
        long timestamp = System.currentTimeMillis();
        File file;
        String uploadUrl;
        String signSrc;
        // Entries past the first mList.size() - mFileList.size() positions are sent as raw files
        // to the file URL; earlier ones are picture paths converted by PictureUtil.bitmapToFile
        // and sent to the image URL. The two paths also use different ID values in the signed
        // string.
        if (index > mList.size() - mFileList.size() - 1) {
            signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_file";
            uploadUrl = UrlUtils.getUploadFileUrl();
            file = new File(imageFile);
        } else {
            signSrc = "UserID=%1$s&PSW=%2$s&Timestamp=%3$s&ID=oa_pic";
            file = PictureUtil.bitmapToFile(imageFile);
            uploadUrl = UrlUtils.getUploadUrl();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("u", UrlUtils.getUploadUserId());
        // The signature is the MD5 of the user id, secret and timestamp put into signSrc; the same
        // timestamp goes out as "t" so the server can rebuild it.
        params.addBodyParameter("s", MD5.encrypt(String.format(signSrc, UrlUtils.getUploadUserId(), UrlUtils.getUploadSecret(), String.valueOf(timestamp))));
        params.addBodyParameter("t", String.valueOf(timestamp));
        params.addBodyParameter("file", file);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, uploadUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                UploadInfo upload = gson.fromJson(responseInfo.result, UploadInfo.class);
                // Only state 1 yields an attachment; any other state is reported, and the upload
                // still counts as done so the chain goes on.
                if (upload.getState() == 1) {
                    Attachment attachment = new Attachment();
                    attachment.setAttach_name(upload.getName());
                    attachment.setAttach_suffix(upload.getExt());
                    attachment.setAttach_url(upload.getUrl());
                    imgUrls.add(attachment);
                    // After the last index the collected attachments are submitted, and the return
                    // stops the chain from looking for a next item.
                    if (index == mList.size() - 1) {
                    	SaveOpinions();
                        return;
                    }
                } else {
                    ToastUtils.show(SuggestionsActivity.this, "上传失败,index=" + index + Parser.getMsg(responseInfo.result));
                    if (index == mList.size() - 1) {
                    	SaveOpinions();
                    }
                }
                // Uploads run strictly one after another: each callback starts index + 1 until the
                // last index is reached.
                if (index < mList.size() - 1) {
                    uploadImage(mList.get(index + 1), index + 1);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure skips that file and moves on, but if the last upload fails
                // SaveOpinions is never called and the form is re-enabled instead.
                if (index < mList.size() - 1) {
                    uploadImage(mList.get(index + 1), index + 1);
                } else {
                	dialog.dismiss();
                    submit.setEnabled(true);
                }
            }
        });
    }
    
    /**
     * 提交意见
     */
    private void SaveOpinions(){
    	// Shown again because the no-picture path of onSubmitClick reaches here directly.
    	dialog.show();
    	int user_type = (int) SPUtils.get(this, "user_type", 0);
    String userid,user_name,user_phone;
    // User type 3 reads the student profile from AppLoader, any other type the staff profile; both
    // give id, name and mobile phone.
    if (user_type == 3) {
    	UserInfoStu info = AppLoader.getInstance().getmUserInfoStu();
    	userid = info.getUser_id();
    	user_name = info.getStudent_name();
    	user_phone = info.getMobile_phone();
    } else {
    	UserInfo info = AppLoader.getInstance().getmUserInfo();
        userid = info.getUser_id();
        user_name = info.getTrue_name();
        user_phone = info.getMobile_phone();
    }

        ParamUtils paramUtils = new ParamUtils();
        // Device description such as brand, model and Android release, separated by two spaces.
        String system_version_name = Build.BRAND + "  " + Build.MODEL + "  " 
        							+ Build.VERSION.RELEASE;
        paramUtils.addBizParam("user_id", userid);
        paramUtils.addBizParam("user_name", user_name);
        paramUtils.addBizParam("user_phone", user_phone);
        paramUtils.addBizParam("system_info", system_version_name);
        paramUtils.addBizParam("content", content_str);
        // Attachments gathered by the uploads are sent as one JSON array; it is empty when no
        // upload succeeded.
        paramUtils.addBizParam("attachment_list", new Gson().toJson(imgUrls));
        paramUtils.addBizParam("source_type", source_type);

        String url = UrlUtils.getUrl("uploadsuggestion");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, paramUtils.getRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	dialog.dismiss();
                // Only a response accepted by Parser closes the screen; otherwise the server
                // message is shown and submit is enabled for a retry.
                if (Parser.isSuccess(responseInfo)) {
                    ToastUtils.show(SuggestionsActivity.this, "反馈成功，感谢您的宝贵意见！");
                    finish();
                } else {
                    submit.setEnabled(true);
                    ToastUtils.show(SuggestionsActivity.this, Parser.getMsg(responseInfo.result));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	dialog.dismiss();
                submit.setEnabled(true);
                ToastUtils.show(SuggestionsActivity.this, msg);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                // The marker is taken out before appending so it stays the last entry.
                mList.remove("add");
                List<String> list = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                mList.addAll(list);
                // The marker returns only while fewer than ten entries are held, which hides the
                // add tile at the limit.
                if(mList.size() < 10){
                	mList.add("add");
                }
                mAdapter.notifyDataSetChanged();
            }  
        }
    }
}
