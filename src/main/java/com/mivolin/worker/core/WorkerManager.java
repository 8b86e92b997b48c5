package com.mivolin.worker.core;

import com.mivolin.plugin.fileanalyzer.FileAnalyzer;
import com.mivolin.worker.api.ApiClient;
import com.mivolin.worker.config.ConfigManager;
import com.mivolin.worker.config.ConfigValidator;
import com.mivolin.worker.ui.MainGUI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Starts and stops the folder worker and opens the configuration window. The worker uploads every
 * regular file of the configured folder once, and again after it changed.
 */
public class WorkerManager {

    private static volatile boolean guiMode = false;
    private static ScheduledExecutorService activeWorker;
    private static final FileAnalyzer analyzer = new FileAnalyzer();
    // node id + path -> lastModified:length of the uploaded version; kept across restarts, and
    // also the lock that lets only one round run at a time.
    private static final Map<String, String> uploaded = new HashMap<>();

    public static void setGuiMode(boolean enabled) {
        guiMode = enabled;
    }

    /**
     * Shows MainGUI on the event dispatch thread and returns once it is closed. Must not be called
     * from the event dispatch thread.
     */
    public static void openConfigGui() {
        CountDownLatch closed = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                MainGUI gui = new MainGUI();
                gui.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        closed.countDown();
                    }
                });
                gui.setVisible(true);
            } catch (RuntimeException e) {
                System.err.println("[FEHLER] Konfigurationsfenster konnte nicht geoeffnet werden: " + e);
                closed.countDown();
            }
        });
        try {
            closed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the worker from the saved config, if that config is complete and its session and node
     * are valid on the server. A worker that already runs is kept.
     *
     * @return true if the worker runs
     */
    public static synchronized boolean startWorker() {
        if (activeWorker != null) {
            return true;
        }
        ConfigManager.Config config = ConfigManager.loadConfig();
        if (!ConfigValidator.isConfigComplete(config)) {
            System.err.println("[FEHLER] Konfiguration unvollstaendig (Session, Node, Ordner) - Worker nicht gestartet");
            return false;
        }
        if (config.intervalSeconds < 1) {
            System.err.println("[FEHLER] Intervall ausserhalb 1-3600s - Worker nicht gestartet");
            return false;
        }
        if (!ConfigValidator.validateSessionWithApi(config)) {
            System.err.println("[FEHLER] Session oder Node ungueltig - Worker nicht gestartet");
            return false;
        }
        if (!analyzer.initialize()) {
            System.err.println("[FEHLER] Kein OCR verfuegbar - Dateien werden ohne Woerter hochgeladen");
        }
        activeWorker = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "folder-worker"));
        activeWorker.scheduleWithFixedDelay(() -> runRound(config), 0, config.intervalSeconds, TimeUnit.SECONDS);
        System.out.println("[WORKER] Gestartet: " + config.folderPath + " alle " + config.intervalSeconds + "s -> Node " + config.nodeId);
        return true;
    }

    /**
     * In GUI mode the worker is restarted from the newly saved config; otherwise nothing happens.
     */
    public static synchronized void requestWorkerRestartIfGuiMode() {
        if (guiMode) {
            stopActiveWorker();
            startWorker();
        }
    }

    public static synchronized void stopActiveWorker() {
        if (activeWorker != null) {
            activeWorker.shutdownNow();
            activeWorker = null;
            System.out.println("[WORKER] Gestoppt");
        }
    }

    private static void runRound(ConfigManager.Config config) {
        synchronized (uploaded) {
            File[] files = new File(config.folderPath).listFiles(File::isFile);
            if (files == null) {
                System.err.println("[FEHLER] Ordner nicht lesbar: " + config.folderPath);
                return;
            }
            Arrays.sort(files);
            for (File file : files) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                String key = config.nodeId + ":" + file.getAbsolutePath();
                String version = file.lastModified() + ":" + file.length();
                if (!version.equals(uploaded.get(key))) {
                    upload(config, file, key, version);
                }
            }
        }
    }

    private static void upload(ConfigManager.Config config, File file, String key, String version) {
        Set<String> words;
        try {
            words = analyzer.analyzeFile(file);
        } catch (Exception e) {
            System.err.println("[FEHLER] " + file.getName() + ": " + e.getMessage());
            words = new HashSet<>();
        }
        try {
            ApiClient.uploadFile(config.sessionId, config.nodeId, file, words);
            uploaded.put(key, version);
            System.out.println("[OK] Hochgeladen: " + file.getName() + " (" + words.size() + " Woerter)");
        } catch (IOException e) {
            System.err.println("[FEHLER] Upload fehlgeschlagen: " + file.getName() + ": " + e.getMessage());
        }
    }
}
