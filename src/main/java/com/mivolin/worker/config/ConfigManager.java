package com.mivolin.worker.config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Verwaltet die Konfiguration des Workers (Speichern und Laden)
 * Speichert Session-Daten, Node-Auswahl, Ordnerpfad und Upload-Intervall in config.properties
 */
public class ConfigManager {
    
    /**
     * The file is relative to the working directory.
     */
    private static final String CONFIG_FILE = "config.properties";
    
    /**
     * Speichert die Konfiguration in config.properties
     * 
     * @param baseName Basisname
     * @param sessionId Session Token
     * @param nodeId Node ID
     * @param folderPath Pfad zum zu überwachenden Ordner
     * @param intervalSeconds Upload-Intervall in Sekunden
     * @throws IOException Bei Schreibfehler
     */
    public static void saveConfig(String baseName, String sessionId, Integer nodeId, String folderPath, Long intervalSeconds) throws IOException {
        // A fresh Properties object means the whole file is rewritten. Keys passed as null or
        // empty disappear from it.
        Properties props = new Properties();
        
        // Nur nicht-null Werte speichern
        if (baseName != null && !baseName.isEmpty()) {
            props.setProperty("baseName", baseName);
        }
        if (sessionId != null && !sessionId.isEmpty()) {
            props.setProperty("sessionId", sessionId);
        }
        if (nodeId != null) {
            props.setProperty("selectedNodeId", String.valueOf(nodeId));
        }
        if (folderPath != null && !folderPath.isEmpty()) {
            props.setProperty("selectedFolderPath", folderPath);
        }
        // An interval of zero or less is not written, so loading falls back to 5 seconds.
        if (intervalSeconds != null && intervalSeconds > 0) {
            props.setProperty("intervalSeconds", String.valueOf(intervalSeconds));
        }
        
        try (OutputStream out = new FileOutputStream(CONFIG_FILE)) {
            props.store(out, "Data Framework Remote Worker Configuration");
        }
    }
    
    /**
     * Lädt die Konfiguration aus config.properties
     * 
     * @return Config-Objekt mit allen Einstellungen
     */
    public static Config loadConfig() {
        Properties props = new Properties();
        Config config = new Config();
        
        try (InputStream in = new FileInputStream(CONFIG_FILE)) {
            // A missing file raises FileNotFoundException, which is an IOException. All fields
            // then stay null except intervalSeconds.
            props.load(in);
            
            config.baseName = props.getProperty("baseName");
            config.sessionId = props.getProperty("sessionId");
            config.folderPath = props.getProperty("selectedFolderPath");
            
            // Parse nodeId
            String nodeIdStr = props.getProperty("selectedNodeId");
            if (nodeIdStr != null) {
                try {
                    // An invalid value leaves nodeId null, so isConfigComplete reports false.
                    config.nodeId = Integer.parseInt(nodeIdStr);
                } catch (NumberFormatException e) {
                    System.err.println("[FEHLER] Ungueltige Node-ID in config.properties");
                }
            }
            
            // Parse intervalSeconds
            String intervalStr = props.getProperty("intervalSeconds");
            if (intervalStr != null) {
                try {
                    // The value is not range-checked here. A hand-edited "0" or "-5" loads as is.
                    config.intervalSeconds = Long.parseLong(intervalStr);
                } catch (NumberFormatException e) {
                    System.err.println("[FEHLER] Ungueltiges Intervall in config.properties");
                    config.intervalSeconds = 5L; // Default
                }
            } else {
                config.intervalSeconds = 5L; // Default 5 seconds
            }
            
        } catch (IOException e) {
            // Config datei nicht lesbar, default Werte zurückgeben
            config.intervalSeconds = 5L; // Default 5 seconds
        }
        
        return config;
    }
    
    /**
     * Datenklasse für Konfiguration
     */
    public static class Config {
        public String baseName;
        public String sessionId;
        public Integer nodeId;
        public String folderPath;
        /**
         * This is never null after loadConfig, but it can be zero or negative.
         */
        public Long intervalSeconds; // Upload interval in seconds
    }
}
