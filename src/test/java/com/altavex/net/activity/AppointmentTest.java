package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.appointment.activity.AppointmentLevelTwo1;
import com.altavex.net.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static com.altavex.net.activity.ContactsActivityTest.contact;
import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Appointments: list, filters and search, new bookings, detail, every action, following, chat, approvers. */
public class AppointmentTest extends StandInTestBase {

    @Before
    public void signIn() {
        as("u1001");
    }

    /** Signs in as the contact with this id. */
    void as(String id) {
        JSONObject c = server.find("contacts", "id", id), user = new JSONObject();
        user.put("user_id", id);
        user.put("true_name", c.getString("name"));
        user.put("mobile_phone", c.getString("mobile_phone"));
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(user, UserInfo.class));
    }

    /** Answers the picker the activity started last with one contact. */
    void picks(Activity a, int requestCode, Class<?> picker, String contactId) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("select_contact", new ArrayList<>(Arrays.asList(contact(server, contactId)))));
    }

    @Test
    public void aBookingNeedsPlaceTimesAndApproverAndAFreeSlot() {
        AppointmentLevelTwo1 form = open(AppointmentLevelTwo1.class, new Intent().putExtra("appointmentType", 0));
        assertEquals(5, ((LinearLayout) form.findViewById(R.id.appoint_template)).getChildCount());
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("请填写地点和使用时间");
        ((EditText) form.findViewById(R.id.appoint_place)).setText("行政楼301会议室");
        ((EditText) form.findViewById(R.id.appoint_begin)).setText("2025-04-01 10:00");
        ((EditText) form.findViewById(R.id.appoint_end)).setText("2025-04-01 09:30");
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("结束时间须晚于开始时间");
        ((EditText) form.findViewById(R.id.appoint_end)).setText("2025-04-01 12:00");
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("请选择审批人");
        form.findViewById(R.id.appoint_auditer).performClick();
        picks(form, 10, ContactsActivity.class, "u1002");
        form.findViewById(R.id.tv_public_send).performClick();
        waitForToast("该时段已被预约"); // a2 holds 09:00-11:00
        assertFalse(form.isFinishing());
        assertEquals(3, server.table("appointments").size());
    }
}
