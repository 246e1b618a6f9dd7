package com.sun.javafx.io.impl;

public abstract class AbstractStorage  {

    /**
     * Returns the static base path of the Storage
     */
    public abstract String getStorageBase();


    /**
     * Storage limit per application to prevent running out of disk space
     */
    public abstract long getApplicationSizeLimit();

   /**
     * Size limit of a single file
     */
    public abstract long getFileSizeLimit();

   /**
     * Default file to store static property settings in the file system
     */
    public abstract  String getDefaultPropertiesFileName();

    /**
     * Platform dependent directory separator {@code java.io.File.separatorChar}
     */
    public abstract char getPlatformSeparatorChar();

    /**
     * Set trace log on/off. The default is off.
     */
    public abstract boolean isTraceEnabled();

    /**
     * Enable the Storage.
     * The default is true.
     */
    public abstract boolean isEnabled();

    /**
     * Enable cross domain sharing.
     * The default is true.
     */
    public abstract boolean isSharingEnabled();


    /*
     * Platform dependent directory separator {@code java.io.File.separatorChar}
     */
    public static char getSeparator(){
        // (char)0 marks the separator as not yet loaded. The first call asks the storage
        // implementation for it and caches the result for later calls.
        if ((char)0 == separatorChar) {
            separatorChar = AbstractFactory.getAbstractStorage().getPlatformSeparatorChar();
        }
        return separatorChar;
    }
  
    /**
     * Cached separator; stays (char)0 until the first getSeparator call.
     */
    private static char separatorChar = (char)0;
}
