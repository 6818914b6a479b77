package com.altavex.net.appointment.activity;

import com.altavex.net.R;
import com.lidroid.xutils.view.annotation.ContentView;

/** The workbench's appointment tile: the appointment list (AppointmentListActivity) under the name the tile starts. */
@ContentView(R.layout.fragment_appointment_search)
public class AppointmentActivity extends AppointmentListActivity {
}
