/*
 * Reads the command-line options from left to right and acts on each one against a single loaded
 * configuration snapshot. The -set options consume the next argument as their value and write the
 * whole configuration back through ConfigManager. The -clearfolder, -resetconfig, -config and
 * -help options end the process with System.exit, so any arguments after them are never processed.
 * The order of options therefore matters: "-setfolder /data -clearfolder" saves /data and then
 * clears it, while the reverse order never saves.
 */
package com.mivolin.worker.command;

import com.mivolin.worker.config.ConfigManager;
import com.mivolin.worker.core.WorkerManager;
import com.mivolin.worker.file.FolderUtility;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Verarbeitet Kommandozeilenargumente für System-Konfiguration
 * Unterstützte Parameter: -gui, -config, -help, -h, -resetconfig, -setsession, -setnodeid, -setinterval, -setfolder, -clearfolder
 */
public class CommandHandler {
    
    /**
     * Verarbeitet alle Kommandozeilenargumente
     * 
     * @param args Kommandozeilenargumente
     */
    public static void handleCommands(String[] args) {
        // The config is loaded once. Every -set option saves from this snapshot and updates it, so a
        // later option in the same call keeps what an earlier one saved.
        ConfigManager.Config currentConfig = ConfigManager.loadConfig();
        
        for (int i = 0; i < args.length; i++) {
            String arg = args[i].toLowerCase(Locale.ROOT);
            
            switch (arg) {
                case "-clearfolder":
                    // This uses the snapshot's folder, so a -setfolder earlier in the same call
                    // decides which folder gets cleared.
                    FolderUtility.clearFolder(currentConfig.folderPath);
                    System.exit(0);
                    break;
                    
                case "-resetconfig":
                    // This removes the same relative file that ConfigManager reads and writes,
                    // then the GUI opens. The stale snapshot doesn't matter because the process
                    // exits right after.
                    new File("config.properties").delete();
                    System.out.println("[OK] Konfiguration geloescht");
                    WorkerManager.openConfigGui();
                    System.exit(0);
                    break;
                    
                case "-setsession":
                    // If the option is the last argument, it is silently ignored. The
                    // pre-increment consumes the value so the loop doesn't read it as an option.
                    if (i + 1 < args.length) {
                        String sessionId = args[++i];
                        try {
                            ConfigManager.saveConfig(currentConfig.baseName, sessionId, currentConfig.nodeId, currentConfig.folderPath, currentConfig.intervalSeconds);
                            System.out.println("[OK] Session gespeichert");
                            // The snapshot is changed only after the save succeeds, so a failed
                            // write leaves later options saving the old session.
                            currentConfig.sessionId = sessionId;
                        } catch (IOException e) {
                            System.err.println("[FEHLER] Session konnte nicht gespeichert werden");
                        }
                    }
                    break;
                    
                case "-setnodeid":
                    if (i + 1 < args.length) {
                        try {
                            // The value is parsed before anything is written, so "abc" only prints
                            // an error. The value is still consumed because ++i has already run.
                            int nodeId = Integer.parseInt(args[++i]);
                            ConfigManager.saveConfig(currentConfig.baseName, currentConfig.sessionId, nodeId, currentConfig.folderPath, currentConfig.intervalSeconds);
                            System.out.println("[OK] Node gespeichert");
                            currentConfig.nodeId = nodeId;
                        } catch (NumberFormatException e) {
                            System.err.println("[FEHLER] Node-ID ungueltig");
                        } catch (IOException e) {
                            System.err.println("[FEHLER] Node konnte nicht gespeichert werden");
                        }
                    }
                    break;
                    
                case "-setinterval":
                    if (i + 1 < args.length) {
                        try {
                            long interval = Long.parseLong(args[++i]);
                            // The range is inclusive: 1 and 3600 are accepted, while 0 or 7200
                            // print the range error and save nothing.
                            if (interval >= 1 && interval <= 3600) {
                                ConfigManager.saveConfig(currentConfig.baseName, currentConfig.sessionId, currentConfig.nodeId, currentConfig.folderPath, interval);
                                System.out.println("[OK] Intervall gespeichert");
                                currentConfig.intervalSeconds = interval;
                            } else {
                                System.err.println("[FEHLER] Intervall ausserhalb 1-3600s");
                            }
                        } catch (NumberFormatException e) {
                            System.err.println("[FEHLER] Intervall ungueltig");
                        } catch (IOException e) {
                            System.err.println("[FEHLER] Intervall konnte nicht gespeichert werden");
                        }
                    }
                    break;
                    
                case "-setfolder":
                    if (i + 1 < args.length) {
                        String folderPath = args[++i];
                        File folder = new File(folderPath);
                        // The folder must already exist as a directory, and it is not created. A
                        // file path or a missing path is rejected without saving.
                        if (folder.exists() && folder.isDirectory()) {
                            try {
                                ConfigManager.saveConfig(currentConfig.baseName, currentConfig.sessionId, currentConfig.nodeId, folderPath, currentConfig.intervalSeconds);
                                System.out.println("[OK] Ordner gespeichert");
                                currentConfig.folderPath = folderPath;
                            } catch (IOException e) {
                                System.err.println("[FEHLER] Ordner konnte nicht gespeichert werden");
                            }
                        } else {
                            System.err.println("[FEHLER] Ordner existiert nicht");
                        }
                    }
                    break;
                    
                case "-config":
                    WorkerManager.openConfigGui();
                    System.exit(0);
                    break;
                    
                // Listed only so that -gui is accepted quietly instead of hitting the
                // unknown-parameter warning.
                case "-gui":
                    break;
                    
                case "-help":
                case "-h":
                    printUsage();
                    System.exit(0);
                    break;
                    
                default:
                    // Tokens without a leading dash, such as a value after an option that didn't
                    // expect one, pass without any message.
                    if (arg.startsWith("-")) {
                        System.err.println("[WARNUNG] Unbekannter Parameter: " + arg);
                    }
                    break;
            }
        }
    }
    
    /**
     * Druckt Usage-Informationen
     */
    public static void printUsage() {
        // Usage goes to standard output, so -help output can be redirected with the normal program
        // output.
        System.out.println("[USAGE] java -jar ndf-remotefileuploader-<version>.jar [optionen]");
        System.out.println("[USAGE] -gui | -config | -resetconfig | -setsession <id> | -setnodeid <id> | -setinterval <sek> | -setfolder <pfad> | -clearfolder | -help");
    }
}
