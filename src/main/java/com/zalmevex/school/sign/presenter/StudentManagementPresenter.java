/*
 * Loads the current user's course list for the StudentManagement view, taking the user code from
 * UserUtils. A single request asks for page 1 with a page size of 1000, so courses beyond that
 * count are not fetched. A progress dialog opened before the request is dismissed in both
 * callbacks.
 */
package com.zalmevex.school.sign.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.mvp.presenter.Presenter;
import com.zalmevex.school.sign.bean.DepartmentBeen;
import com.zalmevex.school.sign.utils.UserUtils;
import com.zalmevex.school.sign.viewInterface.StudentManagement;

import java.io.IOException;

import okhttp3.Call;

public class StudentManagementPresenter extends Presenter<StudentManagement> {

    /**
     * Presenter 层的构造函数
     *
     * @param mView
     */
    public StudentManagementPresenter(StudentManagement mView) {
        super(mView);
    }

    @Override
    public void init(Intent intent){

    }


    public void getDepartment(){


        String url = HttpUtils.getBaseUrl()+"sign/v1.1/port_loadCourses?usercode="+ UserUtils.getUserCode(getView().getContext())+"&pageSize=1000&page=1";
        CustomProgressDialog.createDialog(getView().getActivity(),"加载中");

        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onError(Call call, IOException e) {

                CustomProgressDialog.disMissDialog();

            }

            @Override
            public void onSuccess(Call call, String s) {

                CustomProgressDialog.disMissDialog();
                DepartmentBeen departmentBeen;
                // A body fastjson can't parse ends the callback quietly. The view gets data only
                // when the bean exists and its status is "00", with the constant first so a null
                // status gives false.
                try {
                    departmentBeen = JSON.parseObject(s,DepartmentBeen.class);
                } catch (JSONException ex) {
                    return;
                }

                if (departmentBeen != null && "00".equals(departmentBeen.getStatus())){

                        getView().setData(departmentBeen.getData());

                }

            }
        });

    }
}
