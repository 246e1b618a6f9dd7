package com.sun.javafx.io;

/**
 * Told when an output stream handed out by a FileContents is closed.
 */
public interface StorageListener {

    void outputStreamClosed(String url);
}
