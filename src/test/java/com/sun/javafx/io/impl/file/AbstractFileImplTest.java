/*
 * Exercises the file-backed AbstractFile from AbstractFactory inside a temporary folder: nested
 * folders are created, a file is written by overwriting and by appending, the folder is listed
 * with and without a filter, and files are deleted.
 */
package com.sun.javafx.io.impl.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javafx.io.impl.AbstractFactory;
import com.sun.javafx.io.impl.AbstractFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractFileImplTest {

    @TempDir
    Path folder;

    private static void write(AbstractFile file, boolean overwrite, String text) throws IOException {
        try (OutputStream out = file.openOutputStream(overwrite)) {
            out.write(text.getBytes());
        }
    }

    @Test
    void filesAreCreatedWrittenListedAndDeleted() throws IOException {
        AbstractFile dir = AbstractFactory.getAbstractFile(folder.resolve("a/b").toString());
        assertFalse(dir.exists());
        assertTrue(dir.mkdirs());
        AbstractFile file = AbstractFactory.getAbstractFile(dir.getPath(), "x.txt");
        assertEquals("x.txt", file.getName());
        // A path that isn't a directory, here one that doesn't exist yet, lists as null.
        assertNull(file.listFiles());
        file.create();
        assertTrue(file.exists() && file.canRead() && file.canWrite());
        write(file, true, "abc");
        write(file, false, "de");
        // Three bytes written with overwrite, then two appended, give length 5, and a later
        // overwrite with one byte cuts it to 1.
        assertEquals(5, file.length());
        try (InputStream in = file.openInputStream()) {
            assertEquals("abcde", new String(in.readAllBytes()));
        }
        write(file, true, "z");
        assertEquals(1, file.length());

        AbstractFactory.getAbstractFile(dir.getPath(), "y.dat").createNewFile();
        // The unfiltered listing counts both files, while the filter keeps only x.txt.
        assertEquals(2, dir.listFiles().length);
        AbstractFile[] texts = dir.listFiles(f -> f.getName().endsWith(".txt"));
        assertEquals(1, texts.length);
        assertEquals(file.getAbsolutePath(), texts[0].getAbsolutePath());

        // A folder that still holds a file isn't deleted, and delete reports this by returning
        // false rather than throwing.
        assertFalse(dir.delete());
        assertTrue(file.delete());
        assertFalse(file.exists());
    }
}
