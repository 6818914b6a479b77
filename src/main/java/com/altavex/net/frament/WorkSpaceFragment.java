/*
 * A fragment that shows a grid of workspace shortcuts, each opening a screen. The shortcut list is
 * stored as a JSON array in SPUtils under "workspace_manager"; it is built from the Const tables
 * the first time it is needed. onViewCreated runs init, which binds the header and creates the
 * adapter over the shared list field. onResume then refills that same list from storage and adds
 * an empty entry that opens the editor. Clicks are routed by each entry's id rather than its grid
 * position, so the stored order can change without breaking the routing.
 */
package com.altavex.net.frament;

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
import android.widget.ScrollView;
import android.widget.TextView;

import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.activity.ApprovalActivity;
import com.altavex.net.activity.CaptureActivity;
import com.altavex.net.activity.HomeActivity;
import com.altavex.net.activity.MyDocumentActivity;
import com.altavex.net.activity.NoticeActivity;
import com.altavex.net.activity.NoticeActivityHtml;
import com.altavex.net.activity.ReportActivity;
import com.altavex.net.activity.TaskActivity;
import com.altavex.net.activity.WorkSpaceActivity;
import com.altavex.net.activity.increase.FreeClassroomActivity;
import com.altavex.net.activity.increase.Map2dActivity;
import com.altavex.net.activity.increase.SecurityThematic;
import com.altavex.net.activity.increase.StudentAttendActivity;
import com.altavex.net.activity.increase.TeachersServiceActivity;
import com.altavex.net.adapter.SimpleGridAdapter;
import com.altavex.net.appointment.activity.AppointmentActivity;
import com.altavex.net.bean.WorkSpace;
import com.altavex.net.bean.increase.WorkspaceItem;
import com.altavex.net.util.Const;
import com.altavex.net.util.SPUtils;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.videoconferencing.activity.VideoConferencingActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalmevex.school.map.activity.SanWeiEnergyActivity;
import com.zalmevex.school.sign.activity.ShowSignActivity;
import com.zalmevex.school.thematic.map.activity.MonitorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkSpaceFragment extends BaseFragment {
    @ViewInject(R.id.gridview)
    private GridView mGridView;

    @ViewInject(R.id.tv_public_title)
    private TextView title;

    @ViewInject(R.id.iv_public_back)
    private ImageView back;

    @ViewInject(R.id.work_scroll)
    private ScrollView mScroll;

    @ViewInject(R.id.iv_public_view)
    private View line;
    @ViewInject(R.id.iv_operate)
    private ImageView mOperate;

    /**
     * This list is shared with mAdapter by reference, so it is changed in place and never
     * reassigned; a new list would leave the grid showing stale data.
     */
    private List<WorkSpace> list = new ArrayList<WorkSpace>();
    SimpleGridAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params in the root of fragment_workspace
        // are not applied against the container.
        View view = inflater.inflate(R.layout.fragment_workspace, null);
        // Fills the @ViewInject fields and binds the @OnClick handler; init dereferences these
        // fields, so this call must come first.
        ViewUtils.inject(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init creates mAdapter, and onResume uses it; the fragment lifecycle calls onViewCreated
        // before onResume, so the adapter exists by then.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so changes saved by WorkSpaceActivity appear on
        // return; this also drops the type-0 seed entry that init added.
        list.clear();
        list.addAll(getWorkSpaces());
        // Trailing empty entry opens the workspace editor
        list.add(new WorkSpace());
        // The adapter was built over this same list object, so a notify is enough and no new
        // adapter is needed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns only entries whose type is 1; the stored "res" value is ignored and the image is
     * looked up again through Const.images by id, so every stored id must be a valid index into
     * that array.
     */
    private List<WorkSpace> getWorkSpaces() {
        String object = (String) SPUtils.get(getActivity(), "workspace_manager", "");
        // If nothing is stored yet, the default list from initManagers is saved, so later calls
        // and the editor read the same JSON.
        if (TextUtils.isEmpty(object)) {
            object = initManagers();
            SPUtils.put(getActivity(), "workspace_manager", object);
        }
        List<WorkSpace> mapList = new ArrayList<WorkSpace>();
        if (!TextUtils.isEmpty(object)) {
            try {
                JSONArray array = new JSONArray(object);
                for (int i = 0; i < array.length(); i++) {
                    // For example, an element {"id":3,"type":1,...} becomes a tile that opens
                    // TaskActivity, while an element with type 0 is skipped.
                    if (array.getJSONObject(i).getInt("type") == 1) {
                        WorkSpace map = new WorkSpace();
                        map.setId(array.getJSONObject(i).getInt("id"));
                        map.setRes(Const.images[array.getJSONObject(i).getInt("id")]);
                        map.setTitile(array.getJSONObject(i).getString("title"));
                        map.setDescrepiton(array.getJSONObject(i).getString("descrepiton"));
                        map.setType(array.getJSONObject(i).getInt("type"));
                        mapList.add(map);
                    }
                }
            } catch (JSONException e) {
                // A malformed element stops the loop, and the entries parsed before it are still
                // returned; an unparsable array yields an empty list.
                e.printStackTrace();
            }
        }
        return mapList;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Makes the grid non-focusable each time the fragment is shown or hidden.
        mGridView.setFocusable(false);
    }

    /**
     * xUtils binds this handler to the header button, whose image init sets to qr_code.
     */
    @OnClick(R.id.iv_operate)
    private void onOperateclick(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CaptureActivity.class);
        startActivity(intent);
    }

    private void init() {
        // Reuses the shared title bar: the back arrow and divider are hidden, and the operate
        // button is shown.
        back.setVisibility(View.GONE);
        title.setText("工作台");
        mOperate.setVisibility(View.VISIBLE);
        mOperate.setImageResource(R.drawable.qr_code);
        line.setVisibility(View.GONE);

        // Seed entry with id 0 and type 0, built from index 0 of the Const tables; the grid shows
        // it only until the first onResume clears the list.
        WorkSpace workSpace = new WorkSpace();
        workSpace.setDescrepiton(Const.descriptions[0]);
        workSpace.setId(0);
        workSpace.setRes(Const.images[0]);
        workSpace.setTitile(Const.table_texts[0]);
        workSpace.setType(0);
        list.add(workSpace);

        mAdapter = new SimpleGridAdapter(list, getActivity());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The editor tile is recognised by being last and having an empty title; the seed
                // entry and every parsed entry have titles from Const.table_texts.
                if(position == list.size()-1 && TextUtils.isEmpty(list.get(position).getTitile()))
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),WorkSpaceActivity.class);

                    startActivity(intent);

                }else {

                    // Switching on getId keeps each tile bound to its screen wherever the tile
                    // sits in the grid; an id with no case here does nothing when clicked.
                    switch (list.get(position).getId()) {
                        case 0: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), NoticeActivityHtml.class);
                            // NoticeActivityHtml receives the page address from the url_1 string
                            // resource under the Const.URL_STR key.
                            intent.putExtra(Const.URL_STR,
                                    getResources().getString(R.string.url_1));
                            startActivity(intent);
                            break;
                        }
                        case 1: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), NoticeActivity.class);
                            startActivity(intent);
                            break;
                        }

                        case 2: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ApprovalActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 3: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), TaskActivity.class);
                            startActivity(intent);
                            break;
                        }

                        case 4: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ReportActivity.class);
                            startActivity(intent);
                            break;
                        }

                        case 5: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), AppointmentActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 6:
                            startActivity(new Intent(getActivity(), Map2dActivity.class));
                            break;
                        case 7: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ShowSignActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 8: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), TeachersServiceActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 9: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), StudentAttendActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 10: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), FreeClassroomActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 11: {
                            // Launch the library app if installed, otherwise open its download page
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.zalmevex.huanghuailibrary");
                            if (intent != null) {
                                startActivity(intent);
                            } else {
                                ToastUtils.show(getActivity(), "检测到尚未按照图书馆应用，请下载安装");
                                Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.zalmevex.huanghuailibrary");
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                // FLAG_ACTIVITY_NEW_TASK lets the viewer for the download page
                                // open as its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                            }
                            break;
                        }

                        case 12: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), SecurityThematic.class);
                            intent.putExtra("SecurityThematic_title", "安防专题图");
                            // getItem returns the first HomeActivity.itemList entry whose mid is
                            // 300, or null when there is none; whichever it is gets sent as the
                            // extra.
                            intent.putExtra("SecurityThematic_data", getItem(300));
                            startActivity(intent);
                            break;
                        }

                        case 13: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), SecurityThematic.class);
                            intent.putExtra("SecurityThematic_title", "设备专题图");
                            // Same screen as case 12, but with a different title and the item
                            // whose mid is 400.
                            intent.putExtra("SecurityThematic_data", getItem(400));
                            startActivity(intent);
                            break;
                        }
                        case 14: {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), SanWeiEnergyActivity.class);
                            // Fixed map identifiers and paths are passed as strings;
                            // SanWeiEnergyActivity reads them under these exact keys.
                            intent.putExtra("mapId", "1009");
                            intent.putExtra("MAP_MID", "304");
                            intent.putExtra("MAP_URL", "http://campus-map.example/");
                            intent.putExtra("MAP_2D_ID", "1000");
                            intent.putExtra("MAP_3D_ID", "1009");
                            intent.putExtra("MAP_PATH", "hhxy");
                            startActivity(intent);
                            break;
                        }
                        case 15: {
                            // Opens MonitorActivity with ID "100", an empty title, and isShowInfo
                            // set to false.
                            startActivity(new Intent(getActivity(), MonitorActivity.class).putExtra("ID", "100").putExtra("TITLE", "")
                                    .putExtra("isShowInfo", false));
                            break;
                        }
                        case 16:
                        {
                            Intent intent = new Intent();
                            intent.setClass( getActivity(), MyDocumentActivity.class );
                            startActivity( intent );
                            break;
                        }
                        case 17: {
                            Intent intent = new Intent();
                            intent.setClass( getActivity(), VideoConferencingActivity.class );
                            startActivity( intent );
                            break;
                        }
                    }

                }
            }
        });
    }

    /**
     * Scans HomeActivity.itemList in order and stops at the first match. Returns null if no item
     * has this mid or the list is empty.
     */
    private WorkspaceItem getItem(int mid) {
        WorkspaceItem result = null;
        for (WorkspaceItem item : HomeActivity.itemList) {
            if (item.getMid() == mid) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Builds the default stored list with one type-1 entry for each index of Const.table_texts, so
     * Const.images and Const.descriptions must be at least as long. For example, if
     * AppLoader.item2 is 0 and the other flags are non-zero, the result has every id except 13.
     */
    private String initManagers() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < Const.table_texts.length; i++) {
                // Entries 12-15 are only offered when enabled in AppLoader
                if (i == 12 && AppLoader.item1 == 0) {
                    continue;
                }
                if (i == 13 && AppLoader.item2 == 0) {
                    continue;
                }
                if (i == 14 && AppLoader.item3 == 0) {
                    continue;
                }
                if (i == 15 && AppLoader.item4 == 0) {
                    continue;
                }
                JSONObject manager = new JSONObject();
                manager.put("id", i);
                manager.put("res", Const.images[i]);
                manager.put("title", Const.table_texts[i]);
                manager.put("descrepiton", Const.descriptions[i]);
                // Every default entry gets type 1, which is the only type getWorkSpaces keeps.
                manager.put("type", 1);
                array.put(manager);
            }
            // Building the defaults also clears HomeActivity.isNeedInit.
            if (HomeActivity.isNeedInit) {
                HomeActivity.isNeedInit = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put throws partway through, the entries added before the failure are still returned
        // and then stored.
        return array.toString();
    }

    @Override
    public void initItems() {
        super.initItems();
    }
}
