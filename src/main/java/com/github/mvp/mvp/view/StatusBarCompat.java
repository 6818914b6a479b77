package com.github.mvp.mvp.view;

/**
 * The same helper as com.github.mvp.view.StatusBarCompat.
 */
public class StatusBarCompat extends com.github.mvp.view.StatusBarCompat {
}
