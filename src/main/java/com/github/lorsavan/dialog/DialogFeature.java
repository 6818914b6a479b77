/*
 * Four option constants, named in opposing pairs, for DialogUtils.showDialog.
 */
package com.github.lorsavan.dialog;

/**
 * Options of DialogUtils.showDialog.
 */
public enum DialogFeature {
    can_Cancelable, not_Cancelable, finish_Activity, not_finish_Activity
}
