/*
 * Shows departments and their majors in an expandable list, with every group opened once data
 * arrives. initData creates the presenter and asks it for departments. The presenter answers
 * through setData, which builds the adapter only for a non-empty list and then expands all groups.
 */
package com.zalmevex.school.sign.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.adapter.StudentManagementAdapter;
import com.zalmevex.school.sign.bean.Major;
import com.zalmevex.school.sign.presenter.StudentManagementPresenter;
import com.zalmevex.school.sign.viewInterface.StudentManagement;

import java.util.ArrayList;
import java.util.List;

public class StudentManagementActivity extends BaseActivity implements StudentManagement {

    private List<Major> data = new ArrayList<>();
    private StudentManagementPresenter presenter;
    private StudentManagementAdapter adapter;
    private ExpandableListView expandableListView;

    @Override
    public int getLayout() {
        return R.layout.activity_student_management;
    }

    @Override
    public void initView(View view) {
        setTitle("学生管理");

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
    }

    // expands every group of the list
    private void zhangshi() {
        // The count is read once, right after setAdapter and before any group is expanded, so it
        // equals the number of groups.
        int count = expandableListView.getCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public Presenter initData() {
        presenter = new StudentManagementPresenter(this);
        presenter.getDepartment();
        return null;
    }

    @Override
    public void setData(List<Major> data) {
        // An empty result leaves the current adapter, if any, on screen.
        if (data.size() > 0) {
            adapter = new StudentManagementAdapter(this, data);
            expandableListView.setAdapter(adapter);
            zhangshi();
        }
    }
}
