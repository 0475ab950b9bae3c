package com.zebra.sdk.graphics;

import com.zebra.sdk.graphics.internal.ZebraImageInternal;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Makes printable images from image files or streams in any format ImageIO reads (PNG, JPEG, BMP, GIF).
 */
public class ZebraImageFactory {

    private ZebraImageFactory() {
    }

    /**
     * Reads an image file.
     *
     * @param imageFilePath path of the image file
     * @return the image
     * @throws IOException if the file cannot be read as an image
     */
    public static ZebraImageI getImage(String imageFilePath) throws IOException {
        File file = new File(imageFilePath);
        BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
        if (image == null) {
            throw new IOException("Cannot read image file " + imageFilePath);
        }
        return new ZebraImageInternal(image);
    }

    /**
     * Reads an image from a stream (not closed).
     *
     * @param imageStream the image data
     * @return the image
     * @throws IOException if the stream cannot be read as an image
     */
    public static ZebraImageI getImage(InputStream imageStream) throws IOException {
        BufferedImage image = ImageIO.read(imageStream);
        if (image == null) {
            throw new IOException("Cannot read an image from the stream");
        }
        return new ZebraImageInternal(image);
    }
}
