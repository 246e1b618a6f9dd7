package com.sun.javafx.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The contents of one storage entry, as returned by StorageImpl.getFileContents.
 */
public interface FileContents {

    InputStream getInputStream() throws IOException;

    /**
     * @param overwrite whether the entry is overwritten; otherwise data is appended
     */
    OutputStream getOutputStream(boolean overwrite) throws IOException;
}
