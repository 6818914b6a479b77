/*
 * Keeps one static, process-wide drawable id for a dialog logo, starting at a bundled default,
 * which any caller may replace.
 */
package com.zalmevex.school.sign.bean;

import com.zalmevex.school.sign.R;

public class SignConfigure {

    /** 弹窗logo **/
    private static int logoRes = R.drawable.defaultpic;

    /**
     * 获取弹窗logo
     */
    public static int getLogoRes() {
        return logoRes;
    }

    /**
     * 设置弹窗logo
     */
    public static void setLogoRes(int logoRes) {
        SignConfigure.logoRes = logoRes;
    }

}
