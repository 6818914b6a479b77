package com.altavex.net.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.UserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Signs zhangwei in, and answers the pickers the request forms start. */
public abstract class NewApprovalTestBase extends StandInTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void signIn() {
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class));
    }

    /** Answers the screen the form started last with data, as that screen would; returns what was started. */
    static Intent answer(Activity form, Intent data) {
        Intent started = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    /** What the contact pickers return: the people with these ids. */
    Intent contacts(String... ids) {
        ArrayList<Object> people = new ArrayList<Object>();
        for (String id : ids) {
            people.add(ContactsActivityTest.contact(server, id));
        }
        return new Intent().putExtra("select_contact", people);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Sets the open time picker's wheels (year, month, day, hour[, minute]) and confirms. */
    static void pickTime(int... values) {
        ViewGroup content = (ViewGroup) popup().getContentView();
        ViewGroup wheels = (ViewGroup) content.getChildAt(1);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        content.getChildAt(0).performClick();
    }

    /** Taps a row of the open bottom menu. */
    static void menuItem(int position) {
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(items).performItemClick(position);
    }

    /** Confirms the open "确定提交审批？" popup. */
    static void confirmPopup() {
        popup().getContentView().findViewById(com.altavex.net.R.id.confirm).performClick();
    }

    /** A picture on the device. */
    String photo(String name) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    JSONObject lastApproval() {
        return server.table("approvals").getJSONObject(server.table("approvals").size() - 1);
    }
}
