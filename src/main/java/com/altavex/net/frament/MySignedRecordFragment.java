/*
 * Hosts three sign-in record lists as child fragments under a three-segment control, showing one
 * at a time and sliding an underline cursor to the tapped segment. initData, run from
 * onCreateView, reuses any child already registered under its class-name tag, wires the segment
 * listener and shows the all-records list first. showFragment swaps lists by showing the target
 * and hiding the other children in one transaction.
 */
package com.altavex.net.frament;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.altavex.net.R;
import com.altavex.net.widget.segmentControl.UnderlineSegmentControlViewThree;
import com.altavex.net.widget.segmentControl.onSegmentControlViewClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到记录
 */
public class MySignedRecordFragment extends BaseFragment {

    private SignedRecordAll signedRecordAll;
    private SignedRecordMine signedRecordMine;
    private SignedRecordReceived SignedRecordReceived;
    @ViewInject(R.id.bbs_control)
    private UnderlineSegmentControlViewThree mControlView;
    @ViewInject(R.id.cursor)
    private ImageView cursor;
    /**
     * Width of one segment in pixels, a third of the screen; the cursor offset for segment i is
     * bmpW * i.
     */
    private int bmpW;
    private List<BaseFragment> mList = new ArrayList<BaseFragment>();
    private FragmentManager fm;
    private TranslateAnimation anima;
    /**
     * Cursor x offset after the last animation, used as the next animation's start so the cursor
     * moves from where it stopped.
     */
    private int beforeOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mysignedrecord, null);
        ViewUtils.inject(this, view);
        // Runs each time the view is created.
        initData();
        return view;
    }

    private void initData() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // 初始化切换动画
        bmpW = screenWidth / 3;
        // Child manager, so the lists are tied to this fragment's lifecycle.
        fm = getChildFragmentManager();
        // Looking up by the class-name tag that showFragment uses lets an instance restored by the
        // manager be reused instead of adding a duplicate.
        signedRecordAll = (SignedRecordAll) fm.findFragmentByTag(SignedRecordAll.class.getName());
        if (signedRecordAll == null)
            signedRecordAll = new SignedRecordAll();
        signedRecordMine = (SignedRecordMine) fm.findFragmentByTag(SignedRecordMine.class.getName());
        if (signedRecordMine == null)
            signedRecordMine = new SignedRecordMine();
        SignedRecordReceived = (SignedRecordReceived) fm.findFragmentByTag(SignedRecordReceived.class.getName());
        if (SignedRecordReceived == null)
            SignedRecordReceived = new SignedRecordReceived();

        // Cleared first because mList is a field and initData can run again on a later view
        // creation.
        mList.clear();
        mList.add(signedRecordAll);
        mList.add(signedRecordMine);
        mList.add(SignedRecordReceived);

        mControlView.setSegmentText(0, "全部签到");
        mControlView.setSegmentText(1, "我的签到");
        mControlView.setSegmentText(2, "发给我的");


        mControlView.setOnSegmentControlViewClickListener(new onSegmentControlViewClickListener() {

            @Override
            public void onSegmentControlViewClick(View v, int position) {
                switch (position) {
                    case 0:
                        if (signedRecordAll == null)
                            signedRecordAll = new SignedRecordAll();
                        showFragment(signedRecordAll);
                        break;
                    case 1:
                        if (signedRecordMine == null)
                            signedRecordMine = new SignedRecordMine();
                        showFragment(signedRecordMine);
                        break;
                    case 2:
                        if (SignedRecordReceived == null)
                            SignedRecordReceived = new SignedRecordReceived();
                        showFragment(SignedRecordReceived);
                        break;
                }

                anima = null;
                // Example: on a 1080-pixel-wide screen bmpW is 360; tapping segment 2 after
                // segment 0 animates from 0 to 720, fill-after leaves the cursor there, and 720
                // becomes beforeOffset.
                anima = new TranslateAnimation(beforeOffset, bmpW * position, 0, 0);
                anima.setFillAfter(true);
                anima.setDuration(300);
                cursor.startAnimation(anima);
                beforeOffset = bmpW * position;
            }
        });

        // The all-records list is shown first, matching segment 0.
        if (signedRecordAll == null)
            signedRecordAll = new SignedRecordAll();
        showFragment(signedRecordAll);
    }

    /**
     * No-op when the target is visible. Otherwise the target is shown and every other child
     * fragment is hidden. When the target is not in the manager, the existing ones are
     * hidden and the target is added.
     */
    private void showFragment(Fragment fragment) {
        // A fragment that has not been added reports not visible, so it always goes into one of
        // the branches below.
        if (!fragment.isVisible()) {
            List<Fragment> fragList = fm.getFragments();
            FragmentTransaction transaction = fm.beginTransaction();
            // getFragments can return null for an empty manager, hence the null checks.
            if (fragList != null && fragList.contains(fragment)) {
                for (Fragment frag : fragList) {
                    if (frag.equals(fragment))
                        transaction.show(frag);
                    else
                        transaction.hide(frag);
                }
                transaction.commit();
            } else {
                if (fragList != null && fragList.size() > 0)
                    for (Fragment frag : fragList)
                        transaction.hide(frag);
                // Added under its class name so findFragmentByTag in initData finds it on a later
                // view creation.
                transaction.add(R.id.signed_record_content, fragment, fragment.getClass().getName());
                transaction.commit();
            }
        }
    }
}
