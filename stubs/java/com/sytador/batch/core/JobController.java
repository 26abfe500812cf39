/*
 * Stand-in for the maker's batch library, which can't be had here: only the members the program
 * calls.
 */
package com.sytador.batch.core;

import java.io.File;

import javafx.concurrent.Service;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Starts one service for each input file and reports the ones that fail
 */
public class JobController
{
    /**
     * Must be called on the FX thread.
     *
     * @param files           the input files
     * @param outputDirectory where the outputs go, or null for beside each input
     * @param suffix          added to each output's name
     * @param keepExtension   whether the output's name keeps the input's extension
     * @param extension       added to each output's name, after the suffix
     * @param processor       makes the service for each input
     */
    public void processFiles(File[] files, File outputDirectory, String suffix, boolean keepExtension, String extension, FileProcessor processor)
    {
        for (File input : files) {
            String name = input.getName();
            int dot = name.lastIndexOf('.');
            if (!keepExtension && dot > 0) {
                name = name.substring(0, dot);
            }
            File directory = outputDirectory != null ? outputDirectory : input.getAbsoluteFile().getParentFile();
            Service<?> service = processor.createService(input, new File(directory, name + suffix + extension));
            service.setOnFailed(event -> {
                Alert alert = new Alert(AlertType.ERROR, service.getException().getMessage());
                alert.setHeaderText(service.getTitle());
                alert.show();
            });
            service.start();
        }
    }
}
