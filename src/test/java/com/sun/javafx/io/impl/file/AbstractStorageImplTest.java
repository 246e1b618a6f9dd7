/*
 * Checks how the file-backed AbstractStorage reads its settings from six system properties, and
 * what it uses when a property is unset or doesn't parse. Each test sets all six through set,
 * which assigns values to KEYS in order and clears a key given null. After each test, every key is
 * put back as it was or cleared.
 */
package com.sun.javafx.io.impl.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javafx.io.impl.AbstractFactory;
import com.sun.javafx.io.impl.AbstractStorage;
import com.sun.javafx.io.impl.file.config.Config;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AbstractStorageImplTest {

    private static final String[] KEYS = {"storage.base", "storage.limit.domain", "storage.limit.file",
            "storage.trace", "storage.enabled", "storage.share"};

    private final AbstractStorage storage = AbstractFactory.getAbstractStorage();
    /**
     * JUnit makes a new instance for each test, so this copy holds the properties as they were
     * when that test began.
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @AfterEach
    void restore() {
        for (String key : KEYS) {
            if (saved.getProperty(key) == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, saved.getProperty(key));
            }
        }
    }

    private static void set(String... values) {
        for (int i = 0; i < KEYS.length; i++) {
            if (values[i] == null) {
                System.clearProperty(KEYS[i]);
            } else {
                System.setProperty(KEYS[i], values[i]);
            }
        }
    }

    @Test
    void settingsHaveDefaults() {
        set(null, null, null, null, null, null);
        assertEquals(Config.getStorageDirectory(), storage.getStorageBase());
        assertTrue(storage.getStorageBase().startsWith(System.getProperty("user.home")));
        // With nothing set, the application limit is 1048576 bytes, the file limit is 8192,
        // tracing is off, and storage and sharing are on.
        assertEquals(1024 * 1024, storage.getApplicationSizeLimit());
        assertEquals(8192, storage.getFileSizeLimit());
        assertFalse(storage.isTraceEnabled());
        assertTrue(storage.isEnabled());
        assertTrue(storage.isSharingEnabled());
    }

    @Test
    void settingsAreReadFromTheSystemProperties() {
        set("/srv/storage", "2", "100", "TRUE", "false", "no");
        assertEquals("/srv/storage", storage.getStorageBase());
        // storage.limit.domain is read in kilobytes, so "2" gives 2048, while the file limit "100"
        // stays 100 bytes. "TRUE" turns tracing on, and "no" turns sharing off.
        assertEquals(2048, storage.getApplicationSizeLimit());
        assertEquals(100, storage.getFileSizeLimit());
        assertTrue(storage.isTraceEnabled());
        assertFalse(storage.isEnabled());
        assertFalse(storage.isSharingEnabled());
    }

    @Test
    void limitsThatDoNotParseFallBackToTheDefaults() {
        set(null, "2k", "a lot", null, null, null);
        // Limits that aren't whole numbers, such as "2k" or "a lot", fall back to the defaults
        // instead of throwing.
        assertEquals(1024 * 1024, storage.getApplicationSizeLimit());
        assertEquals(8192, storage.getFileSizeLimit());
    }
}
