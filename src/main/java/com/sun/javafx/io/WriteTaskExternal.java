package com.sun.javafx.io;

/**
 * What WriteTaskImpl calls on the task that owns it.
 */
public interface WriteTaskExternal {

    boolean isStopped();

    int askForBytesToWrite(byte[] buffer);

    void bytesWereWritten(int bytesWritten);
}
