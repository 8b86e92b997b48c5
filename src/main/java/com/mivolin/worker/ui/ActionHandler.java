/*
 * Runs the console commands as static actions, each printing an [OK] or [FEHLER] line instead of
 * returning a result; the buttons of ConsoleOutputWindow call them on background threads. Each
 * setter checks its input first, then loads the current ConfigManager.Config and saves it back
 * through saveConfig with only its own field replaced and all other fields passed through as
 * loaded. Only after a successful save does it call WorkerManager.requestWorkerRestartIfGuiMode.
 * Parse errors and the IOException from saveConfig are caught and printed on System.err.
 */
package com.mivolin.worker.ui;

import com.mivolin.worker.command.CommandHandler;
import com.mivolin.worker.config.ConfigManager;
import com.mivolin.worker.core.WorkerManager;
import com.mivolin.worker.file.FolderUtility;

import java.io.File;
import java.io.IOException;

public class ActionHandler {

    public static void actionOpenConfigGui() {
        WorkerManager.openConfigGui();
    }

    public static void actionResetConfig() {
        // Deletes config.properties relative to the working directory, then requests the restart
        // and opens the config GUI, in that order.
        new File("config.properties").delete();
        System.out.println("[OK] Konfiguration geloescht");
        WorkerManager.requestWorkerRestartIfGuiMode();
        WorkerManager.openConfigGui();
    }

    public static void actionSetSession(String sessionId) {
        // The trimmed value is checked, so an input of only spaces is rejected like an empty one.
        if (sessionId == null || sessionId.trim().isEmpty()) {
            System.err.println("[FEHLER] Session darf nicht leer sein");
            return;
        }
        // loadConfig runs outside the try, so only the IOException from saveConfig is caught here.
        ConfigManager.Config currentConfig = ConfigManager.loadConfig();
        try {
            // The session is saved trimmed; every other value comes from the config just loaded.
            ConfigManager.saveConfig(currentConfig.baseName, sessionId.trim(), currentConfig.nodeId, currentConfig.folderPath, currentConfig.intervalSeconds);
            System.out.println("[OK] Session gespeichert");
            WorkerManager.requestWorkerRestartIfGuiMode();
        } catch (IOException e) {
            System.err.println("[FEHLER] Session konnte nicht gespeichert werden");
        }
    }

    public static void actionSetNodeId(String nodeIdInput) {
        if (nodeIdInput == null || nodeIdInput.trim().isEmpty()) {
            System.err.println("[FEHLER] Node-ID darf nicht leer sein");
            return;
        }
        try {
            // Parsing happens before the config is loaded, so invalid text such as "4x" ends in
            // the NumberFormatException branch without touching the file; " 42 " is saved as 42.
            int nodeId = Integer.parseInt(nodeIdInput.trim());
            ConfigManager.Config currentConfig = ConfigManager.loadConfig();
            ConfigManager.saveConfig(currentConfig.baseName, currentConfig.sessionId, nodeId, currentConfig.folderPath, currentConfig.intervalSeconds);
            System.out.println("[OK] Node gespeichert");
            WorkerManager.requestWorkerRestartIfGuiMode();
        } catch (NumberFormatException e) {
            System.err.println("[FEHLER] Node-ID ungueltig");
        } catch (IOException e) {
            System.err.println("[FEHLER] Node konnte nicht gespeichert werden");
        }
    }

    public static void actionSetInterval(String intervalInput) {
        if (intervalInput == null || intervalInput.trim().isEmpty()) {
            System.err.println("[FEHLER] Intervall darf nicht leer sein");
            return;
        }
        try {
            // Long.parseLong accepts no fraction, so "2.5" is reported as invalid rather than
            // rounded.
            long interval = Long.parseLong(intervalInput.trim());
            // Both bounds are inclusive: 0 and 3601 are rejected, 1 and 3600 are saved.
            if (interval < 1 || interval > 3600) {
                System.err.println("[FEHLER] Intervall ausserhalb 1-3600s");
                return;
            }
            ConfigManager.Config currentConfig = ConfigManager.loadConfig();
            ConfigManager.saveConfig(currentConfig.baseName, currentConfig.sessionId, currentConfig.nodeId, currentConfig.folderPath, interval);
            System.out.println("[OK] Intervall gespeichert");
            WorkerManager.requestWorkerRestartIfGuiMode();
        } catch (NumberFormatException e) {
            System.err.println("[FEHLER] Intervall ungueltig");
        } catch (IOException e) {
            System.err.println("[FEHLER] Intervall konnte nicht gespeichert werden");
        }
    }

    public static void actionSetFolder(String folderPath) {
        if (folderPath == null || folderPath.trim().isEmpty()) {
            System.err.println("[FEHLER] Ordner darf nicht leer sein");
            return;
        }
        File folder = new File(folderPath.trim());
        // A path that exists but names a regular file is rejected as well.
        if (!folder.exists() || !folder.isDirectory()) {
            System.err.println("[FEHLER] Ordner existiert nicht");
            return;
        }
        ConfigManager.Config currentConfig = ConfigManager.loadConfig();
        try {
            // The absolute path is stored, so a relative input such as "uploads" is saved resolved
            // against the working directory.
            ConfigManager.saveConfig(currentConfig.baseName, currentConfig.sessionId, currentConfig.nodeId, folder.getAbsolutePath(), currentConfig.intervalSeconds);
            System.out.println("[OK] Ordner gespeichert");
            WorkerManager.requestWorkerRestartIfGuiMode();
        } catch (IOException e) {
            System.err.println("[FEHLER] Ordner konnte nicht gespeichert werden");
        }
    }

    public static void actionClearFolder() {
        // The folder is taken from the stored config, not from any argument. This action asks no
        // confirmation and requests no restart; the Clear Folder button asks before calling it.
        ConfigManager.Config currentConfig = ConfigManager.loadConfig();
        FolderUtility.clearFolderWithoutPrompt(currentConfig.folderPath);
    }

    public static void actionHelp() {
        CommandHandler.printUsage();
    }
}
