/*
 * Builds a fixed-size configuration window that stacks a login panel, a node selection panel and a
 * folder panel, and links them through the sessionId and selectedNode fields. A completed login
 * stores the session and starts loading nodes, and choosing a node stores that node. After each of
 * these changes, updateUIState re-runs to enable the matching controls. Saved settings are loaded
 * into the panels during construction. Starting the watcher and saving both write all settings
 * through ConfigManager, ask WorkerManager for a restart, and close only this window, since
 * closing disposes rather than exits.
 */
package com.mivolin.worker.ui;

import com.mivolin.worker.config.ConfigManager;
import com.mivolin.worker.core.WorkerManager;
import com.mivolin.worker.model.Node;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MainGUI extends JFrame {
    private LoginPanel loginPanel;
    private NodeSelectionPanel nodePanel;
    private FolderConfigPanel folderPanel;

    /**
     * Null until a login completes or a non-empty session is loaded from the config; once it is
     * set, login is disabled.
     */
    private String sessionId;
    private Node selectedNode;

    public MainGUI() {
        setTitle("NDF Remote File Uploader Configuration");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // Fenster nur schließen, nicht beenden
        setSize(700, 650);
        setLocationRelativeTo(null);
        setResizable(false);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Initialize panels
        loginPanel = new LoginPanel(newSessionId -> {
            // nodePanel is assigned further down, and the lambda reads the field only when it
            // runs, so it must not run before that assignment.
            sessionId = newSessionId;
            nodePanel.fetchNodes(newSessionId);
            updateUIState();
        });
        mainPanel.add(loginPanel);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        nodePanel = new NodeSelectionPanel(node -> {
            selectedNode = node;
            updateUIState();
        });
        mainPanel.add(nodePanel);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        folderPanel = new FolderConfigPanel(this::startWatcher, this::saveConfig);
        mainPanel.add(folderPanel);

        add(mainPanel);

        // Runs after all three panels exist because it writes into each of them; updateUIState
        // follows so that a loaded session already disables login.
        loadConfig();
        updateUIState();
    }

    private void updateUIState() {
        boolean loggedIn = sessionId != null;
        boolean nodeSelected = selectedNode != null;

        loginPanel.setLoginEnabled(!loggedIn);
        folderPanel.setNodeSelected(nodeSelected);
        folderPanel.setLoginState(loggedIn);
    }

    /**
     * Checks the node and folder before the session, so with neither a node nor a session only the
     * first message appears. A failed save is only logged to stderr and leaves the window open
     * without requesting a restart.
     */
    private void startWatcher() {
        // Validate node selection
        if (selectedNode == null || folderPanel.getSelectedFolderPath() == null) {
            JOptionPane.showMessageDialog(this,
                "Node und Ordner müssen ausgewählt sein",
                "Fehler", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (sessionId == null) {
            JOptionPane.showMessageDialog(this,
                "Keine gültige Session vorhanden",
                "Fehler", JOptionPane.ERROR_MESSAGE);
            return;
        }

        System.out.println("[WATCH] Start ueber GUI: " + folderPanel.getSelectedFolderPath());

        // Save configuration
        try {
            ConfigManager.saveConfig(loginPanel.getBaseName(), sessionId,
                selectedNode.getId(), folderPanel.getSelectedFolderPath(),
                folderPanel.getInterval());
            System.out.println("[STATUS] Konfiguration gespeichert");
        } catch (IOException e) {
            System.err.println("[FEHLER] Konfiguration konnte nicht gespeichert werden");
            return;
        }

        WorkerManager.requestWorkerRestartIfGuiMode();

        JOptionPane.showMessageDialog(this,
            "Folder Watcher gestartet:\n" +
            "Node: " + selectedNode.getClearName() + "\n" +
            "Ordner: " + folderPanel.getSelectedFolderPath() + "\n\n" +
            "Der Watcher läuft im Hintergrund.\n" +
                "Für standalone Nutzung verwenden Sie die JAR-Datei:\n" +
                "java -jar target/folder-watcher-standalone.jar",
                "Watcher gestartet", JOptionPane.INFORMATION_MESSAGE);

            dispose();
    }

    /**
     * Saves without validation: a missing node is written as a null id, and the session may be
     * null. The window closes only after a successful save; on IOException the message is shown
     * and the window stays open.
     */
    private void saveConfig() {
        try {
            ConfigManager.saveConfig(loginPanel.getBaseName(), sessionId,
                selectedNode != null ? selectedNode.getId() : null,
                folderPanel.getSelectedFolderPath(), folderPanel.getInterval());
            System.out.println("[STATUS] Konfiguration gespeichert");
            WorkerManager.requestWorkerRestartIfGuiMode();
            JOptionPane.showMessageDialog(this,
                "Konfiguration gespeichert!",
                "Erfolg", JOptionPane.INFORMATION_MESSAGE);
            dispose(); // Fenster schließen nach erfolgreichem Speichern
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
                "Fehler beim Speichern: " + e.getMessage(),
                "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Each setting is applied only when present. An empty session string counts as absent, and the
     * interval is applied only when greater than zero, so a stored 0 leaves the panel's interval
     * unchanged.
     */
    private void loadConfig() {
        ConfigManager.Config config = ConfigManager.loadConfig();

        // Apply base name
        if (config.baseName != null) {
            loginPanel.setBaseName(config.baseName);
        }

        // Apply session
        if (config.sessionId != null && !config.sessionId.isEmpty()) {
            // A loaded session counts as logged in, so its nodes are fetched right away without a
            // new login.
            sessionId = config.sessionId;
            loginPanel.setLoginStatus("Session geladen", new Color(0, 128, 0));
            // Nodes automatisch laden
            nodePanel.fetchNodes(sessionId);
        }

        // Apply folder path
        if (config.folderPath != null) {
            folderPanel.setSelectedFolderPath(config.folderPath);
        }

        // Apply interval
        if (config.intervalSeconds != null && config.intervalSeconds > 0) {
            folderPanel.setInterval(config.intervalSeconds);
        }

        // Save node ID for later selection
        if (config.nodeId != null) {
            // Nodes arrive later from the background fetch, so the id is handed to the node panel
            // to be matched once the list is loaded.
            nodePanel.setSavedNodeId(config.nodeId);
        }
    }
}
