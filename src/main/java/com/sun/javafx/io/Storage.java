package com.sun.javafx.io;

/**
 * The storage type that StorageImpl implements.
 */
public interface Storage {
}
