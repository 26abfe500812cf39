/*
 * Runs whole extraction jobs on PDFs built in a temporary folder and checks what is written beside
 * each input: text, document info, images, fonts and attachments, the trial page limit without a
 * licence, and one error dialog per failing file headed by its name. Jobs start through
 * ExtractJobController.instance on the FX thread, and the end of a job is detected from the shared
 * executor's completed task count.
 */
package com.sytador.pdfextractor.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.sytador.pdfextractor.TestApp;
import com.sytador.pdfextractor.common.AppLicense;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ThreadPoolExecutor;

import javafx.scene.control.DialogPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtractJobControllerTest {
    /**
     * The same bundle the main window loads, so dialog texts match what the program shows.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("com.sytador.pdfextractor.gui.i18n.Bundle");

    /**
     * JUnit makes a new folder for each test; the outputs land beside the inputs, so inside it
     * too.
     */
    @TempDir
    Path folder;

    /**
     * Starts the job on the FX thread, as the main window does, and waits until its files are done.
     */
    private static void extract(File... files) throws Exception {
        // The job and its error dialogs need the toolkit running, which starting the main window
        // ensures.
        TestApp.mainWindow();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ExtractService.sharedExecutor;
        // Baseline before the job starts. Example: with 5 tasks already completed and two files,
        // the wait ends once the count reaches 7; this counts one pool task per file.
        long done = pool.getCompletedTaskCount();
        TestApp.onFx(() -> {
            ExtractJobController.instance.processExtractFiles(files, null, resources, "");
            return null;
        });
        TestApp.waitFor(() -> pool.getCompletedTaskCount() >= done + files.length);
    }

    /**
     * APPEND keeps the page's earlier content streams, so text and an image can be added in
     * separate calls; the text is set at 12 points, 72 by 700 points from the lower left.
     */
    private static void write(PDDocument document, PDPage page, PDFont font, String text) throws IOException {
        try(PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, false)) {
            content.beginText();
            content.setFont(font, 12);
            content.newLineAtOffset(72, 700);
            content.showText(text);
            content.endText();
        }
    }

    /**
     * Only the plain embedded stream is set, not the Unicode one, so extraction goes through
     * writeFile's fallback to getEmbeddedFile.
     */
    private static PDComplexFileSpecification attachment(PDDocument document, String name, String text) throws IOException {
        PDComplexFileSpecification file = new PDComplexFileSpecification();
        file.setFile(name);
        file.setEmbeddedFile(new PDEmbeddedFile(document, new ByteArrayInputStream(text.getBytes(UTF_8))));
        return file;
    }

    @Test
    void extractsTextInfoImagesFontsAndAttachmentsBesideTheFile() throws Exception {
        // The outputs are expected in a folder named after the file without its extension, here
        // "sample".
        File file = folder.resolve("sample.pdf").toFile();
        try(PDDocument document = new PDDocument()) {
            PDFont font;
            try(InputStream ttf = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
                // A Type0 font loaded from a TrueType program embeds that program in the document,
                // which the fonts/p_1_0001.ttf check relies on.
                font = PDType0Font.load(document, ttf);
            }
            PDPage first = new PDPage();
            PDPage second = new PDPage();
            document.addPage(first);
            document.addPage(second);
            write(document, first, font, "Hello from page one");
            try(PDPageContentStream content = new PDPageContentStream(document, first, PDPageContentStream.AppendMode.APPEND, false)) {
                // A 4 by 4 RGB image stored losslessly gives page 1 exactly one image.
                content.drawImage(LosslessFactory.createFromImage(document, new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)), 72, 500);
            }
            write(document, second, font, "Page two");
            // Page 2 gets one file attachment annotation, placed at 72,72 with a 20 by 20
            // rectangle.
            PDAnnotationFileAttachment annotation = new PDAnnotationFileAttachment();
            annotation.setFile(attachment(document, "note.txt", "page note"));
            annotation.setRectangle(new PDRectangle(72, 72, 20, 20));
            second.setAnnotations(List.of(annotation));
            // A single leaf holding one name, so the name tree has no kids to walk.
            PDEmbeddedFilesNameTreeNode embeddedFiles = new PDEmbeddedFilesNameTreeNode();
            embeddedFiles.setNames(Map.of("data.txt", attachment(document, "data.txt", "document data")));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(document.getDocumentCatalog());
            names.setEmbeddedFiles(embeddedFiles);
            // Without a names dictionary on the catalog there would be no EmbeddedFiles tree and
            // no data.txt.
            document.getDocumentCatalog().setNames(names);
            document.getDocumentInformation().setTitle("Sample title");
            document.save(file);
        }

        extract(file);

        Path output = folder.resolve("sample");
        String text = Files.readString(output.resolve("text.txt"));
        assertTrue(text.contains("Hello from page one"), text);
        assertTrue(text.contains("Page two"), text);
        // Only the title was set, so info.txt holds that single line ending in the platform's line
        // separator.
        assertEquals("Title: Sample title" + System.lineSeparator(), Files.readString(output.resolve("info.txt")));
        // Outputs of page 1 are numbered from 0001, for the one image and for the one font used on
        // that page.
        assertTrue(Files.size(output.resolve("images/p_1_0001.png")) > 0);
        assertTrue(Files.size(output.resolve("fonts/p_1_0001.ttf")) > 0);
        // The document level attachment keeps its plain name, while the page attachment gets the
        // prefix of page 2.
        assertEquals("document data", Files.readString(output.resolve("attachments/data.txt")));
        assertEquals("page note", Files.readString(output.resolve("attachments/p_2_note.txt")));
    }

    @Test
    void withoutLicenceOnlyTheFirstThreePagesAreExtracted() throws Exception {
        // The activation is refused, so no licence is active and the trial limit applies.
        assertFalse(AppLicense.licensefx.activate("1234-5678"));
        assertFalse(AppLicense.isRegistered());
        File file = folder.resolve("long.pdf").toFile();
        try(PDDocument document = new PDDocument()) {
            // A standard font is enough here, since only the text output is checked.
            PDFont font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            // Four pages, one more than TRIAL_PAGES: enforceLicense sees 4 > 3, removes the page
            // at index 3, and stops at 3 pages.
            for(int i = 1; i <= 4; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                write(document, page, font, "Page " + i);
            }
            document.save(file);
        }

        extract(file);

        String text = Files.readString(folder.resolve("long/text.txt"));
        assertTrue(text.contains("Page 3"), text);
        assertFalse(text.contains("Page 4"), text);
    }

    @Test
    void filesThatFailAreReportedByName() throws Exception {
        // Named .pdf but holding plain text, so loading fails with a parse error whose message
        // must not be blank.
        File notPdf = folder.resolve("notes.pdf").toFile();
        Files.writeString(notPdf.toPath(), "not a PDF");
        File locked = folder.resolve("locked.pdf").toFile();
        try(PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            // A user password is set, so opening the file without it fails and the job reports
            // that a password is needed.
            document.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
            document.save(locked);
        }

        // Both files go into one job; each failure gets its own dialog.
        extract(notPdf, locked);

        // Failures are reported asynchronously, so each dialog is polled for by its header, the
        // file's name.
        DialogPane notPdfError = TestApp.waitFor(() -> TestApp.dialog("notes.pdf"));
        assertFalse(notPdfError.getContentText().isBlank());
        DialogPane lockedError = TestApp.waitFor(() -> TestApp.dialog("locked.pdf"));
        assertEquals("The file needs a password", lockedError.getContentText());
    }
}
