package com.sun.javafx.io.impl;

import com.sun.javafx.io.impl.file.AbstractFileImpl;
import com.sun.javafx.io.impl.file.AbstractStorageImpl;

/**
 * This factory class creates implementations of {@code AbstractStorage} and {@code abstractFile}
 */

public class AbstractFactory {

    /**
     * This method returns an implementation of {@code abstractStorage} which is
     * used for the {@code com.sun.javafx.io.Storage}
     */
    public static AbstractStorage getAbstractStorage() {
        // Created on the first call; later calls return the same instance.
        if (null == as) {
            as = new  AbstractStorageImpl();
        }
        return as;
    }

    /**
     * This method returns an implementation of {@code abstractFile} which is
     * used to refer to files in {@code com.sun.javafx.io.Storage}
     */
    public static AbstractFile getAbstractFile(String filename) {
        // Returns a new wrapper on every call, with no caching.
        return  new  AbstractFileImpl(filename);
    }

    /**
     * This method returns an implementation of {@code abstractFile} which is
     * used to refer to files in {@code com.sun.javafx.io.Storage}.
     */
   public static AbstractFile getAbstractFile(String parent, String child) {
        return  new  AbstractFileImpl(parent, child);
    }

    /**
     * Shared storage instance, filled lazily by getAbstractStorage.
     */
    private static AbstractStorage as = null;
}
