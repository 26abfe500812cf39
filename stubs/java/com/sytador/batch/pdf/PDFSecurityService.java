/*
 * Stand-in for the maker's batch library, which can't be had here: only the members the program
 * calls.
 */
package com.sytador.batch.pdf;

import java.io.IOException;

import javafx.concurrent.Service;

import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/**
 * A service that opens PDF files with a password
 */
public abstract class PDFSecurityService extends Service<Void>
{
    private final String password;

    public PDFSecurityService(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * Throws the exception again, saying so when the file needs a password.
     */
    protected void convertException(IOException exception) throws IOException
    {
        if (exception instanceof InvalidPasswordException) {
            throw new IOException("The file needs a password", exception);
        }
        throw exception;
    }
}
