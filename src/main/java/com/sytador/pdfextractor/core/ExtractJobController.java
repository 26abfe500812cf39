/*
 * Runs a batch extraction over the given PDF files by giving the shared batch code a factory that
 * builds one ExtractService for each input and output pair.
 */
package com.sytador.pdfextractor.core;

import com.sytador.batch.core.FileProcessor;
import com.sytador.batch.core.JobController;

import java.io.File;
import java.util.ResourceBundle;

public class ExtractJobController extends JobController {
    
    public static final ExtractJobController instance = new ExtractJobController();
    
    public void processExtractFiles(File[] files, File outputDirectory, ResourceBundle resources, String password) {
        // Every file in the batch gets the same password and resource bundle.
        FileProcessor processor = (input, output) -> new ExtractService(password, resources, input, output);
        processFiles(files, outputDirectory, "", false, "", processor);
    }
    
}
