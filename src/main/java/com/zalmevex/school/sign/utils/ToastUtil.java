/*
 * Shows short toasts from custom layouts. There is a plain text toast, a system toast built from a
 * string resource, and three icon toasts that differ only in their background drawable. All three
 * icon variants go through one private builder that inflates toast_layout and centres the toast.
 */
package com.zalmevex.school.sign.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.school.sign.R;

/**
 * Toast工具类
 */

public class ToastUtil {

    /**
     * Inflates normal_toast_layout with no parent and puts the text into its toast_text view.
     * Unlike the icon variants, gravity keeps the system default here.
     */
    public static void showShort(Context context, String info) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        View mView = View.inflate(context, R.layout.normal_toast_layout, null);
        TextView toastText = (TextView) mView.findViewById(R.id.toast_text);
        toastText.setText(info);
        toast.setView(mView);
        toast.show();
    }

    /**
     * Uses the platform's standard toast view, so it does not match the custom styling of the
     * other methods.
     */
    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortTrue(Context context, String str) {
        // The three public icon methods pass only a different drawable id, which selects the
        // success, error or warning background.
        showToastWithIco(context, str, R.drawable.true_taost_bg);
    }

    public static void showShortError(Context context, String str) {
        showToastWithIco(context, str, R.drawable.error_taost_bg);
    }
    public static void showShortWarn(Context context, String str) {
        showToastWithIco(context, str, R.drawable.warn_taost_bg);
    }

    /**
     * 弹出加了图标的Toast
     *
     * @param context
     * @param str
     * @param bgRes
     */
    private static void showToastWithIco(@NonNull Context context, @NonNull String str,
                                         @DrawableRes @NonNull int bgRes) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centred with zero x and y offsets, so icon toasts appear mid-screen rather than at the
        // default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        View mView = View.inflate(context, R.layout.toast_layout, null);
        TextView text = (TextView) mView.findViewById(R.id.toast_text);
        ImageView toastImg = (ImageView) mView.findViewById(R.id.toast_bg);
        text.setText(str);
        // Sets the background image chosen by the calling wrapper behind the text.
        toastImg.setImageResource(bgRes);
        toast.setView(mView);
        toast.show();
    }
}
