/*
 * Checks StorageImpl against a temporary storage base: entries are created, measured, written,
 * tagged, listed, cleared and deleted, maximums are cut to the application limit, and access is
 * refused. storage.base is set once before any test, while the codebase property is set by each
 * test and cleared after it, together with storage.enabled. Each test uses its own host, so its
 * counts and listings depend only on the entries it makes.
 */
package com.sun.javafx.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageImplTest {

    /**
     * This equals the default application size limit of 1048576 bytes, which applies because no
     * storage.limit.domain is set here.
     */
    private static final long APP_LIMIT = 1024 * 1024;

    @TempDir
    static Path base;

    private final StorageImpl storage = StorageImpl.getInstance();

    @BeforeAll
    static void useTemporaryBase() {
        System.setProperty("storage.base", base.toString());
    }

    @AfterEach
    void restore() {
        System.clearProperty("codebase");
        System.clearProperty("storage.enabled");
    }

    /** Each test takes a host of its own, so no other test's entries are its friends. */
    private static String codebase(String url) {
        System.setProperty("codebase", url);
        return StorageImpl.getCodebase();
    }

    private static String read(FileContents contents) throws IOException {
        try (InputStream in = contents.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void write(FileContents contents, boolean overwrite, String text) throws IOException {
        try (OutputStream out = contents.getOutputStream(overwrite)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void entriesAreCreatedMeasuredAndDeleted() throws IOException {
        String url = codebase("http://entries.test/app/") + "notes.txt";
        assertEquals(100, storage.create(url, 100));
        assertTrue(storage.exists("notes.txt"));
        // exists is expected to take a bare name, so the full URL of the same entry reports false.
        assertFalse(storage.exists(url));
        assertEquals(0, storage.getLength(url));
        assertEquals(100, storage.getMaxLength(url));
        storage.delete(url);
        assertFalse(storage.exists("notes.txt"));
        // Once the entry is deleted, both reading its length and deleting it again throw
        // IOException.
        assertThrows(IOException.class, () -> storage.getLength(url));
        assertThrows(IOException.class, () -> storage.delete(url));
    }

    @Test
    void contentsAreWrittenWithinTheMaximumAndReadBack() throws IOException {
        String cb = codebase("http://contents.test/app/");
        String url = cb + "data";
        storage.create(url, 8);
        List<String> closed = new ArrayList<>();
        FileContents contents = storage.getFileContents(url, closed::add);
        write(contents, true, "abcd");
        write(contents, false, "efgh");
        // The first write overwrites with 4 bytes and the second appends 4, which fills the 8-byte
        // maximum exactly. Each close adds the URL to closed once.
        assertEquals("abcdefgh", read(contents));
        assertEquals(List.of(url, url), closed);
        // Appending one more byte would make 9, which is over 8, so the write is refused.
        // Overwriting counts from 0 again, so "xy" is accepted.
        assertThrows(IOException.class, () -> write(contents, false, "i"));
        write(contents, true, "xy");
        assertEquals("xy", read(contents));
        assertEquals(2, storage.getLength(url));

        IOException missing = assertThrows(IOException.class, () -> storage.getFileContents(cb + "missing", null));
        assertEquals("File not found: " + cb + "missing", missing.getMessage());
    }

    @Test
    void maximumsAreCutToWhatTheApplicationLimitLeaves() throws IOException {
        String cb = codebase("http://policy.test/app/");
        // With nothing stored on this host, both total and available bytes equal the application
        // limit, and the per-file limit is the default 8192.
        assertEquals(APP_LIMIT, storage.getTotalBytes());
        assertEquals(APP_LIMIT, storage.getAvailableBytes());
        assertEquals(8192, storage.getFileSizeLimit());

        assertEquals(600000, storage.create(cb + "a", 600000));
        // a takes 600000 of the 1048576 bytes, so b is cut to the 448576 that remain.
        assertEquals(APP_LIMIT - 600000, storage.create(cb + "b", 600000));
        // A negative maximum is rejected with an IOException.
        assertThrows(IOException.class, () -> storage.setMaxLength(cb + "a", -1));
        assertEquals(100, storage.setMaxLength(cb + "a", 100));
        // After a shrinks to 100, b may grow to 1048576 - 100 = 1048476.
        assertEquals(APP_LIMIT - 100, storage.setMaxLength(cb + "b", APP_LIMIT));
        write(storage.getFileContents(cb + "a", null), true, "0123456789");
        // Available bytes drop by stored length rather than by maximums: writing 10 bytes leaves
        // 1048566.
        assertEquals(APP_LIMIT - 10, storage.getAvailableBytes());

        // an entry in the folder above is a friend too; with it the friends pass the limit
        assertEquals(APP_LIMIT, storage.create("http://policy.test/top", APP_LIMIT));
        // top is granted the whole limit although a and b hold maximums, so the entries below its
        // folder aren't counted for it. The app entries do count top, so nothing is left for them:
        // c gets -1 for 10 bytes, d still gets 0 for 0, and raising d to 5 throws.
        assertEquals(-1, storage.create(cb + "c", 10));
        assertEquals(0, storage.create(cb + "d", 0));
        assertThrows(IOException.class, () -> storage.setMaxLength(cb + "d", 5));
        assertEquals(0, storage.getMaxLength(cb + "d"));
    }

    @Test
    void tagsKeepTheMaximum() throws IOException {
        String url = codebase("http://tags.test/app/") + "tagged";
        storage.create(url, 50);
        // A new entry starts tagged CACHED, and setting the tag leaves its maximum of 50
        // unchanged.
        assertEquals(StorageImpl.CACHED, storage.getTag(url));
        storage.setTag(url, StorageImpl.DIRTY);
        assertEquals(StorageImpl.DIRTY, storage.getTag(url));
        assertEquals(50, storage.getMaxLength(url));
    }

    @Test
    void entriesAreListedAndCleared() throws IOException {
        String cb = codebase("http://list.test/app/");
        // A host with no entries lists as an empty array, not null.
        assertArrayEquals(new String[0], storage.list());
        storage.create(cb + "a", 1);
        storage.create(cb + "b", 1);
        String[] names = storage.list();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a", "b"}, names);
        assertTrue(storage.clear());
        assertArrayEquals(new String[0], storage.list());

        storage.create(cb + "c", 1);
        storage.create("http://list.test/top", 1);
        codebase("http://list.test/");
        assertArrayEquals(new String[] {"top"}, storage.list());
        codebase(cb);
        // clear(cb) removes the app folder's entries but leaves top, whose maximum is still 1.
        assertTrue(storage.clear(cb));
        assertArrayEquals(new String[0], storage.list());
        assertEquals(1, storage.getMaxLength("http://list.test/top"));
    }

    @Test
    void accessIsDeniedOutsideTheCodebaseAndWhenDisabled() throws IOException {
        String cb = codebase("http://access.test:8080/app/sub");
        // A codebase without a trailing slash gets one, and the domain is the scheme, host and
        // port with a closing '/'.
        assertEquals("http://access.test:8080/app/sub/", cb);
        assertEquals("http://access.test:8080/", StorageImpl.getDomain());
        storage.create("http://access.test:8080/app/above", 1);

        // Three URLs are refused: one on another host, one in a folder below the codebase, and one
        // that doesn't parse. The folder above was accepted just before. Every operation throws
        // IOException, and the message is checked for create.
        for (String url : new String[] {"http://other.test:8080/app/sub/x", cb + "below/x", "no url"}) {
            IOException denied = assertThrows(IOException.class, () -> storage.create(url, 1));
            assertEquals("Access denied to " + url, denied.getMessage());
            assertThrows(IOException.class, () -> storage.getLength(url));
            assertThrows(IOException.class, () -> storage.getFileContents(url, null));
            assertThrows(IOException.class, () -> storage.setTag(url, 1));
            assertThrows(IOException.class, () -> storage.delete(url));
        }

        // With storage disabled, create and list throw SecurityException instead of IOException,
        // and both byte counts report 0.
        System.setProperty("storage.enabled", "false");
        assertThrows(SecurityException.class, () -> storage.create(cb + "x", 1));
        assertThrows(SecurityException.class, () -> storage.list());
        assertEquals(0, storage.getAvailableBytes());
        assertEquals(0, storage.getTotalBytes());
    }

    @Test
    void aFileCodebaseIsItsOwnDomain() {
        String cb = codebase(base.toUri().toString());
        // A file: codebase has no host part, so the domain is expected to be the whole codebase.
        assertTrue(cb.startsWith("file:/"));
        assertEquals(cb, StorageImpl.getDomain());
    }
}
