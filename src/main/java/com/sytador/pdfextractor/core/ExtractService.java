/*
 * Extracts a PDF's contents into a destination folder as a JavaFX background service. Metadata and
 * text go to files named from the resource bundle, then each page's images, fonts and attachments
 * go to subfolders under a zero-padded page prefix. The task loads the document once and passes it
 * to each extractor in turn. Each extraction step has its own catch, so a failure is logged to
 * standard error and the remaining steps still run. Every instance submits its task to one shared
 * pool.
 */
package com.sytador.pdfextractor.core;

import com.sytador.batch.pdf.PDFSecurityService;
import com.sytador.pdfextractor.common.AppLicense;
import com.sytador.pdfextractor.util.text.PrettyTextStripper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.concurrent.Task;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class ExtractService extends PDFSecurityService {
    /**
     * Shared by every ExtractService, so at most eight extractions run at once across the whole
     * batch.
     */
    public static final ExecutorService sharedExecutor = Executors.newFixedThreadPool(8);
    private File toExtract;
    private File destination;
    private ResourceBundle resources;

    public ExtractService(String password, ResourceBundle resources, File toExtract, File destination) {
        super(password);
        this.resources = resources;
        this.toExtract = toExtract;
        this.destination = destination;
        setExecutor(sharedExecutor);
    }

    @Override
    protected Task<Void> createTask() {
        return new ExtractFileTask();
    }
    
    public class ExtractFileTask extends Task<Void> {

        public ExtractFileTask() {
            updateTitle(toExtract.getName());
        }

        @Override
        protected Void call() throws Exception {
            // Try-with-resources closes the document after all steps, even when one throws. An
            // IOException from loading or from page processing is passed to convertException.
            try(PDDocument document = Loader.loadPDF(toExtract, getPassword())) {
                destination.mkdirs();
                AppLicense.enforceLicense(document);
                int pageCount = document.getNumberOfPages();
                // Counts the digits in the page count and uses that as the zero-pad width. For 250
                // pages, floor(2.39)+1 = 3, so the format becomes "<pageprefix>_%03d_" and page 7
                // becomes "<pageprefix>_007_".
                int sizeChar = (int)Math.floor(Math.log10(pageCount)) + 1;
                String prefixFormat = resources.getString("file.pageprefix") + "_%0" + sizeChar + "d_";
                try {
                    extractMetadata(document);
                } catch (Exception e) {
                    System.err.println("Error while extracting metadata");
                    e.printStackTrace();
                }
                try {
                    extractText(document, pageCount, prefixFormat);
                } catch (Exception e) {
                    System.err.println("Error while extracting text");
                    e.printStackTrace();
                }
                // Page processing has no catch of its own here; only an IOException that escapes
                // it reaches the outer catch.
                processPages(document, pageCount, prefixFormat);
            } catch (IOException ex) {
                convertException(ex);
            }
            return null;
        }

        private void processPages(PDDocument document, int pageCount, String prefixFormat) throws IOException {
            File attachmentsDestination = new File(destination, resources.getString("file.attachments"));
            FileExtractor extractor = new FileExtractor(attachmentsDestination);
            try {
                // Document-level attachments are extracted first, with an empty prefix. One
                // extractor serves both these and every page's attachments.
                extractor.extractTopLevel(document, "");
            } catch(Exception e) {
                System.err.println("Error while extracting top-level attachments");
                e.printStackTrace();
            }
            File imageDestination = new File(destination, resources.getString("file.images"));
            File fontDestination = new File(destination, resources.getString("file.fonts"));
            for(int i = 0; i < pageCount; i++) {
                PDPage page = document.getPage(i);
                // Pages are numbered from 1 in file names and log messages, although getPage is
                // zero-based.
                String pagePrefix = String.format(prefixFormat, (i + 1));
                // Images, fonts and attachments each have their own catch, so a failure for one
                // kind or on one page does not stop the others.
                try {
                    new ImageExtractor(page, imageDestination, pagePrefix).run();
                } catch(Exception e) {
                    System.err.println("Error while extracting images on page " + (i + 1));
                    e.printStackTrace();
                }
                try {
                    new FontExtractor(page, fontDestination, pagePrefix).run();
                } catch (Exception e) {
                    System.err.println("Error while extracting fonts on page " + (i + 1));
                    e.printStackTrace();
                }
                try {
                    extractor.extractForPage(page, pagePrefix);
                } catch (Exception e) {
                    System.err.println("Error while extracting attachments on page " + (i + 1));
                    e.printStackTrace();
                }
            }
        }

        private void extractText(PDDocument document, int pageCount, String prefixFormat) throws IOException {
            File output = new File(destination, resources.getString("file.text") + ".txt");
            PrettyTextStripper textExtractor = new PrettyTextStripper();
            // PrintWriter creates or truncates the file, and the writer is closed even if writing
            // fails.
            try(PrintWriter writer = new PrintWriter(output)) {
                textExtractor.writeText(document, writer);
            }
        }

        private void extractMetadata(PDDocument document) throws IOException {
            File output = new File(destination, resources.getString("file.info") + ".txt");
            new MetadataExtractor(document, output).run();
        }

    }
    
}
