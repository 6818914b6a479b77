package com.zalmevex.school.map.view.scrolllayout.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalmevex.school.map.view.scrolllayout.ScrollLayout;

/**
 * The list inside a ScrollLayout. It tells its callback once for each row count when its last row
 * comes into view, so the caller can load the next page.
 */
public class ContentListView extends ListView implements AbsListView.OnScrollListener {

    public interface MyPullUpListViewCallBack {
        void scrollBottomState();
    }

    private MyPullUpListViewCallBack callBack;
    private int toldAt = -1;

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack callBack) {
        this.callBack = callBack;
    }

    /** The sheet this list sits in: it drags only while this list is at its top. */
    public void setTopShadowView(ScrollLayout layout) {
        layout.setContentView(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        toldAt = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (callBack != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && toldAt != totalItemCount) {
            toldAt = totalItemCount;
            callBack.scrollBottomState();
        }
    }
}
