/*
 * Builds step 3 of the config form, where a local folder and a sampling interval are chosen and
 * two callbacks from the owner are fired. The folder chooser and the interval spinner become
 * usable only through setNodeSelected(true), and setLoginState(false) turns them off again. The
 * start and save buttons depend only on whether selectedFolderPath is set. The folder path is set
 * by the chooser or by setSelectedFolderPath; the latter updates the field but not the buttons,
 * which follow at the next updateButtonStates call.
 */
package com.mivolin.worker.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class FolderConfigPanel extends JPanel {
    private JTextField folderPathField;
    private JButton selectFolderButton;
    private JButton startWatcherButton;
    private JButton saveConfigButton;
    private JLabel folderStatusLabel;
    private JSpinner intervalSpinner;

    /**
     * Null until a folder is chosen or set; the shown "./uploads" text alone leaves it null.
     */
    private String selectedFolderPath;

    /**
     * Both callbacks run directly on the event dispatch thread from the button listeners.
     */
    private final Runnable onStartWatcher;
    private final Runnable onSaveConfig;

    public FolderConfigPanel(Runnable onStartWatcher, Runnable onSaveConfig) {
        this.onStartWatcher = onStartWatcher;
        this.onSaveConfig = onSaveConfig;
        initializeUI();
    }

    private void initializeUI() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                "3. Lokaler Ordner & Abtastintervall",
                TitledBorder.LEFT,
                TitledBorder.TOP
        ));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.3;
        add(new JLabel("Ordner:"), gbc);

        gbc.gridx = 1;
        gbc.weightx = 0.7;
        folderPathField = new JTextField(30);
        folderPathField.setText("./uploads");
        folderPathField.setEditable(false);
        add(folderPathField, gbc);

        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 0;
        selectFolderButton = new JButton("Ordner auswählen");
        selectFolderButton.setEnabled(false);
        selectFolderButton.addActionListener(e -> selectFolder());
        add(selectFolderButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.3;
        add(new JLabel("Abtastintervall (Sekunden):"), gbc);

        gbc.gridx = 1;
        gbc.weightx = 0.7;
        // Double model starting at 5.0, bounded 1.0 to 3600.0 with step 1.0, the same range
        // actionSetInterval accepts.
        intervalSpinner = new JSpinner(new SpinnerNumberModel(5.0, 1.0, 3600.0, 1.0));
        intervalSpinner.setEnabled(false);
        add(intervalSpinner, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1;
        startWatcherButton = new JButton("Folder Watcher starten");
        startWatcherButton.setEnabled(false);
        startWatcherButton.addActionListener(e -> onStartWatcher.run());
        add(startWatcherButton, gbc);

        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.weightx = 0;
        saveConfigButton = new JButton("Konfiguration speichern");
        // Unlike the start button, this one starts enabled; the first updateButtonStates call
        // disables it while no folder is set.
        saveConfigButton.addActionListener(e -> onSaveConfig.run());
        add(saveConfigButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        // The status label spans all three columns of the grid.
        gbc.gridwidth = 3;
        folderStatusLabel = new JLabel("Node-Auswahl erforderlich");
        folderStatusLabel.setForeground(Color.GRAY);
        add(folderStatusLabel, gbc);
    }

    private void selectFolder() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Ordner auswählen");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The chooser opens in the last chosen folder, otherwise in the working directory.
        if (selectedFolderPath != null) {
            fileChooser.setCurrentDirectory(new File(selectedFolderPath));
        } else {
            fileChooser.setCurrentDirectory(new File("./"));
        }

        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File selectedFolder = fileChooser.getSelectedFile();
            selectedFolderPath = selectedFolder.getAbsolutePath();
            folderPathField.setText(selectedFolderPath);

            folderStatusLabel.setText("Ordner ausgewählt: " + selectedFolderPath);
            folderStatusLabel.setForeground(new Color(0, 128, 0));

            updateButtonStates();
        }
    }

    public void setNodeSelected(boolean selected) {
        selectFolderButton.setEnabled(selected);
        intervalSpinner.setEnabled(selected);
        // Button states do not depend on selected: with a folder already chosen, start and save
        // stay enabled after a deselect.
        updateButtonStates();

        String statusText = selected ? "Ordner auswählen und Watcher starten" : "Node-Auswahl erforderlich";
        Color statusColor = selected ? Color.BLUE : Color.GRAY;

        folderStatusLabel.setText(statusText);
        folderStatusLabel.setForeground(statusColor);
    }

    /**
     * Passing true changes nothing; only a logout resets the panel to its no-node state.
     */
    public void setLoginState(boolean loggedIn) {
        if (!loggedIn) {
            setNodeSelected(false);
        }
    }

    private void updateButtonStates() {
        boolean canStartWatcher = selectedFolderPath != null;
        startWatcherButton.setEnabled(canStartWatcher);
        saveConfigButton.setEnabled(canStartWatcher);
    }

    public String getSelectedFolderPath() {
        return selectedFolderPath;
    }

    public void setSelectedFolderPath(String path) {
        // A null path is ignored, so the previous path and field text remain.
        if (path != null) {
            this.selectedFolderPath = path;
            this.folderPathField.setText(path);
        }
    }

    /**
     * The model holds a Double. longValue drops fractions, for example 5.0 becomes 5.
     */
    public Long getInterval() {
        return ((Number) intervalSpinner.getValue()).longValue();
    }

    public void setInterval(Long interval) {
        // Null and values of zero or less are ignored; 10 is stored in the model as 10.0.
        if (interval != null && interval > 0) {
            intervalSpinner.setValue(interval.doubleValue());
        }
    }
}
