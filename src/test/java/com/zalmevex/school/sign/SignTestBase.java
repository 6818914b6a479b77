package com.zalmevex.school.sign;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalmevex.LocationTestBase;
import com.zalmevex.school.sign.bean.UserInfoBean;
import com.zalmevex.school.sign.utils.UserUtils;
import com.zalmevex.school.sign.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sign screens against the stand-in sign service, with the user the login saves.
 */
public abstract class SignTestBase extends LocationTestBase {

    /** Saves the user as the login does: ACache "userInfo" and the account "userCode". */
    protected static void login(String code, String name, String type) {
        Utils.getInstance().aCache(RuntimeEnvironment.getApplication()).put("userInfo", new UserInfoBean(name, code, type));
        UserUtils.setUserCodePassWord(RuntimeEnvironment.getApplication(), code, "x");
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** A row as the list would show it. */
    protected static View row(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        return adapter.getView(position, null, (android.view.ViewGroup) list);
    }

    /** The grid of the picker that dropped down last. */
    protected static GridView popupGrid() {
        return (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView);
    }

    /** Runs what the main looper has queued (a picker redraws its field as it lays out). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps OK on the confirmation that showed last. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
