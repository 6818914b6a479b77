package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.Appointment;

import java.util.List;

/** The rows of the appointment search: place and start time, then the content. */
public class AppointmentAdapter extends TextRowAdapter<Appointment> {

    public AppointmentAdapter(List<Appointment> list, Context context) {
        super(list, context);
    }

    @Override
    protected String title(Appointment item) {
        return item.getPlace() + "  " + item.getBegin_time();
    }

    @Override
    protected String sub(Appointment item) {
        return item.getContent();
    }
}
