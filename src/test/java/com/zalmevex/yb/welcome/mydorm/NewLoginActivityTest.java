/*
 * Drives NewLoginActivity under Robolectric against the test base's server, with campusId "1" on
 * the launch intent. A good login must start MyDormActivity, whose room texts, two-photo pager and
 * navigate button are then checked. A wrong password and an empty reply must each give a toast and
 * start no activity. Each test fills both fields, clicks login and waits for the asynchronous
 * result before it asserts. The dorm test reuses one MyDormActivity for the photo preview and both
 * navigate clicks, so each getNextStartedActivity call takes the intent it checks off the queue
 * before the next step.
 */
package com.zalmevex.yb.welcome.mydorm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;
import com.zalmevex.LocationTestBase;
import com.zalmevex.yb.welcome.R;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewLoginActivityTest extends LocationTestBase {

    /**
     * setup() runs create, start, resume and visible, so the views exist before the caller fills
     * in the fields.
     */
    private static Activity openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class).putExtra("campusId", "1");
        return Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
    }

    private static void login(Activity a, String examCode, String password) {
        ((EditText) a.findViewById(R.id.login_username)).setText(examCode);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_login_btn).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginShowsMyDormAndNavigatesToTheRoom() {
        Activity a = openLogin();
        login(a, "24410001", "123456");
        // Peeks rather than takes, so the started intent stays queued for getNextStartedActivity
        // on the next line to consume.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyDormActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent that the login started, so any extras the login put on it reach
        // MyDormActivity.
        Activity dorm = Robolectric.buildActivity(MyDormActivity.class, next).setup().get();
        // The room texts are filled in after a load, so the asserts wait until the name is no
        // longer empty.
        waitFor(() -> !text(dorm, R.id.roomName).isEmpty());
        assertEquals("梅园3号楼101房间2号床", text(dorm, R.id.roomName));
        assertEquals("住宿费1200元/年", text(dorm, R.id.textView1));
        assertEquals("空调、书桌、衣柜、独立卫生间", text(dorm, R.id.textView2));
        ViewPager photos = (ViewPager) dorm.findViewById(R.id.pagerHeader);
        assertEquals(2, photos.getAdapter().getCount());
        // The adapter already reports two pages, but no page view exists until layout;
        // getChildAt(0) would give null and the click would throw.
        waitFor(() -> photos.getChildCount() > 0);
        photos.getChildAt(0).performClick();
        Intent preview = shadowOf(dorm).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<ImageInfo> images = (List<ImageInfo>) preview.getSerializableExtra("IMAGE_INFO");
        // The expected URL is the XY_URL string resource plus the path, so it follows that
        // resource rather than a fixed host.
        assertEquals(dorm.getString(R.string.XY_URL) + "upload/room/r101a.png", images.get(0).getBigImageUrl());

        fix(33.0090, 114.0010);
        dorm.findViewById(R.id.daohang).performClick();
        passUntil(() -> shadowOf(dorm).peekNextStartedActivity() != null);
        Intent navigation = shadowOf(dorm).getNextStartedActivity();
        assertEquals("com.zalmevex.school.map.activity.ChooseLocationActivity", navigation.getComponent().getClassName());
        // eLonlat holds longitude first, then latitude, and the 1e-9 tolerance allows only
        // rounding.
        assertArrayEquals(new double[]{114.0015, 33.0110}, navigation.getDoubleArrayExtra("eLonlat"), 1e-9);

        // The fix moves 0.041° north and 0.049° east of the first one; now the click must give the
        // off-campus toast and start nothing.
        fix(33.0500, 114.0500);
        dorm.findViewById(R.id.daohang).performClick();
        passUntil(() -> "您当前位置处于校外,无法为您提供校内导航".equals(toast()));
        assertNull(shadowOf(dorm).getNextStartedActivity());

        // A fresh login screen must show the exam code used above, so a successful login keeps it
        // for the next visit.
        assertEquals("24410001", text(openLogin(), R.id.login_username));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Activity a = openLogin();
        login(a, "24410001", "654321");
        waitFor(() -> "密码错误".equals(toast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anEmptyReplySaysTheLoginFailed() {
        // Makes the test server answer the studentinfo_login request with an empty body, only for
        // this test.
        server.on("studentinfo_login", req -> "");
        Activity a = openLogin();
        login(a, "24410001", "123456");
        waitFor(() -> "登录失败".equals(toast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
