/*
 * Builds a form for creating a sign-in: a meeting when the "isMeet" extra is true, otherwise a
 * course. It can also edit an existing meeting when a "templateid" extra is present. initView
 * binds nine label/input pairs by index, builds the attendee grid and seeds the week, weekday and
 * period option lists. getUpdataMeet then loads any meeting being edited, and setOnClick wires the
 * pickers, popups, dialogs, child screens and the submit button. Selections live in shared maps
 * that getWeek turns into "、"-joined text, and the isSubmit flag, kept by text watchers and
 * activity results, gates submission. Submit packs the inputs into a string map and sends it
 * through one of five RetrofitService calls, chosen by isMeet, isUpdata and meetType.
 */
package com.zalmevex.school.sign.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.github.lorsavan.base.BaseActivity;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.libs.IconView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.BaseStateBean;
import com.zalmevex.school.sign.bean.ChoseClassListBean;
import com.zalmevex.school.sign.bean.ContactListBean;
import com.zalmevex.school.sign.bean.UpdataMeetBean;
import com.zalmevex.school.sign.bean.UserInfoBean;
import com.zalmevex.school.sign.bean.iBecanListBean;
import com.zalmevex.school.sign.utils.RetrofitService;
import com.zalmevex.school.sign.utils.ToastUtil;
import com.zalmevex.school.sign.utils.Utils;
import com.zalmevex.school.sign.view.ChoseRePersonDialog;
import com.zalmevex.school.sign.view.MorePopWindow;
import com.zalmevex.school.sign.view.SignAdressDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import retrofit2.Response;

/**
 * 创建签到
 */
public class SignSetingActivity extends BaseActivity {

