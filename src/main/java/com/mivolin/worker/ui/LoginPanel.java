/*
 * Builds step 1 of the config form: it collects base_name and passkey and calls ApiClient.login on
 * a background thread. The outcome is shown in a status label on the event dispatch thread. On
 * success the received session id is passed to the owner's Callback; on failure the error text is
 * shown and the button is enabled again. After a success the button stays disabled until the owner
 * calls setLoginEnabled.
 */
package com.mivolin.worker.ui;

import com.mivolin.worker.api.ApiClient;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class LoginPanel extends JPanel {
    private JTextField baseNameField;
    private JPasswordField passkeyField;
    private JButton loginButton;
    private JLabel loginStatusLabel;

    private final Callback<String> onLoginSuccess;

    public LoginPanel(Callback<String> onLoginSuccess) {
        this.onLoginSuccess = onLoginSuccess;
        initializeUI();
    }

    private void initializeUI() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                "1. Login",
                TitledBorder.LEFT,
                TitledBorder.TOP
        ));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.3;
        add(new JLabel("base_name:"), gbc);

        gbc.gridx = 1;
        gbc.weightx = 0.7;
        baseNameField = new JTextField(20);
        add(baseNameField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.3;
        add(new JLabel("passkey:"), gbc);

        gbc.gridx = 1;
        gbc.weightx = 0.7;
        passkeyField = new JPasswordField(20);
        add(passkeyField, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1;
        loginButton = new JButton("Login");
        loginButton.addActionListener(e -> performLogin());
        add(loginButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        loginStatusLabel = new JLabel(" ");
        loginStatusLabel.setForeground(Color.BLUE);
        add(loginStatusLabel, gbc);
    }

    private void performLogin() {
        // The base name is trimmed but the passkey is not, so a passkey of only spaces passes the
        // empty check.
        String baseName = baseNameField.getText().trim();
        String passkey = new String(passkeyField.getPassword());

        if (baseName.isEmpty() || passkey.isEmpty()) {
            loginStatusLabel.setText("Fehler: Beide Felder müssen ausgefüllt sein");
            loginStatusLabel.setForeground(Color.RED);
            return;
        }

        // Disabling the button keeps a second login from starting while a request is still
        // running.
        loginButton.setEnabled(false);
        loginStatusLabel.setText("Sende Anfrage...");
        loginStatusLabel.setForeground(Color.BLUE);

        // A plain thread keeps the blocking login call off the event dispatch thread.
        new Thread(() -> {
            try {
                String sessionId = ApiClient.login(baseName, passkey);

                // Only a marker is printed, not the session id; in GUI mode this line appears in
                // the output window.
                System.out.println("[LOGIN] Session empfangen");

                // The label update and the callback both run on the event dispatch thread, so the
                // owner may touch Swing components in call.
                SwingUtilities.invokeLater(() -> {
                    loginStatusLabel.setText("Erfolg! Session ID gespeichert");
                    loginStatusLabel.setForeground(new Color(0, 128, 0));
                    onLoginSuccess.call(sessionId);
                });
            } catch (Exception e) {
                SwingUtilities.invokeLater(() -> {
                    loginStatusLabel.setText("Fehler: " + e.getMessage());
                    loginStatusLabel.setForeground(Color.RED);
                    loginButton.setEnabled(true);
                });
            }
        }).start();
    }

    public void setLoginEnabled(boolean enabled) {
        baseNameField.setEnabled(enabled);
        passkeyField.setEnabled(enabled);
        loginButton.setEnabled(enabled);
    }

    public String getBaseName() {
        // Returns the field's current trimmed text, whether or not a login succeeded with it.
        return baseNameField.getText().trim();
    }

    public void setBaseName(String baseName) {
        if (baseName != null) {
            baseNameField.setText(baseName);
        }
    }

    public void setLoginStatus(String message, Color color) {
        loginStatusLabel.setText(message);
        loginStatusLabel.setForeground(color);
    }

    /**
     * Single-method callback, so a lambda can be passed to the constructor.
     */
    public interface Callback<T> {
        void call(T value);
    }
}
