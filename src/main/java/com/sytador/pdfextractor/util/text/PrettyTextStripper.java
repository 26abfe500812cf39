package com.sytador.pdfextractor.util.text;

import java.io.IOException;

/**
 * Pretty text stripper extends BaseTextStripper adding additional formatting
 */
public class PrettyTextStripper extends BaseTextStripper
{
    /**
     * Construct a new pretty text stripper
     *
     * @throws java.io.IOException If the underlying stripper cannot be created.
     */
    public PrettyTextStripper() throws IOException
    {
        super();
        // Adds extra formatting on top of the sorted, bead-separated base settings.
        setAddMoreFormatting(true);
    }
}
