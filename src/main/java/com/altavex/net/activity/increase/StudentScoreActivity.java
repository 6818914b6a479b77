/*
 * Lists the logged-in student's semesters and loads each semester's scores on demand into an
 * expandable list. init binds the adapter to the shared list and requests the semester list.
 * Tapping a semester whose scores are not loaded yet unfolds it and fires a second request for
 * that semester; tapping a loaded one only toggles whether it is folded. Both requests show the
 * same progress dialog and dismiss it in their success and failure callbacks. The tapped
 * semester's year and term reach the score request through the year and term fields.
 */
package com.altavex.net.activity.increase;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.adapter.increase.StudentSemesterAdapter;
import com.altavex.net.bean.UserInfoStu;
import com.altavex.net.bean.increase.Score;
import com.altavex.net.bean.increase.Semester;
import com.altavex.net.bean.increase.StudentScoreData;
import com.altavex.net.bean.increase.StudentSemesterData;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩查询
 */
@ContentView(R.layout.activity_student_score)
public class StudentScoreActivity extends BaseActivity {

    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @ViewInject(R.id.listview)
    private ListView listview;

    /**
     * Login id of the current user, sent as the studentno query parameter of both requests.
     */
    private String studentno = "";
    /**
     * Year and term of the semester last tapped; the click listener sets them just before
     * getScoreData reads them to build its URL.
     */
    private int year;
    private int term;
    Dialog dialog;
    /**
     * Backing list of the adapter; it is changed in place and followed by notifyDataSetChanged so
     * the ListView redraws.
     */
    List<Semester> list = new ArrayList<Semester>();
    StudentSemesterAdapter adapter;
    StudentSemesterData data;
    StudentScoreData scoreData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        title.setText("成绩查询");
        dialog = DialogUtil.getprocessDialog(this, "请稍后...");
        UserInfoStu stu = AppLoader.getInstance().getmUserInfoStu();
        studentno = stu.getLogin_id();
        adapter = new StudentSemesterAdapter(list, this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 尚未获取到成绩数据时请求，否则切换展开状态
                if (list.get(position).getScore_list() == null || list.get(position).getScore_list().size() == 0) {
                    // Marked unfolded before the request so the scores appear expanded once they
                    // arrive.
                    list.get(position).setIs_fold(false);
                    year = Integer.parseInt(list.get(position).getQdxn());
                    term = Integer.parseInt(list.get(position).getQdxq());
                    getScoreData(position);
                } else {
                    // Scores already present: flip the fold state without any network call.
                    list.get(position).setIs_fold(!list.get(position).isIs_fold());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        getSemesterData();
    }

    @OnClick(R.id.back)
    private void onBackClick(View view) {
        finish();
    }

    // 获取学年信息
    private void getSemesterData() {
        dialog.show();
        String url = "http://mob.school.example/achivementInterfasce_semesterList?studentno=" + studentno;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                if (Parser.isSuccessfull(responseInfo)) {
                    data = new Gson().fromJson(responseInfo.result, StudentSemesterData.class);
                    if (data != null) {
                        List<Semester> temp = data.getParam();
                        // Copies the semesters in reverse of the server order, so with temp [A, B,
                        // C] the list receives C, B, A. Items are appended, so a second call would
                        // add duplicates; init calls this once.
                        for (int i = 0; i < temp.size(); i++) {
                            list.add(temp.get(temp.size() - 1 - i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Responses that Parser does not accept show a no-data toast and leave the
                    // list unchanged.
                    ToastUtils.show(StudentScoreActivity.this, "没有数据");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                // The failure toast shows the message text supplied by the HTTP callback.
                ToastUtils.show(StudentScoreActivity.this, msg);
            }
        });
    }

    // 查询成绩数据
    private void getScoreData(final int position) {
        dialog.show();
        // Built from the year and term fields, not from the semester at position, so the caller
        // must set them first.
        String url = "http://mob.school.example/achivementInterfasce_achievementQuyery?studentno=" + studentno + "&qdxn=" + year + "&qdxq=" + term;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                if (Parser.isSuccessfull(responseInfo)) {
                    scoreData = new Gson().fromJson(responseInfo.result, StudentScoreData.class);
                    if (scoreData != null) {
                        // Scores are copied into a new list and attached to the semester at the
                        // position captured when the tap happened; the adapter then draws them
                        // under that semester.
                        List<Score> score_list = new ArrayList<Score>();
                        score_list.addAll(scoreData.getParam());
                        list.get(position).setScore_list(score_list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.show(StudentScoreActivity.this, "没有数据");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(StudentScoreActivity.this, msg);
            }
        });
    }
}
