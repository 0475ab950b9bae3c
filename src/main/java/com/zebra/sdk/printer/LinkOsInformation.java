package com.zebra.sdk.printer;

/**
 * The Link-OS version of a printer.
 */
public class LinkOsInformation {

    private int major;
    private int minor;

    /**
     * Creates the version from its parts.
     *
     * @param major the major version
     * @param minor the minor version
     */
    public LinkOsInformation(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Creates the version from its text form, e.g. "4.3" (a missing minor part is 0).
     *
     * @param version the version text as reported by the printer
     * @throws NumberFormatException if the text is not a version number (e.g. "?" or "")
     */
    public LinkOsInformation(String version) {
        String[] parts = version.trim().split("\\.");
        this.major = Integer.parseInt(parts[0]);
        this.minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    }

    /**
     * @return the major version
     */
    public int getMajor() {
        return major;
    }

    /**
     * @return the minor version
     */
    public int getMinor() {
        return minor;
    }
}
