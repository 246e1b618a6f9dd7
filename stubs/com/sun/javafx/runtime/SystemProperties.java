/*
 * Stand-in for the host runtime, which no registry serves: only what this library calls.
 */
package com.sun.javafx.runtime;

import java.io.File;

public final class SystemProperties {
    private SystemProperties() {
    }

    /**
     * The system property "codebase", else the file: URL of the working folder.
     */
    public static String getCodebase() {
        String codebase = System.getProperty("codebase");
        return codebase != null ? codebase : new File(System.getProperty("user.dir")).toURI().toString();
    }
}
