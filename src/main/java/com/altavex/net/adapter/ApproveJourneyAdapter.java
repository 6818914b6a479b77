/*
 * Lists the journeys of a trip request as editable rows bound to the shared list of beans. Typing
 * a destination writes straight into that journey's bean, and tapping a time starts the reason
 * activity for a result. Before each launch, the row's position is stored through the static
 * NewBusinessTripccActivity.setPosition. A later tap made before the result returns overwrites
 * that stored position.
 */
package com.altavex.net.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.NewBusinessTripReasonActivity;
import com.altavex.net.activity.NewBusinessTripccActivity;
import com.altavex.net.bean.XiaoLingDaoBean;

import java.util.List;

/**
 * The journey rows of a business-trip request. The destination is typed in the row; the start
 * and end times are edited in NewBusinessTripReasonActivity (text, type "1"), started for results
 * 29 and 30 after NewBusinessTripccActivity.setPosition, which the form writes into that journey.
 */
public class ApproveJourneyAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<XiaoLingDaoBean> list;

    public ApproveJourneyAdapter(Activity activity, List<XiaoLingDaoBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // A fresh row each time, so a destination watcher never writes into another journey.
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(activity).inflate(R.layout.item_approve_journey, parent, false);
        final XiaoLingDaoBean journey = list.get(position);
        EditText place = (EditText) row.findViewById(R.id.journey_place);
        place.setText(journey.getArrival_place());
        // The watcher is added after setText, so filling the row does not write back. It holds
        // this journey's bean, and each edit replaces that bean's arrival place with the whole
        // text.
        place.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                journey.setArrival_place(s.toString());
            }
        });
        // Codes 29 and 30 let the host's result handler tell the start time from the end time. The
        // current value goes along as the data extra.
        editTime((TextView) row.findViewById(R.id.journey_start), position, "开始时间", journey.getDeparture_time(), 29);
        editTime((TextView) row.findViewById(R.id.journey_end), position, "结束时间", journey.getArrival_time(), 30);
        return row;
    }

    /**
     * Shows the time and sets the click. The title, time and code are captured at bind time, so a
     * time changed in the bean is only sent once the list has been redrawn.
     */
    private void editTime(TextView view, final int position, final String title, final String time, final int requestCode) {
        view.setText(time);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position travels through a static setter rather than the intent, so it has
                // to be set before the launch.
                NewBusinessTripccActivity.setPosition(position);
                activity.startActivityForResult(new Intent(activity, NewBusinessTripReasonActivity.class)
                        .putExtra("type", "1").putExtra("title", title).putExtra("data", time), requestCode);
            }
        });
    }
}