    /**
     * Duration slider. It starts at 5, is snapped to 0, 5 or 10 when released, and its progress is
     * sent as "extra" through getProgerss.
     */
    private SeekBar timeLine;
    private Context context;
    /**
     * Row containers that are shown or hidden depending on meeting or course mode and on the
     * meeting type.
     */
    private RelativeLayout headLayout, weekLayout, weeksLayout, joinLayout, meetLayout, classLayout, cxLayout;
    /**
     * Selection popups for weeks, weekdays and course periods. Each is built on its first click
     * and reused after that.
     */
    private MorePopWindow popWindow, sundayWindow, courseWindow;
    /**
     * Time picker. It uses full date and time for a single meeting and hours-minutes for a regular
     * meeting, and is replaced when the type changes, so its listeners must be attached again each
     * time.
     */
    private TimePickerView pvTime;
    private GridView weekGrid, sundayGrid, courseGrid, gridView;
    /**
     * Built only when the matching popup is first opened, so they are null until then.
     */
    private QuickAdapter<iBecanListBean> gridAdapter, sundayAdapter, courseAdapter;
    /**
     * Adapter for the attendee grid. Its list always ends with an empty ContactListBean, which is
     * drawn as the add button rather than as a person.
     */
    private QuickAdapter<ContactListBean> addContactAdapter;
    /**
     * Option lists: week names "1" to "20", the seven weekday characters and the ten periods. The
     * week names are later parsed as integers, so they must stay numeric.
     */
    private List<iBecanListBean> listData = new ArrayList<>(),
            sundayList = new ArrayList<>(),courseList = new ArrayList<>();
    private List<ContactListBean> addContactList = new ArrayList<>();
    /**
     * Current selections for weeks, weekdays and periods, each keyed and valued by the option
     * name. Insertion order is kept, so getWeek writes the items in the order they were picked.
     */
    private Map<String, String> selectData = new LinkedHashMap<>(),
            sundayMap = new LinkedHashMap<>(), courseMap = new LinkedHashMap<>();
    private CheckBox oneWeek, doubleWeek, allWeek;
    private String[] sundayData = {"日", "一", "二", "三", "四", "五", "六"},
            courseData = {"第一节", "第二节", "第三节", "第四节", "第五节", "第六节", "第七节", "第八节", "第九节", "第十节"};
    /**
     * Parallel arrays read by initView. The index is the field's identity everywhere: 0 theme or
     * course name, 1 owner, 2 weeks, 3 weekdays, 4 time, 5 address, 6 classes, 7 persons from
     * ChoseRePersonDialog, 8 meeting type.
     */
    private int[] textId = {R.id.textView1, R.id.headText, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5,
            R.id.textView41, R.id.textView42, R.id.textView}, editId = {R.id.editText1, R.id.headEdit, R.id.editText2,
            R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText41, R.id.editText42, R.id.editText};
    /**
     * Labels applied only in meeting mode, one per index of textId. Entries 6 and 7 are blank.
     */
    private String[] textStr = {"会议主题:", "　负责人:", "循环周数:", "循环星期:", "会议时间:", "会议地址:", "", "", "会议类型"};
    private IconView clear;
    /**
     * Sized from textId so that the view arrays line up with the id arrays.
     */
    private TextView[] textViews = new TextView[textId.length];
    private EditText[] editViews = new EditText[editId.length];
    /**
     * Room chosen in the address dialog. Only its code is submitted, as "roomcode".
     */
    private ChoseClassListBean becanBean = new ChoseClassListBean();
    /**
     * Selected attendees keyed by code. It is passed to ContactsListActivity and replaced by the
     * map that screen returns.
     */
    private Map<String, ContactListBean> checkedChildren = new HashMap<String, ContactListBean>();
    /**
     * Classes chosen in ChoseClassActivity. This map and marjorMap are sent to that screen and
     * returned from it.
     */
    private Map<String, ChoseClassListBean> signClassMap = new HashMap<String, ChoseClassListBean>();
    /**
     * Code and name strings built by appending each item plus "、", for example "c1、c2、". They are
     * submitted with that trailing separator.
     */
    private String classCode = "", replayCode = "", replayName = "";
    /**
     * isClear arms a one-time required-field check on the next non-empty text change. isSubmit
     * decides whether the submit click goes through and which button background is shown.
     */
    private boolean isClear = true, isSubmit = false;
    private Button signBtn;
    private ChoseRePersonDialog rePersonDialog;
    private UserInfoBean userInfoBean;
    /**
     * isMeet comes from the "isMeet" extra; isUpdata is true only when a "templateid" extra is
     * present.
     */
    private boolean isMeet, isUpdata;
    /**
     * Holds either the single-meeting value "单次会议" or the regular-meeting value "例会". It decides
     * the picker type, which week rows are shown, the required fields and the submit endpoint.
     */
    private String meetType = "单次会议", templateid;
    public Map<String, Integer> marjorMap = new HashMap<String, Integer>();
    /**
     * Inputs that already have a TextWatcher. Click handlers call setOnInputFinish on every click,
     * and this set keeps the watcher from being added more than once.
     */
    private Set<EditText> watchedInputs = new HashSet<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView must create the views, adapter and picker before
        // getUpdataMeet fills them and before setOnClick attaches listeners. Any exception is only
        // printed, which can leave the screen partly set up.
        try {
            setContentLayout(R.layout.activity_sign_seting, R.color.hui_cd);
            context = this;
            initView();
            getUpdataMeet();
            setOnClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取修改数据
     */
    private void getUpdataMeet(){
        // Edit mode is decided only by whether the caller passed a template id.
        isUpdata = getIntent().getStringExtra("templateid") != null;
        if(isUpdata){
           // When editing, the caller supplies the type. For a regular meeting the picker becomes
           // hours-minutes and the week rows are shown; this runs after initView has hidden those
           // rows, so it takes precedence.
           meetType = getIntent().getStringExtra("meetType");
            if (meetType.equals("例会")) {
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                weeksLayout.setVisibility(View.VISIBLE);
                weekLayout.setVisibility(View.VISIBLE);
                setPickerOnClick();
            }
            // meetLayout is hidden while editing.
            meetLayout.setVisibility(View.GONE);
            // The loading dialog is dismissed in both the error and the success callback.
            CustomProgressDialog.createDialog(this,"加载中");
            templateid = getIntent().getStringExtra("templateid");
            String url= HttpUtils.getBaseUrl()+"sign/v1.1/port_getMeetingInfo?templateid="+templateid;
            HttpUtils.getInstance().get(url, new HttpCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                      CustomProgressDialog.disMissDialog();
                    ToastUtil.showShortError(context,"未知错误");
                }

                @Override
                public void onSuccess(Call call, String body) {
                      CustomProgressDialog.disMissDialog();
                     // Status "00" means success; any other status shows the server's error
                     // message.
                     UpdataMeetBean updataBean = JSON.parseObject(body,UpdataMeetBean.class);
                      if(updataBean!=null){
                          if(updataBean.getStatus().equals("00")){
                              addContactList.clear();
                              editViews[0].setText(updataBean.getTheme());
                              // Replaces the list with the server's members. The empty bean
                              // appended below brings back the add button, and checkedChildren is
                              // filled so later contact picking starts from these members.
                              addContactList=updataBean.getMembers();
                              for (ContactListBean bean:addContactList){
                                  checkedChildren.put(bean.getCode(), bean);
                              }
                              addContactList.add(new ContactListBean());
                              addContactAdapter.replaceAll(addContactList);
                              editViews[4].setText(updataBean.getMeetingTime());
                              // Only the room code is stored in becanBean; the room name goes into
                              // the address field for display.
                              becanBean.setCode(updataBean.getRoomcode());
                              editViews[5].setText(updataBean.getRoomname());
                              if(updataBean.getExtra()!=null&&!updataBean.getExtra().equals("")){
                              // extra holds the slider progress saved by an earlier submit. It is
                              // applied only when it is present and non-empty.
                              timeLine.setProgress(Integer.parseInt(updataBean.getExtra()));
                              }
                              if (meetType.equals("例会")) {
                                  editViews[2].setText(updataBean.getWeeks());
                                  editViews[3].setText(updataBean.getWeek());
                                  // Reverses the format written by getWeek so the popups can show
                                  // the saved selection. "第3周、第5周" splits into "第3周" and "第5周",
                                  // and subOneOrEnd turns them into keys "3" and "5"; "周一" becomes
                                  // "一" through subEnd.
                                  int weeksCount = updataBean.getWeeks().split("、").length;
                                  int weekCount = updataBean.getWeek().split("、").length;
                                  // Malformed parts (too short to trim) throw inside substring.
                                  // That is only logged, which can leave the maps partly filled.
                                  try {
                                      for (int i = 0; i < weeksCount; i++) {
                                          selectData.put(subOneOrEnd(updataBean.getWeeks().split("、")[i]), subOneOrEnd(updataBean.getWeeks().split("、")[i]));
                                      }
                                      for (int i = 0; i < weekCount; i++) {
                                          sundayMap.put(subEnd(updataBean.getWeek().split("、")[i]), subEnd(updataBean.getWeek().split("、")[i]));
                                      }
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                              }
                          }else{
                              ToastUtil.showShortError(context,updataBean.getErrMsg());
                          }
                      }
                }
            });
        }
    }
    /**
     * Drops the first and last character, so "第12周" gives "12". A string shorter than two
     * characters makes substring throw.
     */
    private String subOneOrEnd(String content) {

        return content.substring(1, content.length() - 1);

    }

