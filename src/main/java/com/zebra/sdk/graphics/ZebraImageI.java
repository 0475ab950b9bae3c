package com.zebra.sdk.graphics;

/**
 * An image that can be printed or stored on a printer.
 */
public interface ZebraImageI {

    /**
     * Returns the width of the image.
     *
     * @return The width in pixels.
     */
    int getWidth();

    /**
     * Returns the height of the image.
     *
     * @return The height in pixels.
     */
    int getHeight();
}
