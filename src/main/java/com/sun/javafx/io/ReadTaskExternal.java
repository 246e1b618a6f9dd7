package com.sun.javafx.io;

/**
 * What ReadTaskImpl calls on the task that owns it.
 */
public interface ReadTaskExternal {

    boolean isStopped();

    void bytesWereRead(byte[] buffer, int bytesRead);
}
