/*
 * Writes the files embedded in a PDF into one output folder, each named as the given prefix
 * followed by the file specification's file name. extractTopLevel walks the catalog's
 * EmbeddedFiles name tree depth first, taking each node's own names before its kids, while
 * extractForPage looks only at the file attachment annotations of one page. Both paths end in
 * writeFile, which reads the Unicode embedded stream if present and falls back to the plain one.
 * The output folder is fixed at construction and shared by every call on the same extractor.
 */
package com.sytador.pdfextractor.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;

/**
 * Saves the files embedded in a document, from its EmbeddedFiles name tree or from the file
 * attachment annotations of a page, as prefix plus the attachment's file name.
 */
public class FileExtractor {
    /**
     * Not created by the constructor; writeFile creates it on the first file that actually has
     * content.
     */
    private File outputDirectory;

    public FileExtractor(File outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    /**
     * Writes nothing when the catalog has no names dictionary; a dictionary without an
     * EmbeddedFiles tree passes null on, which processNameTree ignores.
     */
    public void extractTopLevel(PDDocument document, String prefix) throws IOException {
        PDDocumentNameDictionary names = document.getDocumentCatalog().getNames();
        if(names != null) {
            processNameTree(names.getEmbeddedFiles(), prefix);
        }
    }

    /**
     * Only complex file specifications can carry an embedded stream, so attachments whose file is
     * a plain name are skipped without error.
     */
    public void extractForPage(PDPage page, String prefix) throws IOException {
        for(PDAnnotation annotation : page.getAnnotations()) {
            if(annotation instanceof PDAnnotationFileAttachment) {
                PDFileSpecification file = ((PDAnnotationFileAttachment) annotation).getFile();
                if(file instanceof PDComplexFileSpecification) {
                    writeFile((PDComplexFileSpecification) file, prefix);
                }
            }
        }
    }

    /**
     * A name tree node may hold leaf names, kids, or both, so each is checked separately;
     * recursion depth equals the tree's depth.
     */
    private void processNameTree(PDNameTreeNode<PDComplexFileSpecification> node, String prefix) throws IOException {
        if(node == null) {
            return;
        }
        Map<String, PDComplexFileSpecification> files = node.getNames();
        if(files != null) {
            for(PDComplexFileSpecification file : files.values()) {
                writeFile(file, prefix);
            }
        }
        List<PDNameTreeNode<PDComplexFileSpecification>> kids = node.getKids();
        if(kids != null) {
            for(PDNameTreeNode<PDComplexFileSpecification> kid : kids) {
                processNameTree(kid, prefix);
            }
        }
    }

    /**
     * Example: prefix "p_2_" and a specification named "note.txt" give the file p_2_note.txt in
     * the output folder. A specification with neither stream writes nothing.
     */
    private void writeFile(PDComplexFileSpecification file, String prefix) throws IOException {
        PDEmbeddedFile embeddedFile = file.getEmbeddedFileUnicode();
        if(embeddedFile == null) {
            embeddedFile = file.getEmbeddedFile();
        }
        // The folder is made only when there is a file to write.
        if(embeddedFile != null) {
            // The result of mkdirs is ignored; it is false when the folder already exists, and a
            // real failure shows up as an exception from Files.write.
            outputDirectory.mkdirs();
            // Files.write truncates an existing file, so two attachments that end in the same
            // prefixed name leave only the last one written.
            Files.write(new File(outputDirectory, prefix + file.getFilename()).toPath(), embeddedFile.toByteArray());
        }
    }
}
