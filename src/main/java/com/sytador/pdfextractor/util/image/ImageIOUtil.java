package com.sytador.pdfextractor.util.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes images with the image writers of PDFBox's tools
 */
public class ImageIOUtil
{
    /**
     * @return true when a writer for the format was found and the image written
     */
    public static boolean writeImage(BufferedImage image, String formatName, OutputStream output) throws IOException
    {
        // Full name, because this class has the same simple name as the PDFBox tools class.
        return org.apache.pdfbox.tools.imageio.ImageIOUtil.writeImage(image, formatName, output);
    }
}
