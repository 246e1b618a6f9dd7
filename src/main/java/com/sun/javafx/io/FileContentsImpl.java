/*
 * Hands out the streams of one storage entry. Reads pass straight to the file. Each output stream
 * counts its own length, starting from the file's current length when appending or from zero when
 * overwriting, and rejects a write that would go past maxLength. Closing an output stream reports
 * the entry's URL to the listener.
 */
package com.sun.javafx.io;

import com.sun.javafx.io.impl.AbstractFile;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams on an entry's file. An output stream refuses a write that would take the entry past
 * maxLength (a negative maxLength sets no limit) and tells the listener, if any, when it is closed.
 */
public class FileContentsImpl implements FileContents {

    private final AbstractFile file;
    private final String url;
    private final long maxLength;
    private final StorageListener listener;

    public FileContentsImpl(AbstractFile file, String url, long maxLength, StorageListener listener) {
        this.file = file;
        this.url = url;
        this.maxLength = maxLength;
        this.listener = listener;
    }

    public InputStream getInputStream() throws IOException {
        return file.openInputStream();
    }

    public OutputStream getOutputStream(boolean overwrite) throws IOException {
        // When appending, counting starts at the stored length: with maxLength 8 and 4 bytes
        // stored, a 4-byte write reaches 8 and passes, and one more byte is refused.
        final long startLength = overwrite ? 0 : file.length();
        return new FilterOutputStream(file.openOutputStream(overwrite)) {
            private long length = startLength;

            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                // The check runs before any byte reaches the file, so a refused call writes
                // nothing at all.
                if (maxLength >= 0 && length + len > maxLength) {
                    throw new IOException("Write past the maximum length " + maxLength + " of " + url);
                }
                out.write(b, off, len);
                length += len;
            }

            public void close() throws IOException {
                super.close();
                if (listener != null) {
                    listener.outputStreamClosed(url);
                }
            }
        };
    }
}
