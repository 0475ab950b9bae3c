package com.zebra.sdk.printer;

/**
 * Information about one drive of the printer.
 */
public class StorageInfo {

    /** The drive letter, e.g. 'E'. */
    public char driveLetter;

    /** The kind of drive. */
    public DriveType driveType;

    /** Free space on the drive in bytes. */
    public long bytesFree;

    /** True if files on the drive survive a power cycle. */
    public boolean isPersistent;

    /**
     * Creates an empty description; the fields are filled by the caller.
     */
    public StorageInfo() {
    }
}