    /**
     * Drops the first character, so "周日" gives "日". An empty string makes substring throw.
     */
    private String subEnd(String content) {

        return content.substring(1, content.length());

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                try {
                    addContactList.clear();
                    // The returned map replaces checkedChildren outright. The grid is rebuilt from
                    // it, with the add-button bean placed last.
                    checkedChildren = (Map<String, ContactListBean>) bundle.getSerializable("selectMap");
                    for (String key : checkedChildren.keySet()) {
                        addContactList.add(checkedChildren.get(key));
                    }
                    addContactList.add(new ContactListBean());
                    addContactAdapter.replaceAll(addContactList);
                    // Submit is enabled only if theme, owner, time and address are all filled. If
                    // any is empty the method returns early and isSubmit keeps its old value.
                    for (int i = 0; i < editViews.length; i++) {
                        if ((i == 0 || i == 1 || i == 4 || i == 5) && editViews[i].getText().toString().equals(""))
                            return;
                    }
                    isSubmit = true;
                    signBtn.setBackgroundResource(R.drawable.radius_btn_click);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == 2) {
            Bundle bundle = data.getExtras();
            signClassMap = (Map<String, ChoseClassListBean>)bundle.getSerializable("map");
            marjorMap = (Map<String, Integer>)bundle.getSerializable("marjorMap");
            // Both strings are rebuilt from scratch in map iteration order. For example, classes A
            // (code c1) and B (code c2) give names "A、B、" and classCode "c1、c2、".
            String names = "";classCode = "";
            for(Map.Entry<String, ChoseClassListBean> entry:signClassMap.entrySet()){
                names+=entry.getValue().getName()+"、";
                classCode+=entry.getValue().getCode()+"、";
            }
            editViews[6].setText(names);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Stored user whose username fills the owner field and whose usercode is sent as the
        // promoter or teacher code.
        userInfoBean = Utils.getInstance().getUserInfo(context);
        // The default picker shows the full date and time; getUpdataMeet or a change of meeting
        // type can replace it with an hours-minutes picker.
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        // Fills the view arrays by index, so the order of textId and editId defines which index
        // means which field.
        for (int i = 0; i < textId.length; i++) {
            textViews[i] = (TextView) findViewById(textId[i]);
            editViews[i] = (EditText) findViewById(editId[i]);
        }
        meetLayout = (RelativeLayout) findViewById(R.id.meetLayout);
        headLayout = (RelativeLayout) findViewById(R.id.headLayout);
        weeksLayout = (RelativeLayout) findViewById(R.id.weeksLayout);
        weekLayout = (RelativeLayout) findViewById(R.id.weekLayout);
        joinLayout = (RelativeLayout) findViewById(R.id.joinLayout);
        classLayout = (RelativeLayout) findViewById(R.id.classLayout);
        cxLayout = (RelativeLayout) findViewById(R.id.cxLayout);
        signBtn = (Button) findViewById(R.id.signBtn);
        gridView = (GridView) findViewById(R.id.gridView);
        clear = (IconView) findViewById(R.id.clear);
            /*初始化参会人员列表*/
        addContactList.add(new ContactListBean());  //最后一项为添加按钮
        // Each row shows the contact's name. Only the last position shows the add image; every
        // other position shows a removable layout whose tap removes the row from the grid and the
        // code from checkedChildren.
        addContactAdapter = new QuickAdapter<ContactListBean>(context, R.layout.add_contact_grid_item, addContactList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final ContactListBean item) {
                helper.setText(R.id.textName, item.getName());
                // The position is compared with the adapter count, so the add image follows
                // whichever item is currently last.
                if (addContactAdapter.getCount() == helper.getPosition() + 1) {
                    helper.setVisible(R.id.addImg, true);
                    helper.setVisible(R.id.linearLayout, false);
                } else {
                    helper.setVisible(R.id.addImg, false);
                    helper.setVisible(R.id.linearLayout, true);
                }
                helper.setOnClickListener(R.id.linearLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addContactAdapter.remove(helper.getPosition());
                        checkedChildren.remove(item.getCode());
                        // A count of 1 means only the add-button bean is left, so there are no
                        // attendees and submit is turned off.
                        if (addContactAdapter.getCount() == 1) {
                            isSubmit = false;
                            signBtn.setBackgroundResource(R.color.grey5);
                        }
                    }
                });
            }
        };
        gridView.setAdapter(addContactAdapter);
        isMeet = getIntent().getBooleanExtra("isMeet", false);
        if (isMeet) {  //会议层面
            // In meeting mode the title and button text depend on whether a template is being
            // edited.
            if(getIntent().getStringExtra("templateid")!=null){
                setTitle("会议修改");
                signBtn.setText("确认修改");
            } else {
                setTitle("发起会议签到");
            }
            meetLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < textId.length; i++) {
                textViews[i].setText(textStr[i]);
            }
            // The owner field is prefilled with the current user and its drawables are removed.
            editViews[1].setText(userInfoBean.getUsername());
            editViews[1].setCompoundDrawables(null, null, null, null);
            editViews[0].setHint("请输入会议主题");
            editViews[4].setHint("请选择会议时间");
            editViews[5].setHint("请选择会议地址");
            joinLayout.setVisibility(View.VISIBLE);
            meetLayout.setVisibility(View.VISIBLE);
            // The week rows start hidden, as the single-meeting default needs; a regular meeting
            // shows them again.
            weekLayout.setVisibility(View.GONE);
            weeksLayout.setVisibility(View.GONE);
            classLayout.setVisibility(View.GONE);
            cxLayout.setVisibility(View.GONE);
        } else {  //课程层面
            // Course mode keeps the layout's own labels and hides the owner row.
            setTitle("发起课程签到");
            editViews[0].setHint("请输入课程名称");
            headLayout.setVisibility(View.GONE);
        }
        timeLine = (SeekBar) findViewById(R.id.timeLine);
        timeLine.setProgress(5);
        // Creates the week options "1" to "20". The parity logic in setPopClick parses these names
        // as integers.
        for (int i = 0; i < 20; i++) {
            iBecanListBean listBean = new iBecanListBean();
            listBean.setName((i + 1) + "");
            listData.add(listBean);
        }
        for (int i = 0; i < sundayData.length; i++) {
            iBecanListBean listBean = new iBecanListBean();
            listBean.setName(sundayData[i]);
            sundayList.add(listBean);
        }
        for (int i = 0; i < courseData.length; i++) {
            iBecanListBean listBean = new iBecanListBean();
            listBean.setName(courseData[i]);
            courseList.add(listBean);
        }
    }

    /**
     * 返回时间拖动条的时间
     * @param cases  拖动条进度，为0时返回1
     */
    private String getProgerss(int cases) {
        // The argument is the current progress, so 0 is sent as "1" and 5 or 10 are sent
        // unchanged.
        return cases == 0 ? "1" : timeLine.getProgress() + "";
    }

    /**
     * 清除数据
     */
    private void clearData() {
        // Resets the option maps and attendees and puts back the add-button bean. Input texts,
        // class codes and person codes are left untouched.
        selectData.clear();
        sundayMap.clear();
        courseMap.clear();
        addContactList.clear();
        checkedChildren.clear();
        addContactList.add(new ContactListBean());
        addContactAdapter.replaceAll(addContactList);
    }

    /**
     * 设置点击事件
     */
    private void setOnClick() {
        // The clear icon empties the person field and also resets the accumulated codes and names,
        // so the next picks start fresh.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editViews[7].setText("");
                clear.setVisibility(View.GONE);
                replayCode = "" ;replayName = "";
            }
        });
        // These listeners attach to the picker that exists at this moment. A picker created later
        // gets its own through setPickerOnClick.
        pvTime.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                editViews[4].setTextColor(context.getResources().getColor(R.color.hei));
            }
        });
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The date is formatted by Utils according to meetType.
                editViews[4].setText(Utils.getInstance().getTime(date,meetType));
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the last cell, the add button, opens the contact picker, passing the
                // current selection. The result comes back in onActivityResult under resultCode 1.
                if (addContactAdapter.getCount() - 1 == i) {
                    startActivityForResult(new Intent(context, ContactsListActivity.class)
                            .putExtra("selectMap", (Serializable) checkedChildren), 1);
                }
            }
        });
        /*提交签到*/
        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request map and call are built first, and validation runs only before
                // enqueue. A form that fails validation just shows a toast and nothing is sent.
                Map<String, String> map = new HashMap<>();
                retrofit2.Call<String> call;
                RetrofitService service = HttpUtils.getInstance().getRetrofit().create(RetrofitService.class);
                if (isMeet) {
                    String users = "";
                    // Attendee codes are sent joined with "、", including a trailing one.
                    for(String key : checkedChildren.keySet()){
                        users+= checkedChildren.get(key).getCode() + "、";
                    }
                    // templateid is sent only when editing, so the server can tell which meeting
                    // to update.
                    if(isUpdata){
                        map.put("templateid",templateid);
                    }
                    map.put("theme", editViews[0].getText().toString());
                    map.put("promoter", userInfoBean.getUsercode());
                    map.put("members", users);
                    map.put("schedule", editViews[4].getText().toString());
                    // Weeks and weekdays are sent as the displayed text, for example "第1周、第3周".
                    if (meetType.equals("例会")) {
                        map.put("weeks", editViews[2].getText().toString());
                        map.put("week", editViews[3].getText().toString());
                    }
                } else {
                    map.put("coursename", editViews[0].getText().toString());
                    map.put("teachercode", userInfoBean.getUsercode());
                    map.put("weeks", editViews[2].getText().toString());
                    map.put("week", editViews[3].getText().toString());
                    String courseStr = "";
                    // Walks courseData rather than courseMap, so periods are sent in fixed period
                    // order. Picking the third period and then the first sends "第一节、第三节", with the
                    // trailing separator removed.
                    for (int i = 0; i < courseData.length; i++) {
                        if (courseMap.get(courseData[i]) != null) {
                            courseStr += courseData[i] + "、";
                        }
                    }
                    map.put("classes", subEndString(courseStr));
                    // Class codes and person codes are sent as accumulated, each item followed by
                    // "、".
                    map.put("classcodes", classCode);
                    map.put("studentsnos", replayCode);
                }
                // Room code and duration are sent in both modes.
                map.put("roomcode", becanBean.getCode());
                map.put("extra", getProgerss(timeLine.getProgress()));
                if (isMeet) {
                   // Chooses the endpoint: update or start, then the single-meeting variant or the
                   // regular variant.
                   if(isUpdata){
                       if(meetType.equals("单次会议")){
                           call = service.updataOneMeetRule(map);
                       }else{
                           call = service.updataMeetRule(map);
                       }
                   }else{
                       if (meetType.equals("单次会议")) {
                           call = service.startOneMeetRule(map);
                       } else {
                           call = service.startMeetRule(map);
                       }
                   }
                    if (!isSubmit) {
                        ToastUtil.showShort(context, "请确保信息填写完整后再提交!");
                        return;
                    }
                    // A meeting also needs at least one attendee in checkedChildren.
                    if (checkedChildren.size() == 0) {
                        ToastUtil.showShort(context, "请添加参会人员!");
                        return;
                    }
                } else {
                    call = service.startClassRule(map);
                    // A course needs only isSubmit.
                    if (!isSubmit) {
                        ToastUtil.showShort(context, "请确保信息填写完整后再提交!");
                        return;
                    }
                }
                // Dismissed in both onResponse and onFailure.
                CustomProgressDialog.createDialog(SignSetingActivity.this,"正在提交");
                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                        try{
                            CustomProgressDialog.disMissDialog();
                            // The body is parsed as a status bean. A null result is reported as an
                            // unknown error.
                            final BaseStateBean<String> baseBean = JSON.parseObject(response.body(),
                                    new TypeReference<BaseStateBean<String>>(){
                                    });
                            if (baseBean == null) {
                                ToastUtil.showShort(context, "未知错误");
                            }else{
                                // On status "00" the activity returns result 1 to its caller,
                                // clears its selections and inputs, and finishes. Any other status
                                // shows the server message and keeps the form.
                                if (baseBean.getStatus().equals("00")) {
                                    setResult(1);
                                    ToastUtil.showShort(context, baseBean.getErrMsg());
                                    clearData();
                                    for (int i = 0; i < editViews.length; i++) {
                                        editViews[i].setText("");
                                    }
                                    finish();
                                }else{
                                    ToastUtil.showShort(context, baseBean.getErrMsg());
                                }
                            }
                        }catch (Exception e){
                            // Parse failures are only logged; the progress dialog has already been
                            // dismissed by then.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {
                        // Network failures close the dialog and show a generic error.
                        CustomProgressDialog.disMissDialog();
                        ToastUtil.showShort(context, "未知错误");
                    }
                });
            }
        });
        //精度判断
        timeLine.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the released position. 0 to 2 goes to 0, 3 to 6 goes to 5, and 7 or more
                // goes to 10; for example, 6 becomes 5 and 8 becomes 10.
                if (seekBar.getProgress() >= 0 && seekBar.getProgress() < 3) {
                    timeLine.setProgress(0);
                } else if (3 <= seekBar.getProgress() && seekBar.getProgress() < 5) {
                    timeLine.setProgress(5);
                } else if (5 <= seekBar.getProgress() && seekBar.getProgress() < 7) {
                    timeLine.setProgress(5);
                } else {
                    timeLine.setProgress(10);
                }
            }
        });
        // Each field gets its TextWatcher on its first click. Text set in code before that click
        // is not checked by a watcher.
        editViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClear = true;
                setOnInputFinish(editViews[0], editViews);
            }
        });
        editViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is highlighted while its popup is open, and the popup's dismiss
                // listener sets it back to the normal color.
                editViews[2].setTextColor(context.getResources().getColor(R.color.login_btn_click));
                isClear = true;
                setOnInputFinish(editViews[2], editViews);
                // On first use the popup is built, its grid and three checkboxes are looked up in
                // its content view, and setPopClick wires them and creates gridAdapter. That
                // adapter does not exist before this point.
                if (popWindow == null) {
                    popWindow = new MorePopWindow(context, view, R.layout.week_pop_layout);
                    popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            editViews[2].setTextColor(context.getResources().getColor(R.color.hei));
                        }
                    });
                    weekGrid = (GridView) popWindow.getConentView().findViewById(R.id.gridView);
                    oneWeek = (CheckBox) popWindow.getConentView().findViewById(R.id.oneWeek);
                    doubleWeek = (CheckBox) popWindow.getConentView().findViewById(R.id.doubleWeek);
                    allWeek = (CheckBox) popWindow.getConentView().findViewById(R.id.allWeek);
                    setPopClick();
                    popWindow.showPopupWindow(view);
                } else {
                    popWindow.showPopupWindow(view);
                }
            }
        });

        editViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClear = true;
                setOnInputFinish(editViews[3], editViews);
                editViews[3].setTextColor(context.getResources().getColor(R.color.login_btn_click));
                // Weekday popup, built once and reused in the same way as the week popup.
                if (sundayWindow == null) {
                    sundayWindow = new MorePopWindow(context, view, R.layout.xq_pop_layout);
                    sundayWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            editViews[3].setTextColor(context.getResources().getColor(R.color.hei));
                        }
                    });
                    sundayGrid = (GridView) sundayWindow.getConentView().findViewById(R.id.gridView);
                    setXqPopClick();
                    sundayWindow.showPopupWindow(view);
                } else {
                    sundayWindow.showPopupWindow(view);
                }
            }
        });
        editViews[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClear = true;
                setOnInputFinish(editViews[4], editViews);
                editViews[4].setTextColor(context.getResources().getColor(R.color.login_btn_click));
                // A meeting picks its time with the date/time picker; a course picks periods from
                // a popup.
                if (isMeet) {
                    pvTime.show();
                } else {
                    if (courseWindow == null) {
                        courseWindow = new MorePopWindow(context, view, R.layout.course_pop_layout);
                        courseWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                editViews[4].setTextColor(context.getResources().getColor(R.color.hei));
                            }
                        });
                        courseGrid = (GridView) courseWindow.getConentView().findViewById(R.id.gridView);
                        setCoursePopClick();
                        courseWindow.showPopupWindow(view);
                    } else {
                        courseWindow.showPopupWindow(view);
                    }
                }
            }
        });
        editViews[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClear = true;
                setOnInputFinish(editViews[5], editViews);
                // A new address dialog opens on each click, and isMeet is passed to it. The chosen
                // bean replaces becanBean.
                SignAdressDialog signAdressDialog = new SignAdressDialog(getActivity(),
                        R.style.CustomProgressDialog, isMeet);
                signAdressDialog.createDialog(signAdressDialog);
                signAdressDialog.setOnClickComplete(new SignAdressDialog.CallBack() {
                    @Override
                    public void onClickComplete(ChoseClassListBean becanListBean) {
                        editViews[5].setText(becanListBean.getName());
                        becanBean = becanListBean;
                    }
                });
            }
        });
        editViews[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClear = true;
                setOnInputFinish(editViews[6], editViews);
                // Request code 2. The current classes and marjorMap are passed so the picker
                // starts from them and returns updated copies.
                startActivityForResult(new Intent(context,ChoseClassActivity.class)
                                .putExtra("marjorMap",(Serializable) marjorMap)
                                .putExtra("map",(Serializable) signClassMap),
                        2);
            }
        });
        editViews[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClear = true;
                setOnInputFinish(editViews[7], editViews);
                rePersonDialog = new ChoseRePersonDialog(getActivity(), R.style.CustomProgressDialog);
                rePersonDialog.createDialog(rePersonDialog);
                rePersonDialog.setOnClickComplete(new ChoseRePersonDialog.CallBack() {
                    @Override
                    public void onClickComplete(Map<String, ContactListBean> selectMap) {
                        // Appends only codes not already present. The check wraps the stored
                        // string: replayCode "a1、b2、" is tested as "、a1、b2、", so "b2" matches
                        // "、b2、" and is skipped, while "b" does not falsely match inside "b2".
                        for(Map.Entry<String,ContactListBean> entry : selectMap.entrySet()){
                            if(!("、" + replayCode).contains("、" + entry.getValue().getCode() + "、")) {
                                replayName+=entry.getValue().getName()+"、";
                                replayCode += entry.getValue().getCode() + "、";
                            }
                        }
                        editViews[7].setText(replayName);
                    }
                });
            }
        });
        editViews[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the meeting-type chooser.
                ActionSheetDialogNoTitle();
            }
        });
    }

    /**
     * 会议类型选择弹出框
     */
    private void ActionSheetDialogNoTitle() {
        // Offers the two meeting types. Picking a new type clears selections, attendees and every
        // input except owner (1) and type (8), then rebuilds the picker and shows or hides the
        // week rows. Picking the current type only rewrites the field text.
        final String[] stringItems = {"单次会议", "例会"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.isTitleShow(false).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                editViews[8].setText(stringItems[position]);
                if(!meetType.equals(stringItems[position])) {
                    clearData();
                    for (int i = 0; i < editViews.length; i++) {
                        if(i == 1||i==8){
                            continue;
                        }
                        editViews[i].setText("");
                    }
                    meetType = stringItems[position];
                    if (meetType.equals("单次会议")) {
                        pvTime = new TimePickerView(SignSetingActivity.this, TimePickerView.Type.ALL);
                        weeksLayout.setVisibility(View.GONE);
                        weekLayout.setVisibility(View.GONE);
                    } else {
                        pvTime = new TimePickerView(SignSetingActivity.this, TimePickerView.Type.HOURS_MINS);
                        weeksLayout.setVisibility(View.VISIBLE);
                        weekLayout.setVisibility(View.VISIBLE);
                    }
                    // The new picker has no listeners until this call attaches them.
                    setPickerOnClick();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 设置时间选择器点击事件
     */
    private void setPickerOnClick() {
        // Attaches the same dismiss and select listeners as setOnClick, to whatever picker pvTime
        // currently refers to.
        pvTime.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                editViews[4].setTextColor(context.getResources().getColor(R.color.hei));
            }
        });
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                editViews[4].setText(Utils.getInstance().getTime(date,meetType));
            }
        });
    }

    /**
     * 监听Editext输入，更新提交按钮状态
     *
     * @param editText
     * @param views
     */
    private void setOnInputFinish(final EditText editText, final EditText[] views) {
        // Set.add returns false for an input that is already watched, so each field gets at most
        // one watcher.
        if (!watchedInputs.add(editText)) return;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying any field except the person field (7) turns submit off and rearms
                // isClear.
                if (editable.toString().equals("")) {
                    if (editText.getId() != views[7].getId()) {
                        isClear = true;
                        isSubmit = false;
                        signBtn.setBackgroundResource(R.color.grey5);
                    }
                } else {
                    // The required-field check runs only while isClear is true. Once it has run,
                    // later edits do not recheck until a click or an emptied field arms it again.
                    if (isClear) {
                        isClear = false;
                        for (int i = 0; i < views.length; i++) {
                            if(isMeet){
                                // For a single meeting, theme, owner, time and address must be
                                // filled and there must be at least one attendee (list size above
                                // 1 because of the add bean). A regular meeting needs only theme,
                                // owner and an attendee. Any miss returns and leaves submit off.
                                if (meetType.equals("单次会议")) {
                                    if ((i == 0 || i == 1 || i == 4 || i == 5) && (views[i].getText().toString().equals("") || addContactList.size() == 1)) {
                                        return;
                                    }
                                }else{
                                    if ((i == 0 || i == 1 ) && (views[i].getText().toString().equals("") || addContactList.size() == 1)) {
                                        return;
                                    }
                                }
                            }else{
                                // In course mode, editing the person field also shows or hides the
                                // clear icon according to whether that field has text.
                                if (editText.getId() == views[7].getId()) {
                                    if(views[7].getText().toString().equals("")){
                                        clear.setVisibility(View.GONE);
                                    }else{
                                        clear.setVisibility(View.VISIBLE);
                                    }
                                }
                                // A course needs every field filled except owner, persons and
                                // meeting type.
                                if (i != 1 &&i!=7&&i!=8&& views[i].getText().toString().equals(""))
                                    return;
                            }
                        }
                        isSubmit = true;
                        signBtn.setBackgroundResource(R.drawable.radius_btn_click);
                    }
                }
            }
        });
    }



    /**
     * 课程时间
     */
    private void setCoursePopClick(){
        // A tap on a period toggles it in courseMap. Each bind paints the cell and calls getWeek,
        // so the time field's text follows the map after every redraw.
        courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (courseMap.get(courseAdapter.getItem(i).getName()) == null) {
                    courseMap.put(courseAdapter.getItem(i).getName(), courseAdapter.getItem(i).getName());
                } else {
                    courseMap.remove(courseAdapter.getItem(i).getName());
                }
                courseAdapter.notifyDataSetChanged();
            }
        });
        courseAdapter = new QuickAdapter<iBecanListBean>(context,R.layout.pop_course_item,courseList){
            @Override
            protected void convert(BaseAdapterHelper helper, iBecanListBean item) {
                helper.setText(R.id.weekNum,item.getName());
                if (courseMap.get(item.getName()) == null) {
                    helper.setBackgroundRes(R.id.weekNum,R.drawable.radius_huise_bg);
                }else{
                    helper.setBackgroundRes(R.id.weekNum,R.drawable.radius_green_bg);
                }
                getWeek(editViews[4], courseMap);
            }
        };
        courseGrid.setAdapter(courseAdapter);
    }
    /**
     * 周几
     */
    private void setXqPopClick() {
        // A tap on a weekday toggles it in sundayMap. Each bind paints the cell and rewrites the
        // weekday field through getWeek.
        sundayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (sundayMap.get(sundayAdapter.getItem(i).getName()) == null) {
                    sundayMap.put(sundayAdapter.getItem(i).getName(), sundayAdapter.getItem(i).getName());
                } else {
                    sundayMap.remove(sundayAdapter.getItem(i).getName());
                }
                sundayAdapter.notifyDataSetChanged();
            }
        });
        sundayAdapter = new QuickAdapter<iBecanListBean>(context,R.layout.pop_sunday_item,sundayList){
            @Override
            protected void convert(BaseAdapterHelper helper, iBecanListBean item) {
                helper.setText(R.id.weekNum,item.getName());
                if (sundayMap.get(item.getName()) == null) {
                    helper.setBackgroundRes(R.id.weekNum,R.drawable.oval_huise_bg2);
                }else{
                    helper.setBackgroundRes(R.id.weekNum,R.drawable.oval_green_bg2);
                }
                getWeek(editViews[3], sundayMap);
            }
        };
        sundayGrid.setAdapter(sundayAdapter);
    }

    /**
     * Keeps selectData and the odd, even and all checkboxes consistent. Checking a box replaces
     * the selection; tapping grid cells recomputes which boxes match.
     */
    private void setPopClick() {
        /**
         * 单双周
         */
        oneWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 20 weeks, checking the odd box selects 1, 3, ..., 19, ten entries.
                // Unchecking it clears everything.
                if (((CheckBox) view).isChecked()) {
                    selectData.clear();
                    doubleWeek.setChecked(false);
                    allWeek.setChecked(false);
                    for (int i = 0; i < listData.size(); i++) {
                        if (Integer.parseInt(listData.get(i).getName()) % 2 != 0) {
                            selectData.put(listData.get(i).getName(), listData.get(i).getName());
                        }
                    }
                }else{
                    selectData.clear();
                }
                getWeek(editViews[2], selectData);
                gridAdapter.notifyDataSetChanged();
            }
        });
        doubleWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    selectData.clear();
                    oneWeek.setChecked(false);
                    allWeek.setChecked(false);
                    for (int i = 0; i < listData.size(); i++) {
                        if (Integer.parseInt(listData.get(i).getName()) % 2 == 0) {
                            selectData.put(listData.get(i).getName(), listData.get(i).getName());
                        }
                    }
                }else{
                    selectData.clear();
                }
                getWeek(editViews[2], selectData);
                gridAdapter.notifyDataSetChanged();
            }
        });
        /**
         * 全部
         */
        allWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking "all" adds every week to the current selection; unchecking it clears
                // the selection.
                if (((CheckBox) view).isChecked()) {
                    oneWeek.setChecked(false);
                    doubleWeek.setChecked(false);
                    for (int i = 0; i < listData.size(); i++) {
                        selectData.put(listData.get(i).getName(), listData.get(i).getName());
                    }
                }else{
                    selectData.clear();
                }
                getWeek(editViews[2], selectData);
                gridAdapter.notifyDataSetChanged();
            }
        });
        weekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles the tapped week before the checkbox states are derived from the new
                // selection.
                if (selectData.get(gridAdapter.getItem(i).getName()) == null) {
                    selectData.put(gridAdapter.getItem(i).getName(), gridAdapter.getItem(i).getName());
                } else {
                    selectData.remove(gridAdapter.getItem(i).getName());
                }
                gridAdapter.notifyDataSetChanged();
                getWeek(editViews[2], selectData);
                // With 20 weeks, exactly ten selected weeks mark the odd box if all ten are odd
                // and the even box if all ten are even. Any other count clears the even box.
                if (selectData.size() == listData.size() / 2 && listData.size() % 2 == 0) {
                    int double_s = 0, single_s = 0;
                    for (String s : selectData.values()) {
                        if (Integer.parseInt(s) % 2 == 0)
                            double_s++;
                        else
                            single_s++;
                    }
                    if (single_s == listData.size() / 2) {
                        oneWeek.setChecked(true);
                    } else {
                        oneWeek.setChecked(false);
                    }
                    if (double_s == listData.size() / 2) {
                        doubleWeek.setChecked(true);
                    } else {
                        doubleWeek.setChecked(false);
                    }
                } else {
                    doubleWeek.setChecked(false);
                    // With an odd-sized list, for example 21 weeks, the odd box requires size/2+1
                    // = 11 odd weeks; with an even size it is cleared here.
                    if (listData.size() % 2 == 0) {
                        oneWeek.setChecked(false);
                    } else {
                        int single_s = 0;
                        for (String s : selectData.values()) {
                            if (Integer.parseInt(s) % 2 != 0)
                                single_s++;
                        }
                        if (single_s == listData.size() / 2 + 1) {
                            oneWeek.setChecked(true);
                        } else {
                            oneWeek.setChecked(false);
                        }
                    }
                }
                // The all box is checked only when every week is selected.
                if (selectData.size() == listData.size()) {
                    allWeek.setChecked(true);
                } else {
                    allWeek.setChecked(false);
                }
            }
        });
        /**
         * 周数列表
         */
        gridAdapter = new QuickAdapter<iBecanListBean>(context, R.layout.pop_week_item, listData) {
            @Override
            protected void convert(BaseAdapterHelper helper, iBecanListBean item) {
                helper.setText(R.id.weekNum, item.getName());
                if (selectData.get(item.getName()) == null) {
                    helper.setVisible(R.id.weekText, true);
                    helper.setBackgroundRes(R.id.item_bg, R.color.white);
                } else {
                    helper.setVisible(R.id.weekText, false);
                    helper.setBackgroundRes(R.id.item_bg,R.drawable.oval_green_bg);
                }
            }
        };
        weekGrid.setAdapter(gridAdapter);
    }

    /**
     * 拼接获取时间或周
     *
     * @param editText
     * @param map
     */
    private void getWeek(EditText editText, Map<String, String> map) {
        String s = "";
        Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            int id = editText.getId();
            if (id == R.id.editText2) {
                s += ("第" + entries.next().getValue() + "周、");
            } else if (id == R.id.editText3) {
                s += ("周" + entries.next().getValue() + "、");
            } else if (id == R.id.editText4) {
                s += (entries.next().getValue()+"、");
            }
        }
        editText.setText(subEndString(s));
    }

    private String subEndString(String s1) {
        // Drops the last character, normally the trailing "、". An empty string is returned
        // unchanged.
        return !s1.equals("") ? s1.substring(0, s1.length() - 1) : s1;
    }

    /**
     * Shows a failure toast for message what = -1 and ignores any other message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    ToastUtil.showShort(context, "发起签到失败!");
                    break;
            }
        }
    };
}
