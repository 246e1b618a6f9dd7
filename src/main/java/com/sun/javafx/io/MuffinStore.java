package com.sun.javafx.io;

import com.sun.javafx.io.impl.AbstractFactory;
import com.sun.javafx.io.impl.AbstractFile;
import com.sun.javafx.io.impl.AbstractFileFilter;
import com.sun.javafx.io.impl.AbstractStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The persistent store behind StorageImpl. Each entry is a file under the storage base, in a
 * folder for its URL's host (and port) and path. The tags and maximum sizes of a folder's entries
 * are kept beside them in a properties file named by getDefaultPropertiesFileName(), which
 * listings skip.
 */
final class MuffinStore {

    private static final String TAG_SUFFIX = ".tag";
    private static final String MAXSIZE_SUFFIX = ".maxsize";

    private MuffinStore() {
    }

    static synchronized void createMuffinEntry(String url, int tag, long maxsize) throws IOException {
        AbstractFile folder = getFolder(url);
        folder.mkdirs();
        AbstractFactory.getAbstractFile(folder.getPath(), getName(url)).create();
        putMuffinAttributes(url, tag, maxsize);
    }

    /**
     * Returns the entry's file, or null when there is no such entry.
     */
    static AbstractFile getMuffinFile(String url) {
        AbstractFile folder = getFolder(url);
        if (folder == null) {
            return null;
        }
        AbstractFile file = AbstractFactory.getAbstractFile(folder.getPath(), getName(url));
        return file.exists() ? file : null;
    }

    static long getMuffinSize(String url) throws IOException {
        return getExistingFile(url).length();
    }

    /**
     * Returns {tag, maxsize}, or null for an entry with no attributes.
     */
    static synchronized long[] getMuffinAttributes(String url) throws IOException {
        getExistingFile(url);
        Properties properties = load(url);
        String name = getName(url);
        String maxsize = properties.getProperty(name + MAXSIZE_SUFFIX);
        if (maxsize == null) {
            return null;
        }
        long[] attributes = new long[2];
        attributes[StorageImpl.MUFFIN_TAG_INDEX] = Long.parseLong(properties.getProperty(name + TAG_SUFFIX));
        attributes[StorageImpl.MUFFIN_MAXSIZE_INDEX] = Long.parseLong(maxsize);
        return attributes;
    }

    static synchronized void putMuffinAttributes(String url, int tag, long maxsize) throws IOException {
        getExistingFile(url);
        Properties properties = load(url);
        String name = getName(url);
        properties.setProperty(name + TAG_SUFFIX, Integer.toString(tag));
        properties.setProperty(name + MAXSIZE_SUFFIX, Long.toString(maxsize));
        store(url, properties);
    }

    static synchronized void removeMuffinEntry(String url) throws IOException {
        if (!getExistingFile(url).delete()) {
            throw new IOException("Cannot delete " + url);
        }
        Properties properties = load(url);
        String name = getName(url);
        properties.remove(name + TAG_SUFFIX);
        properties.remove(name + MAXSIZE_SUFFIX);
        store(url, properties);
    }

    /**
     * Returns the bare names of the entries in the folder of pathUrl; empty when there are none.
     */
    static String[] getMuffinNames(String pathUrl) {
        AbstractFile folder = getFolder(pathUrl);
        final String propertiesFileName = AbstractFactory.getAbstractStorage().getDefaultPropertiesFileName();
        AbstractFile[] files = folder == null ? null : folder.listFiles(new AbstractFileFilter() {
            public boolean accept(AbstractFile file) {
                // listFiles gives null for a file, so subfolders are skipped too
                return !file.getName().equals(propertiesFileName) && file.listFiles() == null;
            }
        });
        if (files == null) {
            return new String[0];
        }
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }

    /**
     * Returns the full URLs of the entries on url's host in url's folder or a folder above it.
     */
    static String[] getAccessibleMuffins(String url) throws IOException {
        String path = URLUtil.getFile(url);
        String prefix = url.substring(0, url.lastIndexOf(path));
        List<String> urls = new ArrayList<String>();
        for (int i = path.lastIndexOf('/'); i >= 0; i = path.lastIndexOf('/', i - 1)) {
            String folderUrl = prefix + path.substring(0, i + 1);
            for (String name : getMuffinNames(folderUrl)) {
                urls.add(folderUrl + name);
            }
        }
        return urls.toArray(new String[0]);
    }

    private static AbstractFile getExistingFile(String url) throws IOException {
        AbstractFile file = getMuffinFile(url);
        if (file == null) {
            throw new IOException("File not found: " + url);
        }
        return file;
    }

    /**
     * The folder of the URL's host, port and path under the storage base, or null for a URL that
     * doesn't parse.
     */
    private static AbstractFile getFolder(String url) {
        URL u = URLUtil.parse(url);
        if (u == null) {
            return null;
        }
        String path = u.getPath();
        String folder = u.getHost() + (u.getPort() == -1 ? "" : "_" + u.getPort())
                + path.substring(0, path.lastIndexOf('/') + 1);
        return AbstractFactory.getAbstractFile(AbstractFactory.getAbstractStorage().getStorageBase(),
                folder.replace('/', AbstractStorage.getSeparator()));
    }

    private static String getName(String url) {
        String path = URLUtil.getFile(url);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static AbstractFile getPropertiesFile(String url) {
        return AbstractFactory.getAbstractFile(getFolder(url).getPath(),
                AbstractFactory.getAbstractStorage().getDefaultPropertiesFileName());
    }

    private static Properties load(String url) throws IOException {
        Properties properties = new Properties();
        AbstractFile file = getPropertiesFile(url);
        if (file.exists()) {
            try (InputStream in = file.openInputStream()) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static void store(String url, Properties properties) throws IOException {
        try (OutputStream out = getPropertiesFile(url).openOutputStream(true)) {
            properties.store(out, null);
        }
    }
}
