/*
 * Runs OCR over one file and returns the distinct words found. analyzeFile validates and
 * classifies the file, lazily initializes the OCR manager, and lets ImageConverter produce one
 * image per page. It then recognizes the pages on a parallel stream and merges their words into
 * one set guarded by synchronized blocks. Page recognition creates a fresh TesseractOCRProvider
 * for each image instead of going through the manager's active provider.
 */
package com.mivolin.plugin.fileanalyzer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.List;

public class FileAnalyzer {
    private ImageConverter imageConverter;
    private OCRManager ocrManager;
    private FileValidator fileValidator;
    private FileClassifier fileClassifier;
    private boolean isInitialized = false;

    public FileAnalyzer() {
        this.imageConverter = new ImageConverter();
        this.ocrManager = new OCRManager();
        this.fileValidator = new FileValidator();
        this.fileClassifier = new FileClassifier();
    }

    /**
     * Once the manager has found an available provider, later calls return true without probing
     * again; a false result leaves the flag unset, so the next call retries.
     */
    public boolean initialize() {
        if (isInitialized) return true;
        isInitialized = ocrManager.initialize();
        return isInitialized;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public HashSet<String> analyzeFile(File inputFile) throws Exception {
        fileValidator.validateFile(inputFile);
        FileMetadata metadata = fileClassifier.classify(inputFile);

        System.out.println("Analyse: " + inputFile.getName() + " [" + metadata.getFileType() + "]");

        // Lazy initialization lets callers skip calling initialize() themselves.
        if (!isInitialized) {
            initialize();
        }

        List<BufferedImage> images = imageConverter.convertToImages(inputFile);

        // Files that yield no image end here with an empty set, for example an image ImageIO
        // cannot decode or a PDF with zero pages.
        if (images.isEmpty()) {
            // Leeres HashSet statt null
            return new HashSet<>();
        }

        System.out.println("OCR: " + images.size() + " Seiten parallel...");

        // Zugriff aus parallelen Threads nur über synchronized (allWords)
        HashSet<String> allWords = new HashSet<>();

        // Zähler für Fortschritt, ebenfalls unter synchronized (allWords)
        final int[] processedCount = {0};
        // One-element arrays let the lambda update the counters, since captured locals must be
        // effectively final.
        final int[] errorCount = {0};

        // Parallele Verarbeitung mit parallelStream()
        images.parallelStream().forEach(image -> {
            try {
                // Neuer OCR-Provider pro Seite (Thread-Safety)
                TesseractOCRProvider threadLocalOCR = new TesseractOCRProvider();

                // Text erkennen und extrahieren
                List<String> words = threadLocalOCR.recognizeText(image);

                // Thread-sicher in HashSet einfügen
                synchronized (allWords) {
                    allWords.addAll(words);
                    processedCount[0]++;
                }

            } catch (Exception e) {
                synchronized (allWords) {
                    errorCount[0]++;
                }
            }
        });

        // Zusammenfassung ausgeben
        System.out.println("Fertig: " + allWords.size() + " eindeutige Wörter " +
                "(" + processedCount[0] + "/" + images.size() + " Seiten erfolgreich" +
                (errorCount[0] > 0 ? ", " + errorCount[0] + " Fehler" : "") + ")");

        return allWords;
    }
}
