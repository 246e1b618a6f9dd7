/*
 * Singleton that manages per-application persistent entries in MuffinStore, addressed by URL.
 * Operations on a named entry, and listings, first run checkAccess, which requires storage to be
 * enabled and the URL to be on the codebase's host and in a directory the codebase lies in. The
 * store call then runs inside AccessController.doPrivileged. PrivilegedAction cannot throw checked
 * exceptions, so each action returns any IOException as its result and the caller rethrows it.
 * Maximum sizes are budgeted against the application limit read at construction: checkSetMaxSize
 * adds up the maximum sizes of the other accessible entries and trims any request that would go
 * over the limit.
 */
package com.sun.javafx.io;

import com.sun.javafx.io.impl.AbstractFactory;
import com.sun.javafx.io.impl.AbstractFile;
import com.sun.javafx.io.impl.AbstractStorage;
import com.sun.javafx.runtime.SystemProperties;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public final class StorageImpl implements Storage {

    /**
     * create passes CACHED when it makes a new entry.
     */
    public static final int CACHED = 0;
    public static final int TEMPORARY = 1;
    public static final int DIRTY = 2;

    /**
     * Positions in the long array returned by MuffinStore.getMuffinAttributes: the tag first, the
     * maximum size second.
     */
    static final int MUFFIN_TAG_INDEX = 0;
    static final int MUFFIN_MAXSIZE_INDEX = 1;

    /**
     * Read once from AbstractStorage in the constructor and never reassigned afterwards; -1 stands
     * only until then.
     */
    private long _appLimit = -1; // maximum allowed by Application
    private long _fileLimit = -1; // maximum allowed per file

    private static StorageImpl _instance = null;
    private static Properties _prop = null;

    public long getFileSizeLimit() {
        return _fileLimit;
    }

    private StorageImpl() {
        AbstractStorage as = AbstractFactory.getAbstractStorage();
        _appLimit = as.getApplicationSizeLimit();
        _fileLimit = as.getFileSizeLimit();
        print("_appLimit=" + _appLimit);
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls still build
     * only one, and the limits are read only once.
     */
    public static synchronized StorageImpl getInstance() {
        if (_instance == null) {
            _instance = new StorageImpl();
        }
        return _instance;
    }

    /**
     * Matches name exactly, with equals, against the entries listed for the current codebase; an
     * IOException from the listing or the access check is swallowed and reported as false.
     */
    public boolean exists(final String name) {
        try {
            final String[] names = getNames(getCodebase());
            print("exists: name=" + name + " names.length=" + names.length);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    return true;
                }
            }
        } catch (IOException ie) {
            if (DEBUG) {
                ie.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the codebase, always ending with '/'.
     */
    public static String getCodebase() {
        // Adds the trailing slash so entry names can be appended directly, e.g. a codebase ending
        // in /app becomes one ending in /app/.
        String cb = SystemProperties.getCodebase();
        if (cb.charAt(cb.length()-1) != '/') {
           cb += '/';
        }
        return cb;
    }

    /**
     * Returns the base URL of the codebase, ending with '/', or the codebase
     * itself for "file:" URLs.  Also see {@link URLUtil#getBaseURL(String)}.
     */
    public static String getDomain() {
        // A null base URL is returned as null; a base of exactly file:/ is replaced by the whole
        // codebase.
        String codebase = getCodebase();
        String domain = URLUtil.getBaseURL(codebase);
        if (domain != null && !domain.endsWith("/")) {
            domain += '/';
        }
        print("getDomain: codebase=" + codebase + " domain=" + domain);
        if ("file:/".equals(domain))
            return getCodebase();

        return domain;
    }

    /**
     * Get the current storage utilization (in bytes) for the given file.
     * @exception IOException if read error
     */
    public long getLength(final String url) throws IOException {
        // run returns either the size boxed as a Long or the IOException, and the exception is
        // rethrown here outside the privileged block.
        checkAccess(url);
        Object privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    try {
                                        return MuffinStore.getMuffinSize(url);
                                    } catch(IOException ioe) {
                                        return ioe;
                                    }
                                }
                            });
        if (privRet instanceof IOException) {
            throw (IOException)privRet;
        }
        return ((Long)privRet).longValue();
    }

    /**
     * Returns -1 when the store has no attributes for url, otherwise the stored maximum size.
     */
    public long getMaxLength(final String url) throws IOException {
        checkAccess(url);
        Object privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    try {
                                        long longArray[] =
                                            MuffinStore.getMuffinAttributes(url);
                                        if (longArray == null) {
                                            return new Long(-1);
                                        }
                                        return new Long(longArray[MUFFIN_MAXSIZE_INDEX]);
                                    } catch(IOException ioe) {
                                        return ioe;
                                    }
                                }
                            });
        if (privRet instanceof IOException) {
            throw (IOException)privRet;
        }
        print("getMaxLength: privRet=" + ((Long)privRet).longValue());
        return ((Long)privRet).longValue();
    }

    /**
     * Set the maximum size of the file.
     */
    public long setMaxLength(final String url, long maxsize) throws IOException {

        // Checks run in order: access, then an outright rejection of negative sizes, then the
        // budget check. The entry's tag is preserved by reading it with getTag and writing it back
        // with the new size. The value returned is the size actually granted, which may be below
        // maxsize.
        long newmaxsize = maxsize;
        checkAccess(url);
        if (maxsize < 0) {
            throw new IOException("Error: attempt to set maxSize to " + maxsize);
        }

        // checkSetMaxSize returns either maxsize or the remaining budget; a negative result means
        // the other entries already exceed the limit, e.g. friends totalling 1200 under a limit of
        // 1000.
        if( (newmaxsize = checkSetMaxSize(url, maxsize)) < 0 ) {
            throw new IOException("Error: attempt to set maxSize to " + maxsize + " rejected; too big?");
        }

        final long newMaxSizeFinal = newmaxsize; // to hand to the closure
        Object privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    try {
                                        // change the current maxsize in place
                                        MuffinStore.putMuffinAttributes(url, getTag(url), newMaxSizeFinal);
                                        return null;
                                    } catch(IOException ioe) {
                                        return ioe;
                                    }
                                }
                            });

        print("setMaxLength: url=" + url + " maxsize=" + maxsize + " privRet=" + privRet + " newmaxsize=" + newmaxsize);

        if( null != privRet && privRet instanceof IOException ) {
            throw (IOException)privRet;
        }

        return newmaxsize;
    }

    /**
     * find our friend Muffins (other Muffins from our host) and check whether
     * maxsize fits into our appLimit together with their maximum sizes.
     * If it does, maxsize is returned; otherwise what is left of the appLimit
     * after the friends' maximum sizes.
     */
    private long checkSetMaxSize(final String url, long maxsize) throws IOException {
        print("checkSetMaxSize: url=" + url);

        // Lists the entries accessible from url; each one other than url itself adds its maximum
        // size to the total.
        Object privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    try {
                                        return MuffinStore.getAccessibleMuffins(url);
                                    } catch(IOException ioe) {
                                        return ioe;
                                    }
                                }
                            });

        if( privRet instanceof IOException ) {
            throw (IOException)privRet;
        }
        String friendMuffins[] = (String[])privRet;

        long friendMuffinsTotalMaxSize = 0;
        if( friendMuffins != null ) {
            // find out how much of our Application Limit is defined
            for ( int i = 0; i < friendMuffins.length; ++i ) {
                if( friendMuffins[i] == null) continue;
                final String friendMuffin = friendMuffins[i];
                if( friendMuffin.equals(url) ) continue; // skip ourself
                print("checkSetMaxSize: friendMuffin=" + friendMuffin);
                // getMaxLength runs checkAccess on each friend URL, so a friend that fails it, or
                // whose attributes cannot be read, aborts the whole check with an IOException. A
                // friend with no attributes counts as -1.
                privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    try {
                                        long maxLen = getMaxLength(friendMuffin);
                                        return new Long(maxLen);
                                    } catch(IOException ioe) {
                                        return ioe;
                                    }
                                }
                            });
                    if( privRet instanceof IOException) {
                        throw (IOException)privRet;
                    }
                    friendMuffinsTotalMaxSize += ((Long)privRet).longValue();
            }

        }

        // calculate what our new sizing is if our request is granted:
        // the friends' maximum sizes plus the request

        final long totalRequestedMaxSize = maxsize + friendMuffinsTotalMaxSize;
        // Example with _appLimit 1000 and friends summing to 500: a request of 400 totals 900 and
        // is granted as it stands, while a request of 600 totals 1100 and is cut to 500.
        print("checkSetMaxSize:_appLimit=" + _appLimit +
              " maxsize=" + maxsize + " totalRequestedMaxSize=" + totalRequestedMaxSize +
              " friendMuffinsTotalMaxSize=" + friendMuffinsTotalMaxSize);

        // check our maxSize request against what we have to work with
        if(totalRequestedMaxSize > _appLimit) {
            // siblings' plus maxsize over limit
            return reconcileMaxSize(maxsize, friendMuffinsTotalMaxSize, _appLimit);
        } else {
            return maxsize; // OK
        }
    }

    /*
     * determine what can still be allocated to us:
     * what is left of applimit after the friends' maximum sizes
     */
    private long reconcileMaxSize(long maxsize, long friendMuffinsTotalMaxSize, long applimit) {
        // maxsize is not used: the grant is the limit minus the friends' total, so 1000 - 500
        // gives 500, and a friends' total above the limit gives a negative value.
        return applimit - friendMuffinsTotalMaxSize;
    }

    /**
     * @exception IOException if read error
     */
    private String[] getAccessibleMuffins(final String url) throws IOException {
        return MuffinStore.getAccessibleMuffins(url);
    }

    /**
     * Create a new empty file.
     * @exception IOException if no access
     * @return a long that states the maxsize set (may be smaller); -1 if the size cannot be granted
     */
    public long create(final String url, long maxsize) throws IOException {
        // Requests of zero or less skip the budget check and are stored as given. A positive
        // request may come back smaller, or as -1 without anything being created when the budget
        // is already used up.
        checkAccess(url);
        long newmaxsize = maxsize;
        if( maxsize > 0 ) {
            if( (newmaxsize = checkSetMaxSize(url, maxsize)) < 0 ) {
                return -1;
            }
        }
        final long maxSizeToSet = newmaxsize;
        // The entry is created with the CACHED tag and the granted size, and the caller gets that
        // same size back.
        Object privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    try {
                                        MuffinStore.createMuffinEntry(url, CACHED, maxSizeToSet);
                                        return new Long(maxSizeToSet);
                                    } catch(IOException ioe) {
                                        return ioe;
                                    }
                                }
                            });
        if( privRet instanceof IOException ) {
            throw (IOException)privRet;
        }
        print("create(url=" + url + " maxsize=" + maxsize + ") 6 l=" + ((Long)privRet).longValue());
        return ((Long)privRet).longValue();
    }

    /**
     * Get the FileContents of the given file ...
     */
    public FileContents getFileContents(final String url, final StorageListener listener) throws IOException {
        // A null from the store becomes an IOException. The contents object also receives the
        // current maximum size, read through getMaxLength, which runs its own access check.
        checkAccess(url);
        print("getFileContents(url=" + url + ")");
        AbstractFile f = (AbstractFile)AccessController.doPrivileged(new PrivilegedAction<Object>() {
                public Object run() {
                    return MuffinStore.getMuffinFile(url);
                }
            });

        if( f == null ) {
            print("getFileContents(" + url + "): f=null");
            throw new IOException("File not found: " + url);
        }

        return new FileContentsImpl(f, url, getMaxLength(url), listener);
    }

    /**
     * Delete a previously created file.
     * @exception IOException if read error
     */
    public void delete(final String url) throws IOException {
        // Access is checked before removal, and a removal failure surfaces as the rethrown
        // IOException.
        checkAccess(url);
        Object privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    try {
                                        MuffinStore.removeMuffinEntry(url);
                                        return null;
                                    } catch(IOException ioe) {
                                        return ioe;
                                    }
                                }
                            });
        if( null != privRet && privRet instanceof IOException ) {
            throw (IOException)privRet;
        }
    }

    /**
     * Clear the files for this codebase.
     * @exception IOException if read error
     */
    public boolean clear() throws IOException {
        return clear(getCodebase());
    }

    /**
     * Clear the files for the given codebase.
     * @exception IOException if read error
     */
    public boolean clear(final String codebase) throws IOException {
        print("StorageImpl.clear: START");
        // list returns names relative to the codebase, so each one is prefixed with it before
        // removal.
        final String[] names = list(codebase);

        if( names == null ) return true; // nothing to do

        print("clear: names.length=" + names.length);

        // A null listing counts as nothing to clear. Entries are removed in order and the first
        // failure stops the loop, so entries removed earlier stay removed and the IOException is
        // rethrown; otherwise the result is always true.
        Object privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    for( int i=0; i < names.length; ++i ) {
                        print("clear: names[" + i + "]=" + names[i]);
                        MuffinStore.removeMuffinEntry(codebase + names[i]);
                    }
                    return null;
                } catch(IOException ioe) {
                    return ioe;
                }
            }
        } );
        if( privRet != null ) throw (IOException)privRet;
        return true;
    }

    /**
     * Get the current number of free/available bytes for this application.
     */
    public long getAvailableBytes() {
        // Disabled storage reports 0. Otherwise the current lengths of the listed entries are
        // summed and subtracted from the application limit, e.g. entries of 100 and 250 under a
        // limit of 1000 leave 650. An IOException is swallowed, so only the lengths summed before
        // it are subtracted.
        if (!AbstractFactory.getAbstractStorage().isEnabled())
            return 0;

        long used = 0;

        try {
            final String[] names = list();
            if (names == null) return getTotalBytes();
            for (int i = 0; i < names.length; i++) {
                used += getLength(getCodebase() + names[i]);
            }
        } catch (IOException ie) {
            if (DEBUG) {
                ie.printStackTrace();
            }
        }
        return getTotalBytes() - used;
    }

    /**
     * Get the total number of accessible bytes for this application.
     */
    public long getTotalBytes() {
        // Reports the limit read at construction, or 0 when storage is disabled.
        if (!AbstractFactory.getAbstractStorage().isEnabled())
            return 0;

        return _appLimit;
    }

    /**
     * Get the current files for this app.
     * @exception IOException if read error
     */
    public String[] list() throws IOException {
        return list(getCodebase());
    }

    /**
     * Lists all local cache files in the given codebase.
     *
     * @param codebase The source codebase
     * @exception IOException if read error
     * @return list of files
     */
    private String[] list(final String codebase) throws IOException {
        return getNames(codebase);
    }

    private String[] getNames(final String url) throws IOException {
        // Converts url with URLUtil.asPathURL inside a privileged block first, then checks access
        // on that converted form before asking the store for names.
        final String pathUrl = (String) AccessController.doPrivileged(
                            new PrivilegedAction<Object>() {
                                public Object run() {
                                    String purl = URLUtil.asPathURL(url);
                                    print("getNames: url=" + url +
                                          " purl=" + purl);
                                    return purl;
                                }
                           } );

        checkAccess(pathUrl);
        return (String[]) (AccessController.doPrivileged(
                new PrivilegedAction<Object>() {
                    public Object run() {
                        // The result may be null; clear and getAvailableBytes treat null as an
                        // empty listing.
                        String names[] = MuffinStore.getMuffinNames(pathUrl);
                        print("getNames(" + url + ") 3: pathUrl=" + pathUrl +
                              " names=" + names );
                        return names;
                    }
                 } ) );
    }

    public int getTag(final String url) throws IOException {
        checkAccess(url);
        // The tag is the first attribute, narrowed from long to int.
        Object privRet = AccessController.doPrivileged(new PrivilegedAction<Object>() {
                                public Object run() {
                                    try {
                                        long[] attributes = MuffinStore.getMuffinAttributes(url);
                                        return new Integer((int)attributes[MUFFIN_TAG_INDEX]);
                                    } catch(IOException ioe) {
                                        return ioe;
                                    }
                                }
                            });
        if( null != privRet && privRet instanceof IOException ) {
            throw (IOException)privRet;
        }
        return ((Integer)privRet).intValue();
    }

    public void setTag(final String url, final int tag) throws IOException {
        checkAccess(url);
        // Rewrites the attributes with the new tag and the entry's current maximum size, so only
        // the tag changes.
        Object privRet = AccessController.doPrivileged(
                                    new PrivilegedAction<Object>() {
                                               public Object run() {
                                                   try {
                                                       MuffinStore.putMuffinAttributes(
                                                            url, tag, getMaxLength(url));
                                                       return null;
                                                   } catch(IOException ioe) {
                                                       return ioe;
                                                   }
                                               }
                                        } );
        if( null != privRet && privRet instanceof IOException ) {
            throw (IOException)privRet;
        }
    }


    /**
     * Three gates apply. Disabled storage raises an unchecked SecurityException rather than an
     * IOException. The url must be on the codebase's host. The url's file part is cut after its
     * last slash, and the codebase's file part must start with that prefix: with a codebase file
     * of /app/, files /app/data and /data pass while /other/data fails. A file part with no slash
     * passes once the host matches.
     */
    private void checkAccess(String url) throws IOException {
        if (!AbstractFactory.getAbstractStorage().isEnabled())
            throw new SecurityException("Storage is Disabled");
        String codebase = getCodebase(); // codebase considered trustworthy
        if( codebase != null ) {
            // urls regardless must be qualified same host as codebase
            if( url==null || !URLUtil.getHost(codebase).equals(URLUtil.getHost(url)) ) {
                print("checkAccess 2: codebase=" + codebase + " url=" + url);
                throwAccessDenied(url);
            }
            // obtain the relative path of url
            String file = URLUtil.getFile(url);
            if (file == null)
                throwAccessDenied(url);
            int idx = file.lastIndexOf('/');
            if( idx == -1 ) return ; // no directory part in the path
            if( !URLUtil.getFile(codebase).startsWith(file.substring(0, idx+1)) ) {
                print("checkAccess 4: codebase.getFile=" + URLUtil.getFile(codebase) + " url=" + url + " file.substring=" + file.substring(0,idx+1));
                throwAccessDenied(url);
            }
        }
    }

    /**
     * Always throws, so every call to it ends the checking method.
     */
    private void throwAccessDenied(String url) throws
        IOException {
        throw new IOException("Access denied to " + url);
    }


   // for debugging...
    public static boolean DEBUG =
                AbstractFactory.getAbstractStorage().isTraceEnabled();

    /**
     * Writes to standard error with the class name as a prefix, only while DEBUG is true; DEBUG
     * starts as the storage trace setting.
     */
    private static void print(String msg) {
        if (DEBUG) {
            System.err.println("StorageImpl." + msg);
        }
    }

}
