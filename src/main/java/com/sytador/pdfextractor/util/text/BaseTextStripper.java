package com.sytador.pdfextractor.util.text;

import java.io.IOException;

import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Base text stripper is just a default PDFTextStripper with sortByPosition enabled and
 * separation by beads enabled
 */
public class BaseTextStripper extends PDFTextStripper
{
    /**
     * Construct a new base text stripper
     *
     * @throws java.io.IOException If the underlying stripper cannot be created.
     */
    public BaseTextStripper() throws IOException
    {
        super();
        // Position sorting orders text by where it appears on the page rather than by
        // content-stream order.
        setSortByPosition(true);
        setShouldSeparateByBeads(true);
    }
}
