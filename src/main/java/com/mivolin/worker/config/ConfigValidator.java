package com.mivolin.worker.config;

import com.mivolin.worker.api.ApiClient;
import com.mivolin.worker.model.Node;

import java.io.IOException;
import java.util.List;

/**
 * Validiert die gespeicherte Konfiguration gegen den Server
 * Prüft ob Session und Node noch gültig sind
 */
public class ConfigValidator {
    
    /**
     * Prüft ob eine vollständige Konfiguration vorliegt
     * 
     * @param config Konfiguration zum Prüfen
     * @return true wenn Konfiguration vollständig ist (SessionID, NodeID, FolderPath)
     */
    public static boolean isConfigComplete(ConfigManager.Config config) {
        // baseName and intervalSeconds are not required for completeness.
        return config.sessionId != null && !config.sessionId.isEmpty() &&
               config.nodeId != null &&
               config.folderPath != null && !config.folderPath.isEmpty();
    }
    
    /**
     * Prüft ob die gespeicherte Session gegen den Server noch gültig ist
     * 
     * @param config Konfiguration mit Session-Daten
     * @return true wenn Session gültig und Node vorhanden, sonst false
     */
    public static boolean validateSessionWithApi(ConfigManager.Config config) {
        // folderPath is not checked here, only the session and node.
        if (config.sessionId == null || config.sessionId.isEmpty() || config.nodeId == null) {
            return false;
        }
        
        try {
            // Versuche Nodes für diese Session abzurufen
            List<Node> nodes = ApiClient.fetchNodes(config.sessionId, 2);
            
            if (nodes == null || nodes.isEmpty()) {
                System.err.println("[FEHLER] Keine passenden Nodes verfuegbar");
                return false;
            }
            
            // Prüfe ob die gespeicherte Node in der Antwort ist
            boolean nodeExists = false;
            for (Node node : nodes) {
                // Unboxing is safe because nodeId was checked non-null above.
                if (node.getId() == config.nodeId.intValue()) {
                    nodeExists = true;
                    break;
                }
            }
            
            if (!nodeExists) {
                System.err.println("[FEHLER] Konfigurierte Node nicht gefunden");
                // The session answered, so only the node is removed and the session is kept.
                clearStoredNode(config);
                return false;
            }
            
            System.out.println("[OK] Session validiert, Node gefunden");
            return true;
            
        } catch (IOException e) {
            System.err.println("[FEHLER] Session-Pruefung fehlgeschlagen: " + e.getMessage());
            // Only a refusal from the server removes both the session and the node from the file;
            // a server that can't be reached leaves them stored.
            if (e instanceof ApiClient.RefusedException) {
                clearStoredSessionAndNode(config);
            }
            return false;
        }
    }
    
    /**
     * Löscht die gespeicherte Node aus der Konfiguration
     * 
     * @param config Konfiguration mit Node zum Löschen
     */
    private static void clearStoredNode(ConfigManager.Config config) {
        try {
            // The other fields are rewritten from the passed config, so whatever values it holds
            // replace the file's current content.
            ConfigManager.saveConfig(config.baseName, config.sessionId, null, config.folderPath, config.intervalSeconds);
        } catch (IOException e) {
            System.err.println("[WARNUNG] Konnte Node nicht aus Config entfernen");
        }
    }
    
    /**
     * Löscht die gespeicherte SessionID und NodeID aus der Konfiguration
     * 
     * @param config Konfiguration mit Session-Daten zum Löschen
     */
    private static void clearStoredSessionAndNode(ConfigManager.Config config) {
        try {
            ConfigManager.saveConfig(config.baseName, null, null, config.folderPath, config.intervalSeconds);
        } catch (IOException e) {
            System.err.println("[WARNUNG] Konnte Session nicht aus Config entfernen");
        }
    }
}
