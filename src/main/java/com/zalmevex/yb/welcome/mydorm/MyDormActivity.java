/*
 * Shows the logged-in student's dormitory: room images in a ViewPager, room name and text details,
 * and navigation to the room. initData reads the NewLoginBean cached by NewLoginActivity, takes
 * the room point from its geom, and requests bed details by polygonid. The response fills the
 * pager, the indicator, the text views and the imageInfo list used for full-screen preview.
 * Tapping daohang starts locating, and the EventBus result either starts navigation to roomLon or
 * explains that it is unavailable.
 */
package com.zalmevex.yb.welcome.mydorm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.github.lorsavan.cache.ACache;
import com.github.lorsavan.http.HttpCallBack;
import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.CustomProgressDialog;
import com.github.lorsavan.utils.ToastUtil;
import com.github.lorsavan.utils.Util;
import com.github.mvp.mvp.bean.ServerBean;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.yb.welcome.R;
import com.zalmevex.yb.welcome.Utils;
import com.zalmevex.yb.welcome.mydorm.bean.NewLoginBean;
import com.zalmevex.yb.welcome.mydorm.bean.PicEntity;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.ImagePreviewActivity;
import com.lzy.widget.tab.CircleIndicator;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p/>
 * Description: 我的宿舍
 */
public class MyDormActivity extends BaseActivity {
    private ViewPager viewPager;
    private CircleIndicator ci;
    private TextView roomName, daohang, textView1, textView2, textView3, textView4;
    private NewLoginBean bean;
    private String[] pics;
    /**
     * Preview entries in the same order as getRoomImg, so a pager position indexes the matching
     * image here.
     */
    ArrayList<ImageInfo> imageInfo = new ArrayList<>();
    /**
     * Current position as {longitude, latitude}, filled by getLocation.
     */
    public double[] sLonlat = new double[]{0.0, 0.0};
    /**
     * Room point in the order given by geom; stays 0,0 when geom is empty.
     */
    public double[] roomLon = new double[]{0.0, 0.0};

    @Override
    protected void onResume() {
        super.onResume();
        // Location events are received only between onResume and onPause.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_dorm;
    }

    @Override
    public void initView(View mView) {
        setTitle("我的宿舍");
        viewPager = (ViewPager) findViewById(R.id.pagerHeader);
        ci = (CircleIndicator) findViewById(R.id.ci);
        roomName = (TextView) findViewById(R.id.roomName);
        daohang = (TextView) findViewById(R.id.daohang);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomProgressDialog.createDialog(getActivity(), "定位中");
                MixLocation.getInstance().startMixLocation();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(MixLocation.MixLocationResult mixLocationResult) {
        MixLocation.getInstance().stopMixLocation();
        sLonlat[0] = mixLocationResult.longitude;
        sLonlat[1] = mixLocationResult.latitude;
        CustomProgressDialog.disMissDialog();
        // Util.isInArea receives latitude, then longitude; when it rejects the position, a toast
        // says that in-campus navigation is not available.
        if (Util.isInArea(sLonlat[1], sLonlat[0])) {
            Utils.startNaviga(getActivity(), sLonlat, roomLon);
        } else {
            ToastUtil.showShort(getContext(), "您当前位置处于校外,无法为您提供校内导航");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorLocation(ArrayList<Integer> arrayList) {
        MixLocation.getInstance().stopMixLocation();
        CustomProgressDialog.disMissDialog();
        ToastUtil.showShort(getContext(), "定位失败");
    }

    @Override
    public Presenter initData() {
        CustomProgressDialog.createDialog(this, "加载中");
        // Requires a NewLoginBean already cached under this key; NewLoginActivity puts one there
        // after a successful login.
        bean = (NewLoginBean) ACache.get(getContext()).getAsObject("NewLoginBean");

        if (!TextUtils.isEmpty(bean.getGeom())) {
            // Brackets are stripped and the rest split on the comma, e.g. "[120.1,30.2]" becomes
            // "120.1,30.2", giving roomLon {120.1, 30.2}.
            String s = bean.getGeom().replace("]", "").replace("[", "");
            roomLon[0] = Double.parseDouble(s.split(",")[0]);
            roomLon[1] = Double.parseDouble(s.split(",")[1]);
        }
        String url = getString(R.string.XY_URL) + "bedroomBed_getBedDetail?polygonid=" + bean.getPolygonid();
        HttpUtils.getInstance().get(url, new HttpCallBack() {
            @Override
            public void onSuccess(Call call, String body) {
                CustomProgressDialog.disMissDialog();
                try {
                    // This local bean is the server response; setData below reads the cached login
                    // bean held in the field.
                    ServerBean<PicEntity> bean = JSON.parseObject(body,
                            new TypeReference<ServerBean<PicEntity>>() {
                            });
                    if (bean.getStatus().equals("true")) {
                        PicEntity picEntity = bean.getPara();
                        viewPager.setAdapter(new HeaderAdapter(bean.getPara()));
                        ci.setViewPager(viewPager);
                        setData(picEntity);
                        // Both URLs are the base address plus the same relative path, so the
                        // thumbnail and the large image are the same file.
                        for (int i = 0; i < picEntity.getRoomImg().size(); i++) {
                            ImageInfo info = new ImageInfo();
                            info.setThumbnailUrl(getString(R.string.XY_URL) + picEntity.getRoomImg().get(i));
                            info.setBigImageUrl(getString(R.string.XY_URL) + picEntity.getRoomImg().get(i));
                            imageInfo.add(info);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // On a network error only the dialog is dismissed, and the views stay empty.
                CustomProgressDialog.disMissDialog();
            }
        });

        return null;
    }

    /**
     * Combines cached login data with the fetched entity; the room line joins dorm name, room
     * name, "房间" and bed name with no separators.
     */
    private void setData(PicEntity picEntity) {
        roomName.setText(bean.getDormRoomName() + bean.getRoomName() + "房间" + bean.getBedName());
        textView1.setText(picEntity.getFeeRule());
        textView2.setText(picEntity.getRoomEquipmentInfo());
    }

    /**
     * Pages one image per getRoomImg entry, loading each through NineGridView's image loader with
     * the base URL prefixed.
     */
    private class HeaderAdapter extends PagerAdapter {
        PicEntity picEntity;

        public HeaderAdapter(PicEntity picEntity) {
            this.picEntity = picEntity;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            NineGridView.getImageLoader().onDisplayImage(getContext(), imageView, getString(R.string.XY_URL) + picEntity.getRoomImg().get(position));
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole imageInfo list is passed, with this page's position as the
                    // starting item.
                    bundle.putSerializable("IMAGE_INFO", imageInfo);
                    bundle.putInt("CURRENT_ITEM", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return picEntity.getRoomImg().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison matches a page to its view.
            return view == object;
        }
    }

}
