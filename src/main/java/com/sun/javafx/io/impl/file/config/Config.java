package com.sun.javafx.io.impl.file.config;

import java.io.File;

/**
 * The storage settings, read from the system properties.
 */
public final class Config {

    private Config() {
    }

    public static String getProperty(String key) {
        return System.getProperty(key);
    }

    /**
     * The default storage folder, under the user's home.
     */
    public static String getStorageDirectory() {
        return System.getProperty("user.home") + File.separator + ".storage";
    }
}
