package com.sun.javafx.io.impl.file;

import com.sun.javafx.io.StorageImpl;
import com.sun.javafx.io.impl.AbstractFile;
import com.sun.javafx.io.impl.AbstractFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adapts java.io.File to AbstractFile; every operation delegates to the wrapped file.
 */
public class AbstractFileImpl extends AbstractFile {

    /**
     * Used for directory listing entries, taking the path from the existing File.
     */
    private AbstractFileImpl(File f) {
        file = f;
        filename = file.getPath();
    }

    public AbstractFileImpl(String filename) {
        this.filename = filename;
        // The given string is kept as filename and used to build the File.
        file =  new File(filename);
    }

    public AbstractFileImpl(String parent, String child) {
        // File joins parent and child, and filename takes the resulting path rather than either
        // input string.
        file = new File(parent, child);
        filename = file.getPath();
    }

    public void create() throws IOException {
        // The boolean from createNewFile is ignored, so an already existing file produces no
        // error.
        file.createNewFile();
    }


    /**
     * Tests whether the file or directory denoted by this abstract pathname exists.
     *
     * @return  <code>true</code> if and only if the file or directory denoted
     *          by this abstract pathname exists; <code>false</code> otherwise
     *
     * @throws  SecurityException
     *          If a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkRead(java.lang.String)}</code>
     *          method denies read access to the file
     */
    public boolean exists() {
        return file.exists();
    }


