package com.zebra.sdk.graphics.internal;

import com.zebra.sdk.graphics.ZebraImageI;

import java.awt.image.BufferedImage;

/**
 * A {@link ZebraImageI} over a decoded image.
 */
public class ZebraImageInternal implements ZebraImageI {

    private final BufferedImage image;

    /**
     * @param image the decoded image
     */
    public ZebraImageInternal(BufferedImage image) {
        this.image = image;
    }

    /**
     * @return the decoded image
     */
    public BufferedImage getBufferedImage() {
        return image;
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }
}
