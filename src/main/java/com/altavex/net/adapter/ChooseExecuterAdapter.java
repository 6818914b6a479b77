package com.altavex.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.bean.PersonSelected;

import java.util.List;

/**
 * The people grid of a form: tile 0 is the add tile, a showall tile toggles the full list, and a
 * person's delete badge asks the screen (BaseActivity.deleteExecuter) to take them off.
 */
public class ChooseExecuterAdapter extends BaseAdapter {

    public enum EXECUTER_TYPE {
        SENDER
    }

    private final List<PersonSelected> list;
    private final Context context;
    private final EXECUTER_TYPE type;

    public ChooseExecuterAdapter(List<PersonSelected> list, Context context, EXECUTER_TYPE type) {
        this.list = list;
        this.context = context;
        this.type = type;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.report_executer_item, parent, false);
        }
        PersonSelected person = list.get(position);
        ((TextView) convertView.findViewById(R.id.executer_name)).setText(position == 0 ? "+" : person.getName());
        View delete = convertView.findViewById(R.id.executer_delete);
        delete.setVisibility(person.isShow_delete() ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BaseActivity) context).deleteExecuter(position, type);
            }
        });
        return convertView;
    }
}