    /**
     * Returns an InputStream Object for reading.
     *
     * @return InputStream
     * @throws IOException if an I/O error occurs.
     */
    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }


    /**
     * Open an output stream for writing.
     * @param overwrite whether the file should be overwritten; otherwise data is appended if it exists
     * @return OutputStream
     * @throws IOException if an I/O error occurs.
     */
    public OutputStream openOutputStream(boolean overwrite ) throws IOException {
        // Logged only when DEBUG is on.
        print("openOutputStream: file="+ file.getAbsolutePath() + " overwrite=" + overwrite);
        // The append flag is the inverse of overwrite: overwrite true truncates the file, while
        // false appends to it if it exists. The absolute path is used.
        return new FileOutputStream(file.getAbsolutePath(), !overwrite);
    }

    /**
     * Returns the absolute pathname string of this abstract pathname.
     * <p>
     * If this abstract pathname is already absolute, then the pathname
     * string is simply returned as if by the <code>{@link #getPath}</code>
     * method.  If this abstract pathname is the empty abstract pathname then
     * the pathname string of the current user directory, which is named by the
     * system property <code>user.dir</code>, is returned.  Otherwise this
     * pathname is resolved in a system-dependent way.  On UNIX systems, a
     * relative pathname is made absolute by resolving it against the current
     * user directory.  On Microsoft Windows systems, a relative pathname is made absolute
     * by resolving it against the current directory of the drive named by the
     * pathname, if any; if not, it is resolved against the current user
     * directory.
     *
     * @return  The absolute pathname string denoting this abstract pathname
     *
     * @throws  SecurityException
     *          If a required system property value cannot be accessed.
     *
     * @see     java.io.File#isAbsolute()
     */
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }


    /**
     * Returns an array of abstract pathnames denoting the files in the
     * directory denoted by this abstract pathname.
     *
     * <p> If this abstract pathname does not denote a directory, then this
     * method returns {@code null}.  Otherwise an array of AbstractFile objects
     * is returned, one for each file or directory in the directory.  Pathnames
     * denoting the directory itself and the directory's parent directory are
     * not included in the result.  Each resulting abstract pathname is
     * constructed from this abstract pathname using the
     * {@link java.io.File#File(java.io.File, java.lang.String) File(File,&nbsp;String)}
     * constructor.  Therefore if this pathname is absolute then each resulting
     * pathname is absolute; if this pathname is relative then each resulting
     * pathname will be relative to the same directory.
     *
     * <p> There is no guarantee that the name strings in the resulting array
     * will appear in any specific order; they are not, in particular,
     * guaranteed to appear in alphabetical order.
     *
     * @return  An array of AbstractFile objects denoting the files and
     *          directories in the directory denoted by this abstract pathname.
     *          The array will contain AbstractFile objects for all files and
     *          directories, except for the pathnames denoting the directory
     *          itself and the directory's parent directory; It will be empty
     *          if the directory is empty.  The array will be
     *          {@code null} if this abstract pathname does not denote a
     *          directory, or if an I/O error occurs.
     *
     */
    public AbstractFile[] listFiles()  {
        // A null from File.listFiles, meaning the path is not a directory or an I/O error
        // occurred, is passed through as null.
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        // One wrapper per entry, in the same order as File.listFiles returns them.
        AbstractFile[] abstractFiles = new AbstractFile[files.length];
        for (int i=0; i<files.length; i++) {
            abstractFiles[i] = new AbstractFileImpl(files[i]);
        }
        return abstractFiles;
    }


    /**
     * Returns an array of abstract pathnames denoting the files in the
     * directory denoted by this abstract pathname.
     *
     * @see File#listFiles(FileFilter)
     */
    public AbstractFile[] listFiles(final AbstractFileFilter filter) {
        // The filter sees each candidate wrapped as an AbstractFile. Accepted entries are wrapped
        // again below for the result.
        File[] files = file.listFiles(new FileFilter(){
            public boolean accept(File pathname) {
                return filter.accept(new AbstractFileImpl(pathname));
            }});
        if (files == null) {
            return null;
        }
        AbstractFile[] abstractFiles = new AbstractFile[files.length];
        for (int i=0; i<files.length; i++) {
            abstractFiles[i] = new AbstractFileImpl(files[i]);
        }
        return abstractFiles;
    }

    /**
     * Creates the directory named by this abstract pathname, including any
     * necessary but nonexistent parent directories.  Note that if this
     * operation fails it may have succeeded in creating some of the necessary
     * parent directories.
     *
     * @return  <code>true</code> if and only if the directory was created,
     *          along with all necessary parent directories; <code>false</code>
     *          otherwise
     *
     * @throws  SecurityException
     *          If a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkRead(java.lang.String)}</code>
     *          method does not permit verification of the existence of the
     *          named directory and all necessary parent directories; or if
     *          the <code>{@link java.lang.SecurityManager#checkWrite(java.lang.String)}</code>
     *          method does not permit the named directory and all necessary
     *          parent directories to be created
     */
    public boolean mkdirs(){
        return file.mkdirs();
    }


    /**
     * Atomically creates a new, empty file named by this abstract pathname if
     * and only if a file with this name does not yet exist.  The check for the
     * existence of the file and the creation of the file if it does not exist
     * are a single operation that is atomic with respect to all other
     * filesystem activities that might affect the file.
     * <P>
     * Note: this method should <i>not</i> be used for file-locking, as
     * the resulting protocol cannot be made to work reliably. The
     * {@link java.nio.channels.FileLock FileLock}
     * facility should be used instead.
     *
     * @throws  IOException
     *          If an I/O error occurred
     *
     * @throws  SecurityException
     *          If a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkWrite(java.lang.String)}</code>
     *          method denies write access to the file
     */
    public void createNewFile() throws IOException{
        // Like create, this ignores whether a new file was actually made.
        file.createNewFile();
    }


    /**
     * Deletes the file or directory denoted by this abstract pathname.  If
     * this pathname denotes a directory, then the directory must be empty in
     * order to be deleted.
     *
     * @return  <code>true</code> if and only if the file or directory is
     *          successfully deleted; <code>false</code> otherwise
     *
     * @throws  SecurityException
     *          If a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkDelete}</code> method denies
     *          delete access to the file
     */
    public boolean delete() throws IOException{
        // Failure is reported by a false return from File.delete, not by an exception.
        return  file.delete();
    }


    /**
     * Returns the length of the file denoted by this abstract pathname.
     * The return value is unspecified if this pathname denotes a directory.
     *
     * @return  The length, in bytes, of the file denoted by this abstract
     *          pathname, or <code>0L</code> if the file does not exist.  Some
     *          operating systems may return <code>0L</code> for pathnames
     *          denoting system-dependent entities such as devices or pipes.
     *
     * @throws  SecurityException
     *          If a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkRead(java.lang.String)}</code>
     *          method denies read access to the file
     */
    public long length() throws IOException{
        return file.length();
    }

    /**
     * Tests whether the application can read the file denoted by this
     * abstract pathname.
     *
     * @return  <code>true</code> if and only if the file specified by this
     *          abstract pathname exists <em>and</em> can be read by the
     *          application; <code>false</code> otherwise
     *
     * @throws  SecurityException
     *          If a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkRead(java.lang.String)}</code>
     *          method denies read access to the file
     */
    public boolean canRead() {
        return file.canRead();
    }

    /**
     * Tests whether the application can write to the file denoted by this
     * abstract pathname.
     *
     * @return  <code>true</code> if and only if the file system actually
     *          contains a file denoted by this abstract pathname <em>and</em>
     *          the application is allowed to write to the file;
     *          <code>false</code> otherwise.
     *
     * @throws  SecurityException
     *          If a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkWrite(java.lang.String)}</code>
     *          method denies write access to the file
     */
    public boolean canWrite() {
        return file.canWrite();
    }

    /**
     * Converts this abstract pathname into a pathname string.  The resulting
     * string uses the {@link File#separator default name-separator character} to
     * separate the names in the name sequence.
     *
     * @return  The string form of this abstract pathname
     */
    public String getPath() {
        return file.getPath();
    }

    /**
     * Returns the name of the file or directory denoted by this abstract
     * pathname.  This is just the last name in the pathname's name
     * sequence.  If the pathname's name sequence is empty, then the empty
     * string is returned.
     *
     * @return  The name of the file or directory denoted by this abstract
     *          pathname, or the empty string if this pathname's name sequence
     *          is empty
     */
    public String getName(){
        return file.getName();
    }


    /**
     * Returns the time that the file denoted by this abstract pathname was
     * last modified.
     *
     * @return  A <code>long</code> value representing the time the file was
     *          last modified, measured in milliseconds since the epoch
     *          (00:00:00 GMT, January 1, 1970), or <code>0L</code> if the
     *          file does not exist or if an I/O error occurs
     *
     * @throws  SecurityException
     *          If a security manager exists and its <code>{@link
     *          java.lang.SecurityManager#checkRead(java.lang.String)}</code>
     *          method denies read access to the file
     */
    public long lastModified() {
        return file.lastModified();
    }

    /**
     * Returns the pathname string of this abstract pathname.  This is just the
     * string returned by the <code>{@link #getPath}</code> method.
     *
     * @return  The string form of this abstract pathname
     */
    public String toString() {
        // Same string as getPath.
        return file.getPath();
    }


    /*---------
     * Data
     ----------*/
    private String filename = null;
    /**
     * The wrapped File is what every method operates on; filename is only stored.
     */
    private File file = null;

     /*---------
     * Debug
     ----------*/
    private static final boolean DEBUG = StorageImpl.DEBUG;

    /**
     * Output goes to standard error, and only when StorageImpl.DEBUG was true when this class was
     * loaded.
     */
    private static void print(String msg) {
       if (DEBUG) {
          System.err.println("AbstractFileImpl."+msg);
       }
    }
}
