/*
 * Writes the embedded TrueType font programs used on one page to numbered .ttf files, walking the
 * page resources and recursing into form XObjects. Only plain TrueType fonts and Type0 fonts whose
 * descendant is a CIDFontType2 are saved, by copying their FontFile2 stream; a font without that
 * stream produces no file.
 */
package com.sytador.pdfextractor.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDCIDFont;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

public class FontExtractor {
    private PDPage page;
    private File outputDirectory;
    private String prefix;
    /**
     * Starts at 1 and goes up only when a file is actually written, so the numbering has no gaps.
     * The recursive walk shares this counter, which keeps names distinct within the page.
     */
    private int fontCounter;
    
    public FontExtractor(PDPage page, File outputDirectory, String prefix) {
        this.page = page;
        this.outputDirectory = outputDirectory;
        this.prefix = prefix;
        this.fontCounter = 1;
    }
    
    public void run() throws IOException {
        processResources(page.getResources(), prefix);
    }
    
    private void processResources(PDResources resources, String prefix) throws IOException {
        if(resources == null) {
            return;
        }
        for(COSName key : resources.getFontNames()) {
            PDFont font = resources.getFont(key);
            // With prefix "P_007_" and counter 2, this gives "P_007_0002.ttf".
            String name = String.format("%s%04d.ttf", prefix, fontCounter);
            boolean wroteFont = false;
            if (font instanceof PDTrueTypeFont) {
                wroteFont = writeFont(font.getFontDescriptor(), name);
            } else if(font instanceof PDType0Font) {
                PDCIDFont descendantFont = ((PDType0Font) font).getDescendantFont();
                if(descendantFont instanceof PDCIDFontType2) {
                    wroteFont = writeFont(descendantFont.getFontDescriptor(), name);
                }
            }
            if(wroteFont) {
                fontCounter += 1;
            }
        }
        for(COSName name : resources.getXObjectNames()) {
            PDXObject xobject = resources.getXObject(name);
            if(xobject instanceof PDFormXObject) {
                // Nested forms reuse the same prefix and counter.
                processResources(((PDFormXObject) xobject).getResources(), prefix);
            }
        }
    }
    
    private boolean writeFont(PDFontDescriptor fd, String filename) throws IOException {
        outputDirectory.mkdirs();
        File file = new File(outputDirectory, filename);
        if(fd != null) {
            PDStream ff2Stream = fd.getFontFile2();
            if(ff2Stream != null) {
                try(FileOutputStream fos = new FileOutputStream(file); InputStream in = ff2Stream.createInputStream()) {
                    IOUtils.copy(in, fos);
                }
            }
        }
        // A missing descriptor or stream leaves no file, and an empty stream leaves a zero-length
        // file. Either way the file is removed and a folder delete is tried, which succeeds only
        // when the folder is empty, so earlier fonts keep the folder in place.
        if (file.length() == 0L) {
            file.delete();
            outputDirectory.delete();
        }
        // True only when a non-empty file remains.
        return file.exists();
    }
}
