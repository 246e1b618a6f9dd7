/*
 * Answers the storage settings from Config properties, falling back to constants when a key is
 * absent. Size limits are parsed as long; if the value does not parse, its stack trace is printed
 * and the default is returned. Flags use Boolean.parseBoolean, so any text other than "true" in
 * any case reads as false.
 */
package com.sun.javafx.io.impl.file;

import com.sun.javafx.io.impl.AbstractFactory;
import com.sun.javafx.io.impl.AbstractStorage;
import com.sun.javafx.io.impl.file.config.Config;

import java.io.File;

public class AbstractStorageImpl extends AbstractStorage{

    public String getStorageBase() {
        String storageBase = Config.getProperty(BASE_KEY);
        // Uses the storage.base property when set, or else the storage directory that Config
        // reports.
        return ( storageBase != null) ?  storageBase : BASE_DIR;
    }

    public String getDefaultPropertiesFileName() {
        return DEFAULT_PROPERTY_FILE_NAME;
    }

    public long getApplicationSizeLimit() {
        String llimit = Config.getProperty(DOMAIN_LIMIT_KEY);
        print("getApplicationSizeLimit: llimit=" + llimit);

        if (llimit != null) {
            try {
                // The property is scaled by 1024, so "512" gives 524288 bytes.
                return Long.parseLong(llimit)*1024;
            } catch (NumberFormatException nf) {
                nf.printStackTrace();
                return APPLICATION_SIZE_LIMIT;
            }
        }
        return APPLICATION_SIZE_LIMIT;
    }

    public long getFileSizeLimit() {
        String llimit = Config.getProperty(FILE_LIMIT_KEY);
        print("getFileSizeLimit: llimit=" + llimit);

        if (llimit != null) {
            try {
                // Unlike the application limit, this value is used as is, with no scaling.
                return Long.parseLong(llimit);
            } catch (NumberFormatException nf) {
                nf.printStackTrace();
                return FILE_SIZE_LIMIT;
            }
        }
        return FILE_SIZE_LIMIT;
    }

    public char getPlatformSeparatorChar() {
        return File.separatorChar;
    }

    public boolean isTraceEnabled() {
        String traceFlag = Config.getProperty(TRACE_KEY);
        if (traceFlag != null) {
            return Boolean.parseBoolean(traceFlag);
        }
        return false;
    }

    public boolean isEnabled() {
        String enabledFlag = Config.getProperty(ENABLED_KEY);
        if (enabledFlag != null) {
            // An absent key leaves storage enabled; sharing also defaults to true, and trace
            // defaults to false.
            return Boolean.parseBoolean(enabledFlag);
        }
        return true;
    }

    public boolean isSharingEnabled() {
        String shareFlag = Config.getProperty(SHARE_KEY);
        if (shareFlag != null) {
            return Boolean.parseBoolean(shareFlag);
        }

        return true;
    }

    /*---------------
     * Constants
     *----------------*/

    private static final String DOMAIN_LIMIT_KEY = "storage.limit.domain";
    private static final String FILE_LIMIT_KEY = "storage.limit.file";
    private static final String BASE_KEY = "storage.base";
    private static final String TRACE_KEY = "storage.trace";
    private static final String ENABLED_KEY = "storage.enabled";
    private static final String SHARE_KEY = "storage.share";


    private static final String BASE_DIR = Config.getStorageDirectory();

    private static final String DEFAULT_PROPERTY_FILE_NAME = "__defaultPropertyFile.dat";

    /**
     * The defaults are 1048576 bytes per application and 8192 bytes per file.
     */
    private static final long APPLICATION_SIZE_LIMIT = 1024*1024;
    private static final long FILE_SIZE_LIMIT = 8192;
    private static final long SYSTEM_SIZE_LIMIT = 1024*1024*5;


    /*---------
	 * Debug
	 ----------*/

    public static boolean DEBUG = AbstractFactory.getAbstractStorage().isTraceEnabled();

    /**
     * DEBUG is read once, when the class loads, from the storage.trace setting through the
     * factory's shared storage instance.
     */
    private static void print(String msg) {
       if (DEBUG) {
          System.err.println("AbstractStorageImpl."+msg);
       }
    }
}
