package com.sytador.pdfextractor.common;

import com.sytador.licensefx.LicenseFX;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * The program's licence and what it allows
 */
public class AppLicense
{
    /**
     * Without an active licence only this many pages are extracted.
     */
    public static final int TRIAL_PAGES = 3;

    public static final LicenseFX licensefx = new LicenseFX();

    public static boolean isRegistered()
    {
        return licensefx.hasActiveLicense();
    }

    /**
     * Removes the pages past the trial limit from the loaded document, unless a licence is active.
     *
     * @param document the loaded document
     */
    public static void enforceLicense(PDDocument document)
    {
        // Changes the loaded document in place, so anything extracted from it afterwards sees only
        // the pages kept.
        if (!isRegistered()) {
            while (document.getNumberOfPages() > TRIAL_PAGES) {
                // Index TRIAL_PAGES is removed each pass: a 5-page document loses pages 3 and 4
                // and keeps 0 to 2.
                document.removePage(TRIAL_PAGES);
            }
        }
    }
}
