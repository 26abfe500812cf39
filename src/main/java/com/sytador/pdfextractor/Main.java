package com.sytador.pdfextractor;

import javafx.application.Application;

/**
 * Launcher of the runnable jar. JavaFX sits on the class path there, so the Application subclass
 * can't be the jar's main class itself.
 */
public class Main
{
    public static void main(String[] args)
    {
        // Blocks until the program exits; the toolkit creates PDFExtractor itself.
        Application.launch(PDFExtractor.class, args);
    }
}
