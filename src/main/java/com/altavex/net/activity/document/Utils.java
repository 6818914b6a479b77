/*
 * Builds and shows two drop-down PopupWindows, one for types and one for statuses. Both fill the
 * screen below an anchor view and share one layout holding two ListViews; which list is visible
 * decides what each window shows. Each window is created on its first show and reused afterward.
 * Item taps go through ItemAdapter's listener, which reports position, text and the caller's flag
 * to the single registered OnItemClickTypeListener, marks the row and closes the window. Every
 * dismissal also reports the flag, and item taps do nothing while no listener is set.
 */
package com.altavex.net.activity.document;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.altavex.net.R;

import java.util.List;

public class Utils {

    private PopupWindow popType;
    private PopupWindow popStates;
    ItemAdapter typeAdapter;
    ItemAdapter statusAdapter;
    ListView lvType;
    ListView lvStatus;
    private View contentView;
    OnItemClickTypeListener onItemClickTypeListener;
    private int showPoi = -1;

    public interface OnItemClickTypeListener {
        void onItemClick(int position, String date, int type);

        void onDismiss(int type);
    }

    /**
     * 弹出类型选择窗口
     */
    public void showPopForType(Context context, final List<String> items, final int flag,
                               View anchor, int poi) {
        // Built once per Utils: later calls skip this block, so the items and flag captured by the
        // item listener below stay those of the first call. The dismiss listener after the block
        // is replaced on every call and carries the current flag.
        if (popType == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_type, null);
            popType = new PopupWindow(context);
            popType.setContentView(contentView);
            popType.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popType.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            popType.setOutsideTouchable(true);
            popType.setFocusable(true);
            // A PopupWindow needs a non-null background to close on outside touches and the back
            // key on older platform releases.
            popType.setBackgroundDrawable(new BitmapDrawable());

            lvType = (ListView) contentView.findViewById(R.id.lv_type);
            lvStatus = (ListView) contentView.findViewById(R.id.lv_states);
            lvType.setVisibility(View.VISIBLE);
            lvStatus.setVisibility(View.INVISIBLE);
            // poi is handed to ItemAdapter as its starting position; the status popup passes 0
            // instead.
            typeAdapter = new ItemAdapter(context, items, poi);
            lvType.setAdapter(typeAdapter);

            typeAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int position) {
                    // With no listener registered, the tap is ignored and the window stays open.
                    if (onItemClickTypeListener != null) {
                        onItemClickTypeListener.onItemClick(position, items.get(position), flag);
                        // Order matters to the caller: onItemClick runs first, then the row is
                        // marked, then dismiss fires the OnDismissListener and with it onDismiss.
                        typeAdapter.clickPosition(position);
                        popType.dismiss();
                    }
                }
            });
        }
        popType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onItemClickTypeListener != null) {
                    onItemClickTypeListener.onDismiss(flag);
                }
            }
        });
        popType.showAsDropDown(anchor);
    }

    public void showPopForStates(Context context, final List<String> items, final int flag,
                                 View anchor) {
        if (popStates == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_type, null);
            popStates = new PopupWindow(context);
            popStates.setContentView(contentView);
            popStates.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popStates.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            popStates.setOutsideTouchable(true);
            popStates.setFocusable(true);
            popStates.setBackgroundDrawable(new BitmapDrawable());

            lvType = (ListView) contentView.findViewById(R.id.lv_type);
            lvStatus = (ListView) contentView.findViewById(R.id.lv_states);
            // Same layout as the type popup, but with the status list shown and the type list
            // hidden.
            lvType.setVisibility(View.INVISIBLE);
            lvStatus.setVisibility(View.VISIBLE);
            statusAdapter = new ItemAdapter(context, items, 0);
            lvStatus.setAdapter(statusAdapter);

            statusAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int position) {
                    if (onItemClickTypeListener != null) {
                        onItemClickTypeListener.onItemClick(position, items.get(position), flag);
                        statusAdapter.clickPosition(position);
                        popStates.dismiss();
                    }
                }
            });
        }
        popStates.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onItemClickTypeListener != null) {
                    onItemClickTypeListener.onDismiss(flag);
                }
            }
        });
        popStates.showAsDropDown(anchor);
    }

    public void dismissPopType() {
        // Does nothing if the popup was never built or is already closed.
        if (popType != null && popType.isShowing()) {
            popType.dismiss();
        }
    }

    public void dismissPopStatue() {
        if (popStates != null && popStates.isShowing()) {
            popStates.dismiss();
        }
    }

    public void setOnItemClickTypeListener(OnItemClickTypeListener onItemClickTypeListener) {
        this.onItemClickTypeListener = onItemClickTypeListener;
    }
}
