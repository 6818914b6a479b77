/*
 * Binds two row kinds for the expandable reception list: TYPE_LEVEL_0 headers built from
 * Level1Item groups, and TYPE_LEVEL_1 rows built from Person entries showing title, distance and
 * content. Distance comes from each Person's lonlat string and the sLonlat array passed in by the
 * owner. A tap on a row's R.id.na view is forwarded to the OnClickImg listener.
 */
package com.zalmevex.yb.welcome.jiedai.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.github.lorsavan.utils.MapUtils;
import com.zalmevex.yb.welcome.R;
import com.zalmevex.yb.welcome.jiedai.bean.Level1Item;
import com.zalmevex.yb.welcome.jiedai.bean.Person;

import java.util.List;

public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    private static final String TAG = ExpandableItemAdapter.class.getSimpleName();
    private OnClickImg onClickImg;
    /**
     * The owner's array, stored as the same reference, so later in-place updates show up at the
     * next bind.
     */
    private double[] sLonlat;

    public ExpandableItemAdapter(List<MultiItemEntity> data, double[] sLonlat) {
        super(data);
        addItemType(TYPE_LEVEL_0, R.layout.item_expandable_lv0);
        addItemType(TYPE_LEVEL_1, R.layout.item_expandable_lv1);
        this.sLonlat = sLonlat;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                // The divider is hidden only for the row at position 0, so the first header has
                // none above it.
                holder.setVisible(R.id.view, holder.getAdapterPosition() != 0);
                Level1Item lv1 = (Level1Item) item;
                holder.setText(R.id.title, lv1.category);
                break;
            case TYPE_LEVEL_1:
                final Person person = (Person) item;
                holder.setText(R.id.title, person.getTitle())
                        .setText(R.id.number, MapUtils.GetDistance(MapUtils.strToDoubule(person.getLonlat())[1], MapUtils.strToDoubule(person.getLonlat())[0], sLonlat[0], sLonlat[1]))
                        .setText(R.id.text, person.getContent());
                holder.getView(R.id.na).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called without a check, so setOnClickImg must run before
                        // a row is tapped; RecepActivity sets it before attaching the adapter.
                        onClickImg.onClick(person);
                    }
                });

                break;
            default:
                break;
        }
    }

    public void setOnClickImg(OnClickImg onClickImg) {
        this.onClickImg = onClickImg;
    }

    public interface OnClickImg {
        void onClick(Person person);
    }
}
