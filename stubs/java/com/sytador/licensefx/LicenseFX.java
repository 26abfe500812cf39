/*
 * Stand-in for the maker's licensing library and its licence server, which can't be had here.
 * The server stand-in refuses every code, so no licence ever becomes active.
 */
package com.sytador.licensefx;

/**
 * Activates and removes the program's licence
 */
public class LicenseFX
{
    /**
     * Asks the licence server to activate the code; the stand-in server refuses every code.
     *
     * @return whether the code was activated
     */
    public boolean activate(String code)
    {
        return false;
    }

    /**
     * Never true, as no code is ever activated.
     */
    public boolean hasActiveLicense()
    {
        return false;
    }

    /**
     * Forgets the active licence; there is none to forget.
     */
    public void removeActiveLicense()
    {
    }
}
