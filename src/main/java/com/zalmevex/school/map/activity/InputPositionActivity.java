/*
 * Lets the user pick a start or end point for a route and hands it back to the calling screen as a
 * LocationBean extra. initData reads the map id and the isStart flag from the launching Intent,
 * sets the input hint and asks the presenter for history, which arrives through setHistory. Typing
 * reveals the search button, and its results arrive through setSearchResult and replace the
 * history list. A pick from either list goes through setLocation, which returns result code 100
 * for a start point and 101 for an end point. A LocationBean posted on EventBus also ends the
 * screen. The activity stays registered on EventBus from initView until onDestroy.
 */
package com.zalmevex.school.map.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.libs.IconView;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.SearchResultBean;
import com.zalmevex.school.map.presenter.InputPositionPresenter;
import com.zalmevex.school.map.viewInterface.InputPositionViewInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputPositionActivity extends BaseActivity implements InputPositionViewInterface,View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener{

    private LinearLayout linearMyLocation;
    private LinearLayout linearChooseLocation;
    private EditText editLocation;
    private ListView listHistory,listResult;
    private InputPositionPresenter presenter;
    private LinearLayout linearSearch;
    /**
     * True when the point being picked is the start. It is read from the "isStart" extra and
     * chooses the hint, the result code and the flag passed on to ChooseLocationActivity.
     */
    private boolean isStart;
    private IconView back;

    @Override
    public int getLayout() {
        return R.layout.activity_input_position;
    }
    @Override
    public void initView(View mView) {
        // Registering here, before initData, lets the location and LocationBean subscribers
        // receive events while the screen exists; onDestroy unregisters.
        EventBus.getDefault().register(this);
        hideToolBar();
        linearMyLocation=findViewById(R.id.my_location);
        linearChooseLocation=findViewById(R.id.choose_location);
        editLocation=findViewById(R.id.edit_location);
        back = findViewById(R.id.back);
        listHistory=findViewById(R.id.history_listView);
        listResult=findViewById(R.id.result_lisview);
        linearSearch=findViewById(R.id.search);
        linearChooseLocation.setOnClickListener(this);
        linearMyLocation.setOnClickListener(this);
        linearSearch.setOnClickListener(this);
        editLocation.addTextChangedListener(this);
        listHistory.setOnItemClickListener(this);
        listResult.setOnItemClickListener(this);
        back.setOnClickListener(this);
    }
    /**
     * Any LocationBean posted on the default EventBus closes this screen without setting a result.
     * With no thread mode given, delivery happens on the posting thread.
     */
    @Subscribe
    public void onEvent(LocationBean event){
        finish();
    }

    @Override
    public Presenter initData() {
         presenter=new InputPositionPresenter(this);
         // The extra is read under "zoneid", while onClick forwards the same id to
         // ChooseLocationActivity under "zoneId".
         presenter.setMapId(this.getIntent().getStringExtra("zoneid"));
        isStart=getIntent().getBooleanExtra("isStart",false);
        if(isStart){
            editLocation.setHint("请输入起点");
        }else {
            editLocation.setHint("请输入终点");
        }
        // The presenter answers through setHistory, which fills listHistory.
        presenter.getHistory();
        return presenter;
    }
    @Override
    public void setHistory(List<LocationBean> locationBeanList) {
        QuickAdapter<LocationBean>quickAdapter=new QuickAdapter<LocationBean>(getContext(),R.layout.item_input_position1,locationBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, LocationBean item) {
                helper.setText(R.id.title,item.getName());
            }
        };
        listHistory.setAdapter(quickAdapter);
    }
    @Override
    public void setSearchResult(List<SearchResultBean> searchResultBeanList) {
        // Once results are shown, history stays hidden; nothing in this class makes it visible
        // again.
        listHistory.setVisibility(View.GONE);
        listResult.setVisibility(View.VISIBLE);
        QuickAdapter<SearchResultBean>quickAdapter=new QuickAdapter<SearchResultBean>(getContext(),R.layout.search_point_item,searchResultBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, SearchResultBean item) {
                helper.setText(R.id.name,item.getName());
                // The second row shows the raw bracketed coordinate string, the same text that
                // onItemClick later parses.
                helper.setText(R.id.community,item.getCoordinate());
            }
        };
        listResult.setAdapter(quickAdapter);
    }
    @Override
    public void setLocation(LocationBean location) {
        Intent intent=new Intent();
        intent.putExtra("LocationBean",location);
        // Codes 100 and 101 let the caller tell a start pick from an end pick. finish follows at
        // once, so the pick is the screen's last action.
        if(isStart){
            setResult(100,intent);
        }else {
            setResult(101,intent);
        }
        finish();
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        try{
            // Unregistering runs after super.onDestroy. Any exception from EventBus here is
            // printed and ignored, so teardown continues.
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.my_location) {
            CustomProgressDialog.createDialog(getActivity(), "定位中");
            // Shows a progress dialog and starts a location request. Whichever EventBus event
            // arrives first, getLocation or errorLocation, dismisses the dialog.
            MixLocation.getInstance().startMixLocation();
        } else if (viewId == R.id.choose_location) {
            startActivity(new Intent(getContext(),ChooseLocationActivity.class).putExtra("zoneId", presenter.getMapId()).putExtra("isStart", isStart));
        } else if (viewId == R.id.search) {
            presenter.searchPoint(editLocation.getText().toString());
        } else if (viewId == R.id.back) {
            finish();
        }
    }
    /**
     * Priority 1 puts this subscriber ahead of default-priority ones. cancelEventDelivery, which
     * EventBus allows only in POSTING mode, then keeps lower-priority subscribers from seeing the
     * same fix. Next the dialog closes, message 3 stops location updates through the handler, and
     * the presenter is asked for the current location.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        EventBus.getDefault().cancelEventDelivery(mixLocationResult);
        CustomProgressDialog.disMissDialog();
        handler.sendEmptyMessage(3);
        presenter.getNowLocation();
    }
    /**
     * A failed location request is handled like a success: delivery is cancelled the same way,
     * location is stopped, and the presenter is still asked for the current location.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void errorLocation(ArrayList<Integer> integerArrayList) {
        EventBus.getDefault().cancelEventDelivery(integerArrayList);
        CustomProgressDialog.disMissDialog();
        handler.sendEmptyMessage(3);
        presenter.getNowLocation();
    }

    // message 3 stops the running location request
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    MixLocation.getInstance().stopMixLocation();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // The search button shows only while the field holds text; an empty string hides it.
        if(s.toString().equals("")){
            linearSearch.setVisibility(View.GONE);
        }else {
            linearSearch.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int viewId = parent.getId();
        if (viewId == R.id.history_listView) {
            // The cast matches the adapter type set by setHistory. The null check skips the pick
            // when no adapter has been set.
            QuickAdapter<LocationBean>quickAdapter= (QuickAdapter<LocationBean>) listHistory.getAdapter();
            if(quickAdapter!=null){
                LocationBean locationBean= quickAdapter.getItem(position);
                setLocation(locationBean);
            }
        } else if (viewId == R.id.result_lisview) {
            LocationBean locationBean=new LocationBean();
            QuickAdapter<SearchResultBean>adapter= (QuickAdapter<SearchResultBean>) listResult.getAdapter();
            SearchResultBean searchResultBean=adapter.getItem(position);
            // The coordinate is read as "[lon,lat]". Stripping the brackets and splitting on
            // commas turns "[120.1,30.2]" into lon 120.1 (index 0) and lat 30.2 (index 1).
            String[] strings=searchResultBean.getCoordinate().replace("[","").replace("]","").split(",");
            locationBean.setName(searchResultBean.getName());
            // Every search-result pick gets type 2 here. History picks keep the type they were
            // saved with.
            locationBean.setType(2);
            locationBean.setLon(Double.parseDouble(strings[0]));
            locationBean.setLat(Double.parseDouble(strings[1]));
            locationBean.setId(searchResultBean.getId());
            // setLocation calls finish, but this method keeps running, so the pick is still saved
            // to history afterwards.
            setLocation(locationBean);
            presenter.addHistory(locationBean);
        }
    }
}
