package com.sun.javafx.io;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parts of URL strings. Each method gives null for a URL that doesn't parse.
 */
public final class URLUtil {

    private URLUtil() {
    }

    static URL parse(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static String getHost(String url) {
        URL u = parse(url);
        return u == null ? null : u.getHost();
    }

    /**
     * Returns the path of the URL.
     */
    public static String getFile(String url) {
        URL u = parse(url);
        return u == null ? null : u.getPath();
    }

    /**
     * "http://h:8080/a/b/x" gives "http://h:8080/"; a URL without authority, such as a file: URL,
     * gives its protocol, "file:".
     */
    public static String getBaseURL(String url) {
        URL u = parse(url);
        if (u == null) {
            return null;
        }
        String authority = u.getAuthority();
        return u.getProtocol() + ":" + (authority == null || authority.isEmpty() ? "" : "//" + authority + "/");
    }

    /**
     * Returns the URL up to and including its last '/'.
     */
    public static String asPathURL(String url) {
        return parse(url) == null ? null : url.substring(0, url.lastIndexOf('/') + 1);
    }
}
