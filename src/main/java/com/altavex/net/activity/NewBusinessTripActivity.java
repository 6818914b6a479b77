/*
 * Shows the business-trip approval screen, looks up its views in init, and attaches a click
 * handler to one view, the associate layout. The flow runs from onCreate, which sets the layout
 * and then calls init, to onClick, which starts AssociateApproveActivity for a result. It hands
 * that activity the current relate_list as an extra. Most of the views looked up here are stored
 * in fields and not used further in this class.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.AssociatedApprove;
import com.altavex.net.util.Const;
import com.altavex.net.util.NoScroolListView;
import com.altavex.net.widget.CircularImage;
import com.altavex.net.widget.NoScroolGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewBusinessTripActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout associateLayout, publicTitleLayout;
	private TextView textLeft,sure;
	private CircularImage chargeUserImage;
	private TextView associateText, textUnitName, textZhiwu, tvPublicTitle,
			chargeUserName, senderCount, name,
			tvPublicSend;
	private ImageView imageRight, ivPublicBack, delete;
	private LinearLayout chargeLayout, llSuitong, tripPerson;
	private RelativeLayout itemTop,itemTop2,  changeChargeUser,layoutApprovlTrip,
			chargeUser, rlSuitong;
	private NoScroolListView listview, journeyListview;
	private NoScroolGridView senderGridview, attachGrid, tvSuitong;
	private LinearLayout moreTable1;
	private EditText etNewapproveContent, reason, textFundingSources;
	private View ivPublicView;
	private TextView textView9;
	private ImageView ivOperate, ivTitleStatus, imgNext;
	private ScrollView mScroolView;
	
	/**
	 * Associated approvals handed to the picker screen; it starts empty, so the first launch
	 * passes an empty list. The Serializable cast at 107 succeeds because ArrayList implements
	 * Serializable.
	 */
	List<AssociatedApprove> relate_list = new ArrayList<AssociatedApprove>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before init runs, because every findViewById there searches
		// this layout. Without it the lookups return null and the setOnClickListener call at 81
		// throws.
		setContentView(R.layout.activity_approval_business_trip);
		init();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each lookup casts to the widget class the field expects. If the layout declares a different
	 * widget type under one of these ids, that cast throws ClassCastException at startup.
	 */
	public void init() {
		layoutApprovlTrip = (RelativeLayout) findViewById(R.id.layout_approvl_trip);
		publicTitleLayout = (RelativeLayout) findViewById(R.id.public_title_layout);
		ivPublicBack = (ImageView) findViewById(R.id.iv_public_back);
		tvPublicTitle = (TextView) findViewById(R.id.tv_public_title);
		ivTitleStatus = (ImageView) findViewById(R.id.ivTitleStatus);
		tvPublicSend = (TextView) findViewById(R.id.tv_public_send);
		ivOperate = (ImageView) findViewById(R.id.iv_operate);
		ivPublicView = findViewById(R.id.iv_public_view);
		mScroolView = (ScrollView) findViewById(R.id.mScroolView);
		tripPerson = (LinearLayout) findViewById(R.id.trip_person);
		textView9 = (TextView) findViewById(R.id.textView9);
		name = (TextView) findViewById(R.id.name);
		textUnitName = (TextView) findViewById(R.id.text_unit_name);
		textZhiwu = (TextView) findViewById(R.id.text_zhiwu);
		textFundingSources = (EditText) findViewById(R.id.text_funding_sources);
		reason = (EditText) findViewById(R.id.reason);
		llSuitong = (LinearLayout) findViewById(R.id.ll_suitong);
		rlSuitong = (RelativeLayout) findViewById(R.id.rl_suitong);
		tvSuitong = (NoScroolGridView) findViewById(R.id.tv_suitong);
		imgNext = (ImageView) findViewById(R.id.img_next);
		journeyListview = (NoScroolListView) findViewById(R.id.journey_listview);
		moreTable1 = (LinearLayout) findViewById(R.id.more_table1);
		etNewapproveContent = (EditText) findViewById(R.id.et_newapprove_content);
		attachGrid = (NoScroolGridView) findViewById(R.id.attach_grid);
		listview = (NoScroolListView) findViewById(R.id.listview);
		associateLayout = (RelativeLayout) findViewById(R.id.associate_layout);
		// This is the one view given the activity as its click listener, so within this class
		// onClick is only reached with the associate_layout id.
		associateLayout.setOnClickListener(this);
		textLeft = (TextView) findViewById(R.id.text_left);
		associateText = (TextView) findViewById(R.id.associate_text);
		imageRight = (ImageView) findViewById(R.id.image_right);
		chargeLayout = (LinearLayout) findViewById(R.id.charge_layout);
		changeChargeUser = (RelativeLayout) findViewById(R.id.change_charge_user);
		itemTop = (RelativeLayout) findViewById(R.id.item_top);
		chargeUser = (RelativeLayout) findViewById(R.id.charge_user);
		itemTop2 = (RelativeLayout) findViewById(R.id.item_top2);
		chargeUserImage = (CircularImage) findViewById(R.id.charge_user_image);
		delete = (ImageView) findViewById(R.id.delete);
		chargeUserName = (TextView) findViewById(R.id.charge_user_name);
		senderCount = (TextView) findViewById(R.id.sender_count);
		senderGridview = (NoScroolGridView) findViewById(R.id.sender_gridview);
		sure = (TextView) findViewById(R.id.sure);
	}
	
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		// Branches on the clicked view's id; any other id falls through to default and does
		// nothing.
		switch (v.getId()) { 
		case R.id.associate_layout:
			Intent intent = new Intent(NewBusinessTripActivity.this, 
					AssociateApproveActivity.class);
			intent.putExtra(Const.RELATE_LIST, (Serializable) relate_list);
			// Request code 21 is returned with the picker's result, so a result handler in this
			// activity can tell that result apart from others.
			startActivityForResult(intent, 21);
			break;

		default:
			break;
		}
		
	} 
	
	
	
}
