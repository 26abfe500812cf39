/*
 * Checks which source MetadataExtractor writes to info.txt when a document has both an Info title
 * and an XMP stream. A parsable XMP title wins, and XMP that does not parse falls back to the Info
 * title without failing the extraction.
 */
package com.sytador.pdfextractor.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.xml.XmpSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetadataExtractorTest {
    @TempDir
    Path folder;

    /**
     * Builds an in-memory document with the Info title set and the given bytes stored as the
     * catalog's metadata stream, then runs the extractor directly on the test thread.
     */
    private String extract(byte[] xmp) throws Exception {
        Path output = folder.resolve("info.txt");
        try(PDDocument document = new PDDocument()) {
            document.getDocumentInformation().setTitle("Info title");
            PDMetadata metadata = new PDMetadata(document);
            // The bytes are stored as given, so broken XMP reaches the extractor unchanged.
            metadata.importXMPMetadata(xmp);
            document.getDocumentCatalog().setMetadata(metadata);
            new MetadataExtractor(document, output.toFile()).run();
        }
        return Files.readString(output);
    }

    @Test
    void xmpIsPreferredToDocumentInformation() throws Exception {
        XMPMetadata xmp = XMPMetadata.createXMPMetadata();
        // Only a Dublin Core title is set, so the expected output is that single line.
        xmp.createAndAddDublinCoreSchema().setTitle("XMP title");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new XmpSerializer().serialize(xmp, bytes, true);

        assertEquals("Title: XMP title" + System.lineSeparator(), extract(bytes.toByteArray()));
    }

    @Test
    void xmpThatFailsToParseFallsBackToDocumentInformation() throws Exception {
        // The metadata stream holds bytes that are not XMP, so only the Info title can be written.
        assertEquals("Title: Info title" + System.lineSeparator(), extract("not XMP".getBytes(UTF_8)));
    }
}
