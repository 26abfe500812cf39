/*
 * Stand-in for the maker's batch library, which can't be had here: only the members the program
 * calls.
 */
package com.sytador.batch.core;

import java.io.File;

import javafx.concurrent.Service;

/**
 * Makes the service that processes one input file into its output
 */
@FunctionalInterface
public interface FileProcessor
{
    Service<?> createService(File input, File output);
}
