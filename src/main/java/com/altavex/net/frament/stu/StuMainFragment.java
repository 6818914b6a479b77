/*
 * Shows the student home screen: a header and a grid of eight shortcut tiles, each opening another
 * screen or app when tapped. onCreateView inflates the layout and binds the annotated view fields,
 * then onViewCreated calls init. init sets up the header, builds one WorkSpace per entry of the
 * titles and imgs arrays, and attaches the adapter and click listener. Each tile's id equals its
 * array index, and the click switch dispatches on that id.
 */
package com.altavex.net.frament.stu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.NoticeActivityHtml;
import com.altavex.net.activity.WorkSpaceActivity;
import com.altavex.net.activity.increase.FreeClassroomActivity;
import com.altavex.net.activity.increase.Map2dActivity;
import com.altavex.net.activity.increase.StuContactsActivity;
import com.altavex.net.activity.increase.StudentAttendActivity;
import com.altavex.net.activity.increase.StudentsServiceActivity;
import com.altavex.net.adapter.SimpleGridAdapter;
import com.altavex.net.bean.WorkSpace;
import com.altavex.net.frament.BaseFragment;
import com.altavex.net.util.Const;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalmevex.school.sign.activity.ShowSignActivity;

import java.util.ArrayList;
import java.util.List;

public class StuMainFragment extends BaseFragment {

    @ViewInject(R.id.iv_public_back)
    private ImageView back;

    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @ViewInject(R.id.iv_public_view)
    private View line;

    @ViewInject(R.id.iv_operate)
    private ImageView mOperate;

    @ViewInject(R.id.gridview)
    private GridView mGridView;

    @ViewInject(R.id.icon_workspace)
    private ImageView stu_banner;

    SimpleGridAdapter mAdapter;

    /**
     * Tile captions in display order; position i pairs with imgs[i] and becomes tile id i, so
     * reordering changes which screen each tile opens.
     */
    private String[] titles = new String[]{"学校要闻", "校园地图", "通讯录", "可视化签到", "学生综合服务", "学生蹭课", "空闲教室","可视化图书馆"};

    /**
     * Icons matching titles; it must hold at least as many entries as titles, since init indexes
     * it with the titles loop counter.
     */
    private int[] imgs = new int[]{R.drawable.workbench01, R.drawable.workbench07, R.drawable.stu_icon03, R.drawable.workbench08, R.drawable.workbench09, R.drawable.workbench10, R.drawable.workbench11, R.drawable.workbench12};

    /**
     * Data shared by the adapter and the click listener; the listener reads ids and titles from it
     * by grid position.
     */
    private List<WorkSpace> list = new ArrayList<WorkSpace>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_workspace, null);
        // Fills every @ViewInject field from the inflated view; init runs later and reads these
        // fields, so this binding must come first.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so the injected views exist by now.
        init();
    }

    private void init() {
        // 添加公共组件
        back.setVisibility(View.GONE);
        title.setText("首页");
        // INVISIBLE hides the operate icon but keeps its space in the header, unlike the GONE used
        // for the back arrow and divider.
        mOperate.setVisibility(View.INVISIBLE);
        stu_banner.setImageResource(R.drawable.stu_banner);
        mOperate.setImageResource(R.drawable.qr_code);
        line.setVisibility(View.GONE);
        // 数据填充
        list.clear();
        // The list was just cleared, so recreating the view rebuilds the eight tiles instead of
        // appending duplicates.
        for (int i = 0; i < titles.length; i++) {
            WorkSpace space = new WorkSpace();
            space.setDescrepiton("");
            // The id is the array index, so the third title gets id 2 and opens the contacts
            // screen in the switch below.
            space.setId(i);
            space.setRes(imgs[i]);
            space.setTitile(titles[i]);
            space.setType(0);
            list.add(space);
        }
        mAdapter = new SimpleGridAdapter(list, getActivity());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only a last tile with an empty title goes to the workspace screen; every other
                // tile falls through to the id switch.
                if(position == list.size() - 1 && TextUtils.isEmpty(list.get(position).getTitile())){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WorkSpaceActivity.class);
                    startActivity(intent);
                    return;
                }
                // Dispatches on the stored id rather than the grid position; an id with no case
                // does nothing.
                switch (list.get(position).getId()) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), NoticeActivityHtml.class);
                        // The page address comes from a string resource and is passed under the
                        // Const.URL_STR key.
                        intent.putExtra(Const.URL_STR, getResources().getString(R.string.url_1));
                        startActivity(intent);
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), Map2dActivity.class));
                        break;
                    case 2:
                        Intent intent2 = new Intent();
                        intent2.setClass(getActivity(), StuContactsActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), ShowSignActivity.class));
                        break;
                    case 4:
                        Intent intent4 = new Intent();
                        intent4.setClass(getActivity(), StudentsServiceActivity.class);
                        startActivity(intent4);
                        break;
                    case 5:
                        Intent intent5 = new Intent();
                        intent5.setClass(getActivity(), StudentAttendActivity.class);
                        startActivity(intent5);
                        break;
                    case 6:
                        Intent intent6 = new Intent();
                        intent6.setClass(getActivity(), FreeClassroomActivity.class);
                        startActivity(intent6);
                        break;
                    case 7:
                        // Returns null when no app with this package is installed or it has no
                        // launch activity, which selects the fallback branch.
                        Intent library_int = getActivity().getPackageManager().getLaunchIntentForPackage("com.zalmevex.huanghuailibrary");
                        if (library_int != null)
                            startActivity(library_int);
                        else {
                            ToastUtils.show(getActivity(), "检测到尚未按照图书馆应用，请下载安装");
                            // After the toast, a VIEW intent opens a download page for the missing
                            // app.
                            Uri localUri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.zalmevex.huanghuailibrary");
                            Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(localIntent);
                        }
                        break;
                }
            }
        });
    }

}
