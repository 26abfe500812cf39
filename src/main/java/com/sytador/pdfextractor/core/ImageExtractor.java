/*
 * Saves the images painted on one page to numbered files by running PDFBox's graphics stream
 * engine over the page content and acting only on its drawImage callback. Every path-building and
 * painting callback does nothing, because only images matter here. Repeated uses of one image
 * XObject are written once. JPEG data in gray or RGB is copied as it is, and other images are
 * re-encoded in the format named by their suffix.
 */
package com.sytador.pdfextractor.core;

import com.sytador.pdfextractor.util.image.ImageIOUtil;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class ImageExtractor extends PDFGraphicsStreamEngine {
    /**
     * Stop filters for createInputStream: decoding halts at the DCT filter under either of its
     * names, which leaves the raw JPEG bytes.
     */
    private static final List<String> JPEG = Arrays.asList(COSName.DCT_DECODE.getName(), COSName.DCT_DECODE_ABBREVIATION.getName());
    private int imageCounter = 1;
    /**
     * Keyed by the image XObject's stream, so an image drawn several times on the page is written
     * once. Inline images are not tracked and are written each time they are drawn.
     */
    private Set<COSStream> seen = new HashSet<>();
    private File outputFolder;
    private String outputPrefix;

    protected ImageExtractor(PDPage page, File outputFolder, String outputPrefix) throws IOException {
        super(page);
        this.outputFolder = outputFolder;
        this.outputPrefix = outputPrefix;
    }
    
    public void run() throws IOException {
        processPage(getPage());
    }

    @Override
    public void drawImage(PDImage pdImage) throws IOException {
        if(pdImage instanceof PDImageXObject) {
            PDImageXObject xobject = (PDImageXObject)pdImage;
            if(seen.contains(xobject.getCOSObject())) {
                return;
            }
            seen.add(xobject.getCOSObject());
        }
        // For example, prefix "P_003_" and counter 12 give "P_003_0012", and write2file adds the
        // suffix.
        String name = String.format("%s%04d", outputPrefix, imageCounter);
        // The counter moves only on a successful write, so skipped or empty images leave no gap in
        // the numbering.
        if(write2file(pdImage, name)) {
            imageCounter += 1;
        }
    }

    @Override
    public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) throws IOException {}

    @Override
    public void clip(int windingRule) throws IOException {}

    @Override
    public void moveTo(float x, float y) throws IOException {}

    @Override
    public void lineTo(float x, float y) throws IOException {}

    @Override
    public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) throws IOException {}

    @Override
    public Point2D getCurrentPoint() throws IOException {
        // Returns the origin, since no path state is kept.
        return new Point2D.Float(0, 0);
    }

    @Override
    public void closePath() throws IOException {}

    @Override
    public void endPath() throws IOException {}

    @Override
    public void strokePath() throws IOException {}

    @Override
    public void fillPath(int windingRule) throws IOException {}

    @Override
    public void fillAndStrokePath(int windingRule) throws IOException {}

    @Override
    public void shadingFill(COSName shadingName) throws IOException {}
    
    private boolean write2file(PDImage pdImage, String filename) throws IOException {
        String suffix = pdImage.getSuffix();
        // Images without a known suffix are written as PNG.
        if (suffix == null) {
            suffix = "png";
        }
        BufferedImage image = pdImage.getImage();
        // An image that cannot be rendered returns false without creating any file or folder.
        if(image != null) {
            outputFolder.mkdirs();
            File outputFile = new File(outputFolder, String.format("%s.%s", filename, suffix));
            try(FileOutputStream out = new FileOutputStream(outputFile)) {
                if ("jpg".equals(suffix)) {
                    String colorSpaceName = pdImage.getColorSpace().getName();
                    // Gray and RGB JPEGs keep their original compressed bytes; images in other
                    // color spaces are written from the decoded image instead.
                    if (PDDeviceGray.INSTANCE.getName().equals(colorSpaceName)
                            || PDDeviceRGB.INSTANCE.getName().equals(colorSpaceName)) {
                        try (InputStream data = pdImage.createInputStream(JPEG)) {
                            IOUtils.copy(data, out);
                        }
                    } else {
                        ImageIOUtil.writeImage(image, suffix, out);
                    }
                } else {
                    ImageIOUtil.writeImage(image, suffix, out);
                }
                out.flush();
            }
            // A zero-length result is removed, and the folder is deleted only if that leaves it
            // empty.
            if (outputFile.length() == 0L) {
                outputFile.delete();
                outputFolder.delete();
            }
            return outputFile.exists();
        }
        return false;
    }
}
