/*
 * Exercises the screens reached from the own tab (profile edit, settings, feedback, signature, QR
 * scanner and QR web login) against the test server's tables. Each test opens one activity with
 * the shared open helper and acts through clicks, typed text and answered pickers. It then waits
 * for background requests before reading server rows, shared preferences and AppLoader. The scan
 * helper feeds a generated QR frame straight into the scanner's camera preview, and both the
 * scanner and the QR-login tests use it.
 */
package com.altavex.net.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.AppLoader;
import com.altavex.net.R;
import com.altavex.net.db.ChatProvider;
import com.altavex.net.util.Const;
import com.altavex.net.util.SPUtils;
import com.altavex.net.zxing.QRScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends NewApprovalTestBase {

    /**
     * Looks the staff user's row up again on each call, so it reflects what the last request
     * saved.
     */
    private JSONObject user() {
        return server.find("users", "login_id", "zhangwei");
    }

    /** The open KXDialog's confirm button. */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void profileLoadsSavesPhoneAndRefusesBadOne() {
        // Opened with contacts_from 1, the screen loads the profile from the server, so the test
        // waits for the department before reading the other fields.
        ChangeUserInfoActivity a = open(ChangeUserInfoActivity.class, new Intent().putExtra("contacts_from", 1));
        waitFor(() -> "计算机学院".equals(text(a, R.id.department)));
        assertEquals("13800138001", text(a, R.id.cellphone));
        assertEquals("讲师", text(a, R.id.position_title));
        // The first tap only switches to editing and relabels the button 保存; the second tap saves.
        a.findViewById(R.id.tv_public_send).performClick();
        assertEquals("保存", text(a, R.id.tv_public_send));
        // Spaces typed into the number are dropped before saving: 139 0000 1111 is stored as
        // 13900001111, both on the server and in AppLoader's user.
        type(a, R.id.cellphone, "139 0000 1111");
        a.findViewById(R.id.tv_public_send).performClick();
        waitForToast("修改成功");
        assertEquals("13900001111", user().getString("mobile_phone"));
        assertEquals("13900001111", AppLoader.getInstance().getmUserInfo().getMobile_phone());
        assertEquals("编辑", text(a, R.id.tv_public_send));

        // A five-digit number fails the format check, so only a toast appears and the server keeps
        // the earlier number.
        a.findViewById(R.id.tv_public_send).performClick();
        type(a, R.id.cellphone, "12345");
        a.findViewById(R.id.tv_public_send).performClick();
        waitForToast("手机号码格式不正确");
        assertEquals("13900001111", user().getString("mobile_phone"));
    }

    @Test
    public void profileAvatarFromAlbumIsCroppedUploadedAndSaved() throws Exception {
        ChangeUserInfoActivity a = open(ChangeUserInfoActivity.class, new Intent().putExtra("contacts_from", 1));
        a.findViewById(R.id.head_image).performClick();
        // The album picker is asked for at most one picture; its answer leads to a crop screen,
        // and the crop screen's image_url answer is what gets uploaded.
        Intent picker = answer(a, new Intent().putExtra("intent_selected_picture", new ArrayList<>(Arrays.asList(photo("me.png")))));
        assertEquals(1, picker.getIntExtra("intent_max_num", 0));
        Intent crop = answer(a, new Intent().putExtra("image_url", photo("cropped.png")));
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        waitForToast("头像修改成功");
        String url = server.table("uploads").getJSONObject(0).getString("url");
        assertEquals(url, user().getString("head_img"));
        assertEquals(url, AppLoader.getInstance().getmUserInfo().getHead_img());
        // The first upload's url lands in three places: the server's user row, AppLoader's user
        // and the head_img preference.
        assertEquals(url, SPUtils.get(a, "head_img", ""));
    }

    @Test
    public void settingsPushTogglesReminderWifiAndClearMessages() {
        SystemSettingActivity a = open(SystemSettingActivity.class, new Intent());
        a.findViewById(R.id.rl_emile).performClick();
        // Each push switch turns activated only after the server accepts the change, hence the
        // waits.
        waitFor(() -> a.findViewById(R.id.set_email).isActivated());
        a.findViewById(R.id.rl_short_message).performClick();
        waitFor(() -> a.findViewById(R.id.set_shortmessage).isActivated());
        // With e-mail and SMS both on, the stored push_type is 6; turning e-mail off leaves 4, on
        // the server and in preferences alike.
        assertEquals(6, user().getIntValue("push_type"));
        a.findViewById(R.id.rl_emile).performClick();
        waitFor(() -> !a.findViewById(R.id.set_email).isActivated());
        assertEquals(4, user().getIntValue("push_type"));
        assertEquals(4, SPUtils.get(a, "push_type", 0));

        // The reminder is on until turned off; on again, it sets the two daily alarms.
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // The sign reminder starts activated, and this toggle flips at once with no server wait.
        assertTrue(a.findViewById(R.id.set_sign_push).isActivated());
        a.findViewById(R.id.rl_sign).performClick();
        assertFalse(a.findViewById(R.id.set_sign_push).isActivated());
        a.findViewById(R.id.rl_sign).performClick();
        assertTrue(a.findViewById(R.id.set_sign_push).isActivated());
        // Turning the reminder back on leaves exactly two alarms scheduled in the shadow
        // AlarmManager.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        a.findViewById(R.id.rl_network).performClick();
        // The network row opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        ContentValues row = new ContentValues();
        row.put("jid", "u1002");
        row.put("message", "新的审批");
        // One chat row is inserted through ChatProvider so the clear has something to delete.
        a.getContentResolver().insert(ChatProvider.CONTENT_URI, row);
        a.findViewById(R.id.rl_clear_message).performClick();
        confirmDialog();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // try-with-resources closes the cursor; a count of zero shows that the confirmed clear
        // removed every row.
        try (Cursor left = a.getContentResolver().query(ChatProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void settingsRefusedPushKeepsToggleAndStudentsSeeNoPushSettings() {
        // A user id the server does not know makes the push request fail.
        AppLoader.getInstance().getmUserInfo().setUser_id("nobody");
        SystemSettingActivity a = open(SystemSettingActivity.class, new Intent());
        a.findViewById(R.id.rl_emile).performClick();
        waitForToast("操作失败");
        // After the refusal, the switch stays off and enabled, so the user can try again.
        assertFalse(a.findViewById(R.id.set_email).isActivated());
        assertTrue(a.findViewById(R.id.set_email).isEnabled());

        // user_type 3 in preferences makes a freshly opened settings screen hide the push block as
        // INVISIBLE.
        SPUtils.put(a, "user_type", 3);
        SystemSettingActivity student = open(SystemSettingActivity.class, new Intent());
        assertEquals(View.INVISIBLE, student.findViewById(R.id.layout_set).getVisibility());
    }

    @Test
    public void feedbackUploadsPicturesThenSendsThem() throws Exception {
        SuggestionsActivity a = open(SuggestionsActivity.class, new Intent());
        a.findViewById(R.id.tv_public_send).performClick();
        // An empty message is refused with a toast; whitespace only is refused as well, and the
        // send button stays enabled.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        type(a, R.id.suggests_content, "   ");
        a.findViewById(R.id.tv_public_send).performClick();
        assertTrue(a.findViewById(R.id.tv_public_send).isEnabled()); // nothing sent
        // Tapping the first grid cell opens the picker, which allows up to ten pictures.
        shadowOf((GridView) a.findViewById(R.id.grid_picture)).performItemClick(0);
        Intent picker = answer(a, new Intent().putExtra("intent_selected_picture",
                new ArrayList<>(Arrays.asList(photo("a.png"), photo("b.png")))));
        assertEquals(10, picker.getIntExtra("intent_max_num", 0));
        // After two pictures are picked, the grid has three cells.
        assertEquals(3, ((GridView) a.findViewById(R.id.grid_picture)).getCount());
        type(a, R.id.suggests_content, "希望增加夜间模式");
        a.findViewById(R.id.tv_public_send).performClick();
        // Sending uploads the pictures, stores the suggestion and closes the screen.
        waitFor(a::isFinishing);
        assertEquals("反馈成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.table("suggestions").getJSONObject(0);
        assertEquals("希望增加夜间模式", sent.getString("content"));
        // The suggestion is stored under the signed-in user's id with both pictures attached; the
        // second attachment's url is the second upload's url.
        assertEquals("u1001", sent.getString("user_id"));
        JSONArray pictures = sent.getJSONArray("attachment_list");
        assertEquals(2, pictures.size());
        assertEquals(server.table("uploads").getJSONObject(1).getString("url"), pictures.getJSONObject(1).getString("attach_url"));
    }

    /**
     * Native graphics mode makes the drawn signature real pixels, so the uploaded PNG can be read
     * back and checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureIsDrawnUploadedAndBecomesSignImg() throws Exception {
        SignatureSettingActivity a = open(SignatureSettingActivity.class, new Intent());
        a.findViewById(R.id.tv_public_send).performClick();
        // Saving before any stroke only shows a toast.
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        View pad = a.findViewById(R.id.sign_view);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Three events one millisecond apart: down at (20, 30), move at (60, 50) and up at (100,
        // 70), making a stroke through the middle point.
        for (int i = 0; i < actions.length; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 20 + 40 * i, 30 + 20 * i, 0));
        }
        a.findViewById(R.id.tv_public_send).performClick();
        waitFor(a::isFinishing);
        assertEquals("签名保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject upload = server.table("uploads").getJSONObject(0);
        assertEquals("png", upload.getString("ext"));
        assertEquals(upload.getString("url"), user().getString("sign_img"));
        // the picture stored is the drawing: ink where the finger passed, white elsewhere
        BufferedImage picture = ImageIO.read(new URL(upload.getString("url")));
        // At (60, 50), the move point, the low byte (blue) is under 128, so the pixel is dark; at
        // (200, 200), away from the stroke, all three colour bytes are 0xFF.
        assertTrue((picture.getRGB(60, 50) & 0xFF) < 128);
        assertEquals(0xFFFFFF, picture.getRGB(200, 200) & 0xFFFFFF);
    }

    @Test
    public void profileThatDidNotLoadIsNotSaved() {
        // Removing the user's contacts row makes the profile load fail with 用户不存在.
        server.table("contacts").remove(server.find("contacts", "id", "u1001"));
        ChangeUserInfoActivity a = open(ChangeUserInfoActivity.class, new Intent().putExtra("contacts_from", 1));
        waitForToast("用户不存在");
        a.findViewById(R.id.tv_public_send).performClick();
        a.findViewById(R.id.tv_public_send).performClick();
        // The first tap enters editing; the second does not save a profile that never loaded, so
        // the button still reads 保存.
        assertEquals("保存", text(a, R.id.tv_public_send));
    }

    /** Shows the scanner a QR code of the text, as its camera's next preview frame. */
    private static void scan(CaptureActivity scanner, String text) throws Exception {
        // Calling surfaceCreated on every callback of the fake holder lets the scanner start its
        // camera, as a real surface would.
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.capture_preview)).getHolder();
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) scanner.findViewById(R.id.capture_preview)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the scanner's private fields by reflection, to learn the preview
        // size and to feed the camera a frame.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.<QRScanner>getField(scanner, "scanner"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // A frame has the preview's YUV size, width × height × 3 / 2 bytes (a 640 × 480 preview
        // gives 460800); only the first width × height bytes, the luminance plane, are filled,
        // with dark modules as 0 and light as 255, and the chroma bytes stay zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // One preview callback with this frame must be enough for the scanner to decode, finish
        // and release the camera.
        shadowOf(camera).invokePreviewCallback(frame);
        waitFor(scanner::isFinishing);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void scannedTextGoesBackToSettings() throws Exception {
        SystemSettingActivity settings = open(SystemSettingActivity.class, new Intent());
        // The scan row starts the scanner; the test opens that exact intent so the result can be
        // routed back to settings.
        settings.findViewById(R.id.rl_scan_login).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        CaptureActivity scanner = open(CaptureActivity.class, started);
        scan(scanner, "http://www.campus.example/");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Returned to settings, the scanner's result intent makes settings toast the scanned text.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("http://www.campus.example/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrWebLoginIsCheckedAndConfirmed() throws Exception {
        String uuid = "0f8fad5b-d9cb-469f-a165-70867728950e";
        // The login screen checks the scanned uuid against this waiting qr_logins row.
        server.table("qr_logins").add(new JSONObject().fluentPut("uuid", uuid).fluentPut("status", "waiting"));
        CaptureActivity scanner = open(CaptureActivity.class, new Intent());
        scan(scanner, uuid);
        // For this text, the scanner starts a screen with the uuid under Const.USER_UUID; the test
        // opens CaptureLoginActivity with that intent.
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(uuid, next.getStringExtra(Const.USER_UUID));
        CaptureLoginActivity login = open(CaptureLoginActivity.class, next);
        waitFor(() -> login.findViewById(R.id.btn_sure).getVisibility() == View.VISIBLE);
        assertEquals("即将登录掌上校园网页版，请确认是否为本人操作", text(login, R.id.login_tips));
        // Checking the uuid leaves the row unchanged; only the confirm tap changes it.
        assertEquals("waiting", server.find("qr_logins", "uuid", uuid).getString("status"));
        login.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> text(login, R.id.login_tips).startsWith("登录掌上校园网页版成功"));
        // Confirming writes the signed-in login id into the row, and the last setqrcodeuser query
        // must carry no p= parameter.
        assertEquals("zhangwei", server.find("qr_logins", "uuid", uuid).getString("login_id"));
        assertFalse(server.lastQuery.get("setqrcodeuser").contains("p="));
        // Two seconds of main-looper time pass before the screen closes itself with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void usedOrUnknownQrCodeIsRefused() {
        // No qr_logins row has this uuid, so the check fails and the tips show the scan error.
        CaptureLoginActivity login = open(CaptureLoginActivity.class,
                new Intent().putExtra(Const.USER_UUID, "0f8fad5b-d9cb-469f-a165-70867728950e"));
        waitFor(() -> "扫描出错啦，请重新扫描".equals(text(login, R.id.login_tips)));
        // A confirm tap is refused as well; the screen stays open and no row is created for the
        // uuid.
        login.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "扫码失败，请确认二维码是否过期".equals(text(login, R.id.login_tips)));
        assertFalse(login.isFinishing());
        assertNull(server.find("qr_logins", "uuid", "0f8fad5b-d9cb-469f-a165-70867728950e"));
    }
}
