/*
 * Static configuration for the image cache: a directory path plus mutable key and app-key strings.
 */
package com.quavario.partner.imagecache;

import android.os.Environment;

/**
 * 配置信息
 */
public class ImageCacheConfig {
    /**
     * Computed once when the class loads. The trailing slash lets callers append file names
     * directly.
     */
    public static final String imageDir = Environment
            .getExternalStorageDirectory() + "/fingertips.image/";
    public static String cacheKeyOne = "YOUR_KEY_1";
    public static String cacheKeyTwo = "YOUR_KEY_2";
    public static String cacheKeyThree = "YOUR_KEY_3";
    public static String cacheKeyFour = "YOUR_KEY_4";
    public static String cacheKeyFive = "YOUR_KEY_5";
    public static String appKey = "YOUR_APP_KEY";


}
