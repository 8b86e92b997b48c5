/*
 * Rejects unusable inputs before analysis and answers category questions from a file name.
 * validateFile checks that the path exists, is a regular file, is not empty and has a supported
 * extension, and throws IllegalArgumentException at the first failed check. The is... helpers
 * compare the lowercased extension with fixed lists.
 */
package com.mivolin.plugin.fileanalyzer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class FileValidator {
    /**
     * Entries are lowercase, and lookups lowercase the extension first.
     */
    private static final Set<String> SUPPORTED_FORMATS = new HashSet<>(Arrays.asList(
            // Dokumente
            "pdf", "xps",
            // Raster-Bilder
            "png", "jpg", "jpeg", "webp", "bmp", "gif", "tiff", "tif", "ico",
            "heic", "heif", "avif", "ppm", "pgm", "pbm", "exr",
            // Vektorgrafiken
            "svg", "eps", "ps", "ai", "cdr",
            // Office-Dokumente
            "docx", "doc", "odt", "pptx", "ppt", "odp",
            // E-Book
            "epub",
            // CAD
            "dwg", "dxf",
            // RAW-Formate
            "cr2", "nef", "nrw", "arw", "srf", "raf", "rw2", "orf",
            // Medizinisch
            "dcm",
            // 3D
            "stl", "obj"
    ));

    /**
     * The order of checks decides the message: a missing path reports nonexistence rather than
     * not-a-file, and the extension is checked last, so an empty ".pdf" file is reported as empty.
     */
    void validateFile(File file) throws IllegalArgumentException {
        if (!file.exists()) {
            throw new IllegalArgumentException("Datei existiert nicht: " + file.getAbsolutePath());
        }

        if (!file.isFile()) {
            throw new IllegalArgumentException("Eingabe ist keine Datei: " + file.getAbsolutePath());
        }

        if (file.length() == 0) {
            throw new IllegalArgumentException("Datei ist leer: " + file.getAbsolutePath());
        }

        String extension = getFileExtension(file);
        if (!SUPPORTED_FORMATS.contains(extension.toLowerCase())) {
            throw new IllegalArgumentException("Dateiformat nicht unterstützt: " + extension +
                    "\nUnterstützte Formate: " + SUPPORTED_FORMATS);
        }
    }

    /**
     * Same rule as in FileClassifier: the text after the last dot, empty when the dot is the first
     * character or absent.
     */
    private String getFileExtension(File file) {
        String name = file.getName();
        int lastDot = name.lastIndexOf('.');
        return lastDot > 0 ? name.substring(lastDot + 1) : "";
    }

    boolean isDirectImageFile(File file) {
        String ext = getFileExtension(file).toLowerCase();
        // String.matches must match the whole extension, so "png" matches but "apng" does not.
        return ext.matches("png|jpg|jpeg|bmp|gif|tiff|tif|webp|ico|heic|heif|avif|ppm|pgm|pbm|exr");
    }

    boolean isDocumentFile(File file) {
        String ext = getFileExtension(file).toLowerCase();
        // epub counts as a document here, although FileClassifier gives it the type EBOOK.
        return ext.matches("pdf|xps|docx|doc|odt|pptx|ppt|odp|epub");
    }

    boolean isVectorFile(File file) {
        String ext = getFileExtension(file).toLowerCase();
        return ext.matches("svg|eps|ps|ai|cdr");
    }

    boolean isRawFile(File file) {
        String ext = getFileExtension(file).toLowerCase();
        return ext.matches("cr2|nef|nrw|arw|srf|raf|rw2|orf");
    }

    boolean isCADFile(File file) {
        String ext = getFileExtension(file).toLowerCase();
        return ext.matches("dwg|dxf");
    }

    boolean isMedicalFile(File file) {
        String ext = getFileExtension(file).toLowerCase();
        return ext.equals("dcm");
    }

    boolean is3DFile(File file) {
        String ext = getFileExtension(file).toLowerCase();
        return ext.matches("stl|obj");
    }
}
