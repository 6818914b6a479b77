package com.github.lorsavan.utils;

/**
 * The shared toasts: showShort, showShortTrue, showShortError, showShortWarn (Context, String).
 * The sign module's ToastUtil is the one implementation.
 */
public class ToastUtil extends com.zalmevex.school.sign.utils.ToastUtil {
}
