package com.mivolin.plugin.fileanalyzer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

/**
 * Tesseract OCR Implementation
 * 
 * Local OCR engine
 * Supports German and English if trained data is available
 */
class TesseractOCRProvider implements OCRProvider {

    private Tesseract tesseract;
    private boolean isReady = false;
    private String activeLanguage = "none";
    private String activeDataPath; // dynamically detected tessdata path

    // Shared tessdata directory (thread-safe static singleton)
    private static volatile File sharedTessDataDir = null;
    private static volatile boolean extractionCompleted = false;
    private static final Object EXTRACTION_LOCK = new Object();

    TesseractOCRProvider() {
        // Construction never throws. Any setup failure leaves isReady false, and recognizeText
        // then returns empty lists.
        initializeTesseract();
    }

    @Override
    public String getName() {
        return "Tesseract OCR";
    }

    @Override
    public boolean isAvailable() {
        return isReady;
    }

    private void initializeTesseract() {
        try {
            tesseract = new Tesseract();

            // Try to load trained data from JAR first (only once per session)
            if (loadTrainedDataFromJar()) {
                // Tessdata bundled in the JAR takes precedence over TESSDATA_PREFIX and the
                // installed system paths.
                tesseract.setDatapath(sharedTessDataDir.getAbsolutePath());
                activeDataPath = sharedTessDataDir.getAbsolutePath();
                isReady = setupLanguage();
                
                if (isReady) {
                    // If neither deu nor eng is in the shared directory, this falls through to the
                    // system search.
                    return; // Success with JAR data
                }
            }

            // Fallback: Try to find tessdata in system path
            String tessPath = findTessDataPath();
            if (tessPath != null) {
                tesseract.setDatapath(tessPath);
                activeDataPath = tessPath;
                isReady = setupLanguage();
            }

        } catch (Exception e) {
            // Any exception, including one from setupLanguage, leaves the provider unavailable
            // rather than failing construction.
            isReady = false;
        }
    }

    /**
     * Loads trained data files from JAR (thread-safe, single extraction per JVM session)
     * Language files are extracted ONCE and shared across all instances
     * 
     * @return true if trained data was found and loaded successfully
     */
    private boolean loadTrainedDataFromJar() {
        synchronized (EXTRACTION_LOCK) {
            // Already extracted in this session?
            if (extractionCompleted) {
                // A later instance only checks that the directory exists. setupLanguage then
                // checks whether the language files are actually there.
                return sharedTessDataDir != null && sharedTessDataDir.exists();
            }

            try {
                // The directory name in the temp dir is fixed, so other JVMs use the same files.
                // REPLACE_EXISTING overwrites them on each first extraction.
                sharedTessDataDir = new File(System.getProperty("java.io.tmpdir"), "tessdata_shared");
                
                if (!sharedTessDataDir.exists()) {
                    if (!sharedTessDataDir.mkdirs()) {
                        // Every exit marks extraction as done, so a failed attempt is never
                        // retried in the same JVM.
                        extractionCompleted = true;
                        return false;
                    }
                }

                // Try to load German and English trained data
                boolean hasDeu = extractTrainedDataFromJar("tessdata/deu.traineddata", "deu.traineddata");
                boolean hasEng = extractTrainedDataFromJar("tessdata/eng.traineddata", "eng.traineddata");

                extractionCompleted = true;
                return hasDeu || hasEng;

            } catch (Exception e) {
                extractionCompleted = true;
                return false;
            }
        }
    }

    /**
     * Extracts a single trained data file from JAR to temp directory
     */
    private boolean extractTrainedDataFromJar(String resourcePath, String fileName) {
        // The path is resolved from the class loader root, so it has no leading slash.
        try (InputStream is = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (is == null) {
                return false;
            }

            File outputFile = new File(sharedTessDataDir, fileName);
            
            // Copy from JAR to temp directory
            Files.copy(is, outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Auto-detect Tesseract trained data path based on OS
     */
    private String findTessDataPath() {
        // Try environment variable first
        String envPath = System.getenv("TESSDATA_PREFIX");
        // Only existence is checked. If this directory lacks deu or eng files, setupLanguage fails
        // and no further path is tried.
        if (envPath != null && new File(envPath).exists()) {
            return envPath;
        }

        // Try common installation paths
        String[] windowsPaths = {
            "C:\\Program Files\\Tesseract-OCR\\tessdata",
            "C:\\Program Files (x86)\\Tesseract-OCR\\tessdata"
        };

        // The first existing directory wins. The Windows paths are also probed on other systems,
        // where they simply don't exist.
        for (String path : windowsPaths) {
            File f = new File(path);
            if (f.exists() && f.isDirectory()) {
                return path;
            }
        }

        // Unix/Linux/Mac paths
        String[] unixPaths = {
            "/usr/share/tesseract-ocr-4.00/tessdata",
            "/usr/share/tesseract-ocr/tessdata",
            "/usr/local/share/tessdata",
            "/opt/homebrew/share/tessdata"  // Mac Homebrew
        };

        for (String path : unixPaths) {
            File f = new File(path);
            if (f.exists() && f.isDirectory()) {
                return path;
            }
        }

        return null;
    }

    /**
     * Check if a specific language is available in trained data path
     */
    private boolean languageExists(File tessPath, String lang) {
        if (tessPath == null) return false;
        File langFile = new File(tessPath, lang + ".traineddata");
        return langFile.exists();
    }

    /**
     * Setup languages for OCR - German + English if available
     */
    private boolean setupLanguage() {
        if (activeDataPath == null || activeDataPath.isEmpty()) {
            return false;
        }

        File dataPath = new File(activeDataPath);
        List<String> availableLangs = new ArrayList<>();

        // Check for German
        if (languageExists(dataPath, "deu")) {
            availableLangs.add("deu");
        }

        // Check for English
        if (languageExists(dataPath, "eng")) {
            availableLangs.add("eng");
        }

        if (!availableLangs.isEmpty()) {
            // Languages are ordered German first. Both present gives "deu+eng", and only English
            // gives "eng".
            String languages = String.join("+", availableLangs);
            tesseract.setLanguage(languages);
            activeLanguage = languages;
            return true;
        }

        return false;
    }

    @Override
    public List<String> recognizeText(BufferedImage image) throws Exception {
        if (!isReady) {
            return new ArrayList<>();
        }

        try {
            // Only TesseractException is turned into an empty list. Other exceptions propagate to
            // the caller.
            String recognizedText = tesseract.doOCR(image);
            return extractWords(recognizedText);
        } catch (TesseractException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Converts recognized text into separate words
     * Filters out single characters and numbers
     */
    private List<String> extractWords(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new ArrayList<>();
        }

        // A leading whitespace run yields an empty first token, which the filter drops. distinct
        // keeps the first occurrence and preserves the original order.
        return Arrays.stream(text.split("[\\s\\n\\r]+"))
                .filter(word -> !word.isEmpty())
                .filter(word -> isValidWord(word))
                .map(String::trim)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Checks if a word is valid
     * - Contains at least one letter
     * - Not just one character
     * - Filters out pure numbers
     */
    private boolean isValidWord(String word) {
        // Filter: at least 2 characters
        if (word.length() < 2) {
            return false;
        }

        // Filter pure numbers
        if (word.matches("\\d+")) {
            // "2024" is rejected here. "A4" passes this check and the letter check.
            return false;
        }

        // Allow only words with letters
        return word.matches(".*[a-zA-ZäöüßÄÖÜ].*");
    }

    @Override
    public String getInfo() {
        // This yields "Sprachen: none" when no language was set up.
        return "Sprachen: " + activeLanguage;
    }
}
