/*
 * Loads build.prop from the Android system root directory into a Properties table when
 * constructed, then answers key lookups from it with a caller-supplied default.
 */
package com.quavario.partner.utils.ui;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {
    private final Properties properties = new Properties();

    private BuildPropReader() throws IOException {
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    /**
     * Each call reads the file again. An IOException from opening or loading it goes to the
     * caller.
     */
    public static BuildPropReader getInstance() throws IOException {
        return new BuildPropReader();
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
