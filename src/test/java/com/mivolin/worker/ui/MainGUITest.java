package com.mivolin.worker.ui;

import com.mivolin.worker.TestSupport;
import com.mivolin.worker.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The configuration window against the server stand-in. Needs a display (Xvfb under CI).
 */
class MainGUITest {
    @TempDir
    Path dir;
    private HttpServer server;
    private MainGUI gui;

    @BeforeEach
    void startServer() throws Exception {
        server = TestSupport.startServer(dir);
        Files.deleteIfExists(TestSupport.CONFIG);
    }

    @AfterEach
    void cleanUp() throws Exception {
        SwingUtilities.invokeAndWait(() -> gui.dispose());
        server.stop(0);
        Files.deleteIfExists(TestSupport.CONFIG);
    }

    private void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> gui = new MainGUI());
    }

    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** Waits until some label or text area of the window shows the text. */
    private void awaitText(String text) throws Exception {
        TestSupport.await(text, () -> {
            List<String> texts = new ArrayList<>();
            find(gui.getContentPane(), JLabel.class).forEach(l -> texts.add(l.getText()));
            find(gui.getContentPane(), JTextArea.class).forEach(a -> texts.add(a.getText()));
            return texts.stream().anyMatch(t -> t != null && t.contains(text));
        }, 15);
    }

    private void login(String baseName, String passkey) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            LoginPanel panel = find(gui.getContentPane(), LoginPanel.class).get(0);
            find(panel, JTextField.class).stream().filter(f -> !(f instanceof JPasswordField))
                    .findFirst().get().setText(baseName);
            find(panel, JPasswordField.class).get(0).setText(passkey);
            find(panel, AbstractButton.class).stream().filter(b -> "Login".equals(b.getText()))
                    .findFirst().get().doClick();
        });
    }

    @Test
    void loginListsOnlyTypeTwoNodesAndShowsRefusals() throws Exception {
        open();
        login("", "");
        awaitText("Fehler: Beide Felder müssen ausgefüllt sein");
        login("demo", "falsch");
        awaitText("Fehler: Falscher passkey");
        login("demo", "geheim123");
        awaitText("Erfolg! Session ID gespeichert");
        awaitText("Nodes geladen - bitte auswählen");
        ListModel<?> nodes = find(gui.getContentPane(), JList.class).get(0).getModel();
        assertEquals(2, nodes.getSize());
        assertEquals("Node{id='1', name=Eingang Rechnungen}", nodes.getElementAt(0));
        assertEquals("Node{id='3', name=Scans Buchhaltung}", nodes.getElementAt(1));
    }

    @Test
    void savedNodeIsRestoredOrReportedMissing() throws Exception {
        ConfigManager.saveConfig("demo", TestSupport.login(), 3, dir.toString(), 5L);
        open();
        awaitText("Node geladen: Scans Buchhaltung");
        // The restored interval steps like a chosen one, and saving keeps the restored node.
        SwingUtilities.invokeAndWait(() -> assertEquals(6.0, find(gui.getContentPane(), JSpinner.class).get(0).getNextValue()));
        SwingUtilities.invokeLater(() -> find(gui.getContentPane(), AbstractButton.class).stream()
                .filter(b -> "Konfiguration speichern".equals(b.getText())).findFirst().get().doClick());
        TestSupport.await("save dialog", () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()), 15);
        assertEquals(3, ConfigManager.loadConfig().nodeId);
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog).forEach(Window::dispose));
        SwingUtilities.invokeAndWait(() -> gui.dispose());

        ConfigManager.saveConfig("demo", TestSupport.login(), 2, dir.toString(), 5L);
        open();
        awaitText("Gespeicherte Node-ID 2 nicht gefunden - bitte neue Node auswählen");
    }

    @Test
    void unknownStoredSessionShowsNodeError() throws Exception {
        ConfigManager.saveConfig("demo", "abgelaufen", 1, dir.toString(), 5L);
        open();
        awaitText("Session ist ungültig oder abgelaufen!");
    }
}
