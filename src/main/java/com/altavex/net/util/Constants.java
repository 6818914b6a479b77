package com.altavex.net.util;

/** Places on the device's shared storage. */
public class Constants {
    /** Where the image loader may keep its disk cache. */
    public static final String IMG_CACHE_PATH = SDCardUtils.getSDCardPath() + "/hxsj/images";
}
