package com.altavex.net.util;

import android.content.Context;
import android.text.SpannableString;

/**
 * Message text for display. The app ships no face (emoticon) images, so a message shows as its
 * plain text.
 */
public class FaceUtil {

    public static CharSequence convertNormalStringToSpannableString(Context context, String message, int size, boolean small) {
        return new SpannableString(message == null ? "" : message);
    }
}
