package com.sun.javafx.io.impl;

/**
 * A filter for AbstractFile.listFiles.
 */
public interface AbstractFileFilter {

    boolean accept(AbstractFile file);
}
