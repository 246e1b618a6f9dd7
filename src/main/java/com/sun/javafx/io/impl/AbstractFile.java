package com.sun.javafx.io.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file in the storage, as created by {@code AbstractFactory}.
 */
public abstract class AbstractFile {

    public abstract void create() throws IOException;

    public abstract boolean exists();

    public abstract InputStream openInputStream() throws IOException;

    /**
     * @param overwrite whether the file is overwritten; otherwise data is appended if it exists
     */
    public abstract OutputStream openOutputStream(boolean overwrite) throws IOException;

    public abstract String getAbsolutePath();

    /**
     * Returns the files in this directory, or null if this is not a directory.
     */
    public abstract AbstractFile[] listFiles();

    public abstract AbstractFile[] listFiles(AbstractFileFilter filter);

    public abstract boolean mkdirs();

    public abstract void createNewFile() throws IOException;

    public abstract boolean delete() throws IOException;

    public abstract long length() throws IOException;

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract String getPath();

    public abstract String getName();

    public abstract long lastModified();
}
