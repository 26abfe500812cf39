/*
 * Writes a PDF's descriptive metadata to a text file as "Label: value" lines. It prefers the XMP
 * metadata stream in the document catalog, printing Dublin Core, Adobe PDF and XMP Basic fields.
 * When there is no such stream, or it fails to parse, it prints the fields of the document
 * information dictionary instead. Absent fields and lists are skipped, and dates show only the
 * date part in the default locale's format.
 */
package com.sytador.pdfextractor.core;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.AdobePDFSchema;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.XMPBasicSchema;
import org.apache.xmpbox.type.BadFieldValueException;
import org.apache.xmpbox.xml.DomXmpParser;
import org.apache.xmpbox.xml.XmpParsingException;

public class MetadataExtractor {
    private PDDocument document;
    private File output;

    public MetadataExtractor(PDDocument document, File output) {
        this.document = document;
        this.output = output;
    }

    public void run() throws IOException {
        PDDocumentCatalog catalog = document.getDocumentCatalog();
        PDMetadata meta = catalog.getMetadata();
        // The output file is created or truncated even when neither source yields any field.
        try(PrintWriter writer = new PrintWriter(output)) {
            if (meta != null) {
                try {
                    printMetadata(writer, meta);
                } catch (XmpParsingException e) {
                    // printMetadata parses before it prints anything, so falling back here never
                    // mixes partial XMP output with the information dictionary.
                    printDocumentInformation(writer, document.getDocumentInformation());
                }
            } else {
                printDocumentInformation(writer, document.getDocumentInformation());
            }
        }
    }

    private void printMetadata(PrintWriter writer, PDMetadata meta) throws XmpParsingException, IOException {
        DomXmpParser xmpParser = new DomXmpParser();
        // Throws XmpParsingException for malformed XMP, which run turns into the fallback.
        XMPMetadata metadata = xmpParser.parse(meta.toByteArray());
        DublinCoreSchema dc = metadata.getDublinCoreSchema();
        if (dc != null) {
            // A bad title or description value is skipped so the remaining fields are still
            // printed.
            try {
                display(writer, "Title:", dc.getTitle());
            } catch(BadFieldValueException e) {}
            try {
                display(writer, "Description:", dc.getDescription());
            } catch(BadFieldValueException e) {}
            listString(writer, "Creators: ", dc.getCreators());
            listCalendar(writer, "Dates:", dc.getDates());
            listString(writer, "Subjects:", dc.getSubjects());
        }
        AdobePDFSchema pdf = metadata.getAdobePDFSchema();
        // Each schema is optional; a missing one just adds no lines.
        if (pdf != null) {
            display(writer, "Keywords:", pdf.getKeywords());
            display(writer, "PDF Version:", pdf.getPDFVersion());
            display(writer, "PDF Producer:", pdf.getProducer());
        }
        XMPBasicSchema basic = metadata.getXMPBasicSchema();
        if (basic != null) {
            display(writer, "Create Date:", basic.getCreateDate());
            display(writer, "Modify Date:", basic.getModifyDate());
            display(writer, "Creator Tool:", basic.getCreatorTool());
        }     
    }

    private void printDocumentInformation(PrintWriter writer, PDDocumentInformation information) {
        if(information == null) {
            return;
        }
        display(writer, "Title:", information.getTitle());
        display(writer, "Subject:", information.getSubject());
        display(writer, "Author:", information.getAuthor());
        display(writer, "Creator:", information.getCreator());
        display(writer, "Producer:", information.getProducer());
    }

    private void listString(PrintWriter writer, String title, List<String> list) {
        if(list == null) {
            return;
        }
        // A non-null empty list still prints its heading, with no entries under it.
        writer.println(title);
        for(String string : list) {
            writer.println("  " + string);
        }
    }

    private void listCalendar(PrintWriter writer, String title, List<Calendar> list) {
        if(list == null) {
            return;
        }
        writer.println(title);
        for(Calendar calendar : list) {
            writer.println("  " + format(calendar));
        }
    }

    private String format(Object o) {
        if(o instanceof Calendar) {
            Calendar cal = (Calendar) o;
            // Keeps only the date part, in the default locale's default date style; the time of
            // day is dropped.
            return DateFormat.getDateInstance().format(cal.getTime());
        } else {
            // Strings and other values print through toString.
            return o.toString();
        }
    }

    private void display(PrintWriter writer, String title, Object value) {
        // A null value prints nothing, not even its label.
        if(value != null) {
            writer.println(title + " " + format(value));
        }
    }
}
