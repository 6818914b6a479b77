/*
 * Shows the welcome home screen: a two-column grid of six tiles under a header image, plus a guide
 * bubble pointing at the back button. initView binds the views, publishes schoolRage to Util and
 * starts the guide. initData then builds one HomeItem per index of the parallel arrays, installs
 * the adapter and wires the back button, so it depends on the views that initView found. Tile
 * clicks are dispatched by position, which doubles as the index into those arrays, and each click
 * opens the matching screen with the campus id from the launching intent.
 */
package com.zalmevex.yb.welcome;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.lorsavan.libs.GuideView;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.Util;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.yb.welcome.home.HomeItem;
import com.zalmevex.yb.welcome.jiedai.RecepActivity;
import com.zalmevex.yb.welcome.mydorm.MyDormActivity;
import com.zalmevex.yb.welcome.mydorm.NewLoginActivity;
import com.zalmevex.yb.welcome.web.WebActivity;
import com.zalmevex.yb.welcome.web.WebGuidActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeMainActivity extends BaseActivity {

    /**
     * ACTIVITY, TITLE, IMG and COLOR are parallel: index i describes tile i, so all four need six
     * entries in the same order. The click handler overrides the targets at indexes 4 and 5.
     */
    private static final Class<?>[] ACTIVITY = new Class[]{WebGuidActivity.class,RecepActivity.class, WebActivity.class, WebActivity.class,
            RecepActivity.class,MyDormActivity.class};
    private static final String[] TITLE = {"迎新引导", "迎新接待",  "报到须知", "迎新通讯录","虚拟校园","我的宿舍"};
    private static final int[] IMG = new int[]{R.mipmap.yd, R.mipmap.jd,  R.mipmap.xz, R.mipmap.txl,R.mipmap.xy,R.mipmap.ss};
    private static final int[] COLOR = new int[]{R.color.color1, R.color.color2, R.color.color3,
            R.color.color4,R.color.color5,R.color.color6};
    private RecyclerView mRecyclerView;
    private TextView btn_left;
    private GuideView guideView;
    private String campusId;
    private ArrayList<HomeItem> mDataList;
    /**
     * Assigned to the static Util.schoolRage in initView; the array object itself is shared, so a
     * change through either field is seen by both.
     */
    public double[] schoolRage = new double[]{33.0013244296582,113.989774211160,33.0186722073837,114.009764051971};
    @Override
    public int getLayout() {
        return R.layout.activity_welcome_main;
    }

    @Override
    public void initView(View mView) {
        hideToolBar();
        Util.schoolRage = schoolRage;
        // Passed on by every tile except the virtual campus one, either as an extra or as the
        // campus query parameter.
        campusId = getIntent().getStringExtra("campusId");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        btn_left = (TextView) findViewById(R.id.btn_left);
        // Two columns, so the six tiles lay out in three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
      setGuideView();
    }

    private void setGuideView() {
        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(R.mipmap.guid);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(params);
        // Sizes are given in dp and converted to pixels, so the 180 x 108 dp bubble and its -10 dp
        // second offset scale with screen density.
        guideView = GuideView.Builder.newInstance(this)
                .setTargetView(btn_left)//传入任意位置的View
                .setOffset(15, DensityUtils.dp2px(getContext(),-10))
                .setWidthHight(DensityUtils.dp2px(getContext(),180),DensityUtils.dp2px(getContext(),108))
                .setCustomGuideView(iv)//引导界面的弹框布局
                .setDirction(GuideView.Direction.RIGHT_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setRadius(5)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        guideView.showOnce();
                    }
                })
                .build();

        guideView.show();
    }

    @Override
    public Presenter initData() {
        try {
            mDataList = new ArrayList<>();
            // If the array lengths differ, this loop throws before initAdapter runs. The catch
            // only prints the error, and the grid is left without an adapter.
            for (int i = 0; i < TITLE.length; i++) {
                HomeItem homeItem = new HomeItem();
                homeItem.setTitle(TITLE[i]);
                homeItem.setActivity(ACTIVITY[i]);
                homeItem.setImageResource(IMG[i]);
                homeItem.setColorBg(COLOR[i]);
                mDataList.add(homeItem);
            }
        initAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try so the back button works even if the grid fails to build.
        setOnClick();
        return null;
    }

    private void setOnClick() {
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAdapter() {
        BaseQuickAdapter baseQuickAdapter = new HomeAdapter(R.layout.home_item_view, mDataList);
        baseQuickAdapter.openLoadAnimation();
        ImageView imageView = new ImageView(getContext());
        // Full-width header, 180 dp tall, converted to pixels for the current density.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(),180)));
        imageView.setBackgroundResource(R.mipmap.welcome);
        baseQuickAdapter.addHeaderView(imageView);
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is used directly as the index into TITLE and ACTIVITY. Tile 4 opens the
                // 3D map by class name instead of ACTIVITY[4], and tile 5 opens the login screen
                // instead of ACTIVITY[5].
                if(position==4) {
                    //虚拟校园
                    Intent intent = new Intent();
                    intent.setClassName(WelcomeMainActivity.this,"com.zalmevex.school.map.activity.Data3DActivity");
                    intent.putExtra("mapId","1009");
                    intent.putExtra("msgType","xingyin");
                    startActivity(intent);
                }else if(position==3) {//迎新通讯录
                    Intent intent = new Intent(WelcomeMainActivity.this, ACTIVITY[position]);
                    intent.putExtra("TITLE", TITLE[position]);
                    // The URL is the string resource followed by the campus query, e.g. campusId
                    // "12" gives "<mail_phone>?campus=12".
                    intent.putExtra("URL", getString(R.string.mail_phone) + "?campus=" + campusId);
                    startActivity(intent);
                }else if(position==2) {
                    Intent intent = new Intent(WelcomeMainActivity.this, ACTIVITY[position]);
                    intent.putExtra("TITLE", TITLE[position]);
                    intent.putExtra("URL", getString(R.string.BD_URL) + "?campus=" + campusId);
                    startActivity(intent);
                }else if(position==0) {
                    Intent intent = new Intent(WelcomeMainActivity.this, ACTIVITY[position]);
                    intent.putExtra("TITLE", TITLE[position]);
                    intent.putExtra("campusId",campusId);
                    startActivity(intent);
                }else if(position==5) {
                    //宿舍
                    startActivity(new Intent(WelcomeMainActivity.this, NewLoginActivity.class).putExtra("campusId",campusId));
                }else {
                    // Tile 1 lands here, opening the reception screen with the campus id.
                    Intent intent = new Intent(WelcomeMainActivity.this, ACTIVITY[position]);
                    intent.putExtra("campusId",campusId);
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(baseQuickAdapter);
    }

    public class HomeAdapter extends BaseQuickAdapter<HomeItem, BaseViewHolder> {

        public HomeAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        /**
         * Binds the title, icon and card colour; getColorBg holds a colour resource id that is
         * resolved through the activity's resources.
         */
        @Override
        protected void convert(BaseViewHolder helper, HomeItem item) {
            helper.setText(R.id.text, item.getTitle());
            helper.setImageResource(R.id.icon, item.getImageResource());
            CardView cardView = helper.getView(R.id.cardView);
            cardView.setCardBackgroundColor(getResources().getColor(item.getColorBg()));
        }
    }


}
