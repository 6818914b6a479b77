/*
 * Binds private-letter entries to list rows showing avatar, name, unread badge, date and message.
 * Row views are reused through a ViewHolder kept in the view tag. When an unread badge is pressed,
 * the press goes to a single shared BounceCircle overlay. The adapter gives the overlay the
 * badge's screen position, radius and text, then hides the badge so the overlay draws the drag in
 * its place. Move and up events are passed on to the same overlay.
 */
package com.zalmevex.school.map.view.bouncecircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lorsavan.utils.XutilsImageLoader;
import com.zalmevex.school.map.R;
import com.zalmevex.school.map.bean.PrivateLetterContext;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<PrivateLetterContext> mList;
    private LayoutInflater mLayoutInflater;
    private BounceCircle mCircle;

    public ListViewAdapter(Context context, List<PrivateLetterContext> list
            , BounceCircle circle) {
        this.mContext = context;
        this.mList = list;
        this.mCircle = circle;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends to the list reference passed to the constructor, so the caller's list changes too,
     * then notifies the list so it redraws.
     */
    public void addAll(List<PrivateLetterContext> elem) {
        mList.addAll(elem);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when items are added in the middle.
        return position;
    }

    private int draggedPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PrivateLetterContext entity = mList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_privateletter, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.number = (RoundNumber) convertView.findViewById(R.id.unread_message);
            holder.sdv = (ImageView) convertView.findViewById(R.id.user_avator);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
            // An empty finish listener is registered on the shared circle each time a fresh row
            // view is inflated.
            mCircle.setFinishListener(new BounceCircle.FinishListener() {
                @Override
                public void onFinish() {
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XutilsImageLoader.getInstance().setIamageLoader(mContext,holder.sdv,entity.getHead());
        holder.name.setText(entity.getUsername());
        // Exactly "0" hides the badge; any other string is shown as the badge text.
        if (entity.getUnread().equals("0")) {
            holder.number.setVisibility(View.GONE);
        } else {
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setMessage(entity.getUnread());
        }
        holder.tv_date.setText(entity.getPosttime());
        holder.tv_content.setText(entity.getMessage());
        final ViewHolder clickHolder = holder;
        // The listener is set again on every bind, so a reused row always refers to its current
        // holder and position.
        holder.number.setClickListener(new RoundNumber.ClickListener() {
            @Override
            public void onDown() {
                int[] position2 = new int[2];
                clickHolder.number.getLocationOnScreen(position2);
                // Half the badge width is used as the radius. A badge at screen (400, 600) with
                // width 40 gives down(20, 420, 580, text).
                int radius = clickHolder.number.getWidth() / 2;
                mCircle.down(radius
                        , position2[0] + radius
                        , position2[1] - radius
                        , clickHolder.number.getMessage());
                mCircle.setVisibility(View.VISIBLE);
                // Records which row's badge is being dragged.
                draggedPosition = position;
                // INVISIBLE keeps the badge's space in the row, so the layout does not shift while
                // the overlay draws the circle; the badge is then handed to the circle as its
                // origin view.
                clickHolder.number.setVisibility(View.INVISIBLE);
                mCircle.setOrginView(clickHolder.number);
            }

            @Override
            public void onMove(float curX, float curY) {
                mCircle.move(curX, curY);
            }

            @Override
            public void onUp() {
                mCircle.up();
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        public TextView name;
        public ImageView sdv;
        public TextView tv_content;
        public TextView tv_date;
        public RoundNumber number;
    }
}
