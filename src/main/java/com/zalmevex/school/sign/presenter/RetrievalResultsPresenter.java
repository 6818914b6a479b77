/*
 * Presents a student roster for a sign-in template: ShowAll loads all members of the given
 * classes, ShowQuery loads members filtered by name, and UploadStatus posts edited statuses back.
 * Each method builds a request on HttpUtils' base URL and parses the JSON reply with fastjson.
 * Only a reply whose status is "00" reaches the RetrievalResults view, and error callbacks show a
 * short toast. UploadStatus also opens a progress dialog that both of its callbacks dismiss.
 */
package com.zalmevex.school.sign.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.sign.bean.StudentData;
import com.zalmevex.school.sign.viewInterface.RetrievalResults;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class RetrievalResultsPresenter extends Presenter<RetrievalResults> {

    /**
     * Presenter 层的构造函数
     * @param mView
     */
    public RetrievalResultsPresenter(RetrievalResults mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent){

    }

    /**
     * Sends the class codes with an empty name, so the request carries no name filter. A reply
     * whose status isn't "00" is dropped without any message.
     */
    public void ShowAll(String templateid ,String classcode) {

        String url = HttpUtils.getBaseUrl()+"sign/v1.1/port_loadCourseMember";

        RequestBody requestBody = new FormBody.Builder()
                .add("templateid",templateid)
                .add("classcodes",classcode)
                .add("name","")
                .build();

        HttpUtils.getInstance().post(url, requestBody, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {

                ToastUtil.showShort(getView().getContext(),"数据错误");

            }

            @Override
            public void onSuccess(Call call, String s) {

                StudentData studentData = JSON.parseObject(s,StudentData.class);

                if (studentData.getStatus().equals("00")) {

                    getView().ShowAll(studentData.getData());

                }

            }
        });


    }

    public void ShowQuery(String templateid , String classcode , String name){

        // The character class covers the CJK unified ideograph block, and find() accepts a match
        // anywhere, so "a张" qualifies. The digit test needs the whole name to be digits: "2019"
        // passes and "20a" fails. Any other input sends no request and leaves the view unchanged.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); //汉
        Matcher m = p.matcher(name);

        if (m.find()  ||  name.matches("[0-9]+")) {
            // Unlike ShowAll, this uses a GET with the values concatenated straight into the query
            // string.
            String url = HttpUtils.getBaseUrl()+"sign/v1.1/port_loadCourseMember?templateid="+templateid+"&classcodes="+classcode+"&name="+name;

            HttpUtils.getInstance().get(url, new HttpCallBack() {
                @Override
                public void onError(Call call, IOException e) {

                    ToastUtil.showShort(getView().getContext(),"请求错误");

                }

                @Override
                public void onSuccess(Call call, String s) {


                    StudentData studentData = JSON.parseObject(s,StudentData.class);

                    if (studentData.getStatus().equals("00")) {

                        getView().Query(studentData.getData());

                    }


                }
            });
        }
    }

    /**
     * Joins the map's student numbers and statuses into two comma-separated strings built in the
     * same loop, so position i in one matches position i in the other. For example, two entries
     * give "S1,S2" and "1,0". An empty map returns before any dialog or request.
     */
    public void UploadStatus (HashMap<String ,StudentData.StudentInfor> hashMap , String templateid){

        StringBuffer sb=new StringBuffer();
        StringBuffer statuses=new StringBuffer();

        boolean flag = true;
        if (hashMap.size()>0) {

            CustomProgressDialog.createDialog(getView().getActivity(),"提交中");

        for (String key : hashMap.keySet()) {

            // flag is true only for the first key, which is appended without a leading comma.
            if (flag) {
                flag = false;
                sb.append(hashMap.get(key).getStudentno());
                statuses.append(hashMap.get(key).getStatus());
            }else {
                sb.append("," + hashMap.get(key).getStudentno());
                statuses.append("," + hashMap.get(key).getStatus());
            }
        }
        } else {
            return;
        }

        String url = HttpUtils.getBaseUrl()+"sign/v1.1/port_saveCourseMember";

        RequestBody requestBody = new FormBody.Builder()
                .add("templateid",templateid)
                .add("studentsnos",sb.toString())
                .add("isStastic",statuses.toString())
                .build();

        HttpUtils.getInstance().post(url, requestBody, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {

                CustomProgressDialog.disMissDialog();
                ToastUtil.showShort(getView().getContext(),"失败了");

            }

            @Override
            public void onSuccess(Call call, String s) {

                CustomProgressDialog.disMissDialog();
                JSONObject jsonObject = JSON.parseObject(s);

                // The dialog is already dismissed at this point, and only status "00" calls the
                // view's Updateuccess before the success toast.
                if (jsonObject.get("status").equals("00")){

                    getView().Updateuccess();
                    ToastUtil.showShort(getView().getContext(),"上传成功");
                }else {

                    ToastUtil.showShort(getView().getContext(),"上传失败");

                }

            }
        });

    }
}
