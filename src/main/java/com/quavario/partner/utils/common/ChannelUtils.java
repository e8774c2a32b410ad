/*
 * Reads two channel keys from BuildInfo's meta-data bundle and turns any value into text, so a
 * numeric entry comes back as its digits.
 */
package com.quavario.partner.utils.common;

import android.os.Bundle;

/**
 * Distribution channels from the manifest's application meta-data; empty when not set.
 */
public class ChannelUtils {

    public static String getUmengChannel() {
        return read("UMENG_CHANNEL");
    }

    public static String getChannel() {
        return read("CHANNEL");
    }

    private static String read(String key) {
        Bundle data = BuildInfo.metaData();
        Object value = data == null ? null : data.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
