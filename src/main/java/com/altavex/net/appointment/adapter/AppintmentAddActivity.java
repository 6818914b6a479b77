/*
 * Inflates the reservation display layout and sets it as content before calling the base onCreate,
 * then has xUtils inject annotated views and runs init followed by initData.
 */
package com.altavex.net.appointment.adapter;

import android.os.Bundle;
import android.view.View;

import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;

public class AppintmentAddActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(View.inflate(this, R.layout.activity_reservation_display, null));
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		init();
		initData();
	}

	private void init() {

	}

	private void initData() {

	}

}
