// Stands in for the Quanshi TangMeeting SDK's com.quanshi.sdk.TangInterface. A plain stand-in: it
// accepts a join (one meeting at a time, with a meeting password) and opens its meeting screen
// (MeetingActivity), reports to the listeners the code sets what the user does there, and ends the
// meeting when the code exits it.
package com.quanshi.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class TangInterface {

    public enum Environment {ONLINE}

    public enum MeetingStatus {
        END(0), LEAVE(1), OFFLINE(2), HOST_END_MEETING(3), RE_ONLINE(4);

        private final int status;

        MeetingStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    public enum MeetingMinimzeStatus {HOST_MINIMIZE, HOST_BACK}

    private static Environment environment;
    private static TangCallback<MeetingStatus> statusListener;
    private static TangCallback<MeetingMinimzeStatus> minimizeListener;
    /** The meeting this device is in, or null. */
    static ConferenceReq meeting;

    public static void initEnvironment(Environment env) {
        environment = env;
    }

    public static void setMeetingStatusListener(TangCallback<MeetingStatus> listener) {
        statusListener = listener;
    }

    public static void setMinimzeStatusLIstener(TangCallback<MeetingMinimzeStatus> listener) {
        minimizeListener = listener;
    }

    /** Answers on the main thread: refused without an environment, a meeting password, or while in a meeting. */
    public static void joinConference(final Activity activity, final ConferenceReq req, final TangCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (environment == null) {
                    callback.onCallback(new BaseResp<String>(false, 1002, "未初始化环境", null));
                } else if (req.pcode == null || req.pcode.isEmpty()) {
                    callback.onCallback(new BaseResp<String>(false, 1000, "会议密码不能为空", null));
                } else if (meeting != null) {
                    callback.onCallback(new BaseResp<String>(false, 1001, "已在会议中", null));
                } else {
                    meeting = req;
                    activity.startActivity(new Intent(activity, MeetingActivity.class)
                            .putExtra("pcode", req.pcode).putExtra("name", req.name));
                    callback.onCallback(new BaseResp<String>(true, 0, "", req.pcode));
                }
            }
        });
    }

    /** Ends the meeting; its screen closes when it next shows. */
    public static void exitConference() {
        meeting = null;
    }

    /** The SDK's hooks for the code's screen; the stand-in keeps no state for them. */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /** What the meeting screen reports: the user left or ended the meeting. */
    static void report(MeetingStatus status) {
        meeting = null;
        if (statusListener != null) {
            statusListener.onCallback(new BaseResp<MeetingStatus>(true, 0, "", status));
        }
    }

    static void reportMinimize(MeetingMinimzeStatus status) {
        if (minimizeListener != null) {
            minimizeListener.onCallback(new BaseResp<MeetingMinimzeStatus>(true, 0, "", status));
        }
    }
}
