/*
 * Builds the worker's output window on the event dispatch thread: a row of command buttons above a
 * read-only, auto-scrolling text area. It then swaps System.out and System.err for PrintStreams
 * that write into that text area, so every later console line, including ActionHandler's messages,
 * shows up in the window. Button handlers collect input through dialogs on the event dispatch
 * thread and hand the ActionHandler call to a fresh daemon thread. The window can be closed only
 * by confirming a dialog, which stops the worker and exits the JVM. install must not run on the
 * event dispatch thread, because invokeAndWait rejects that with an Error.
 */
package com.mivolin.worker.ui;

import com.mivolin.worker.core.WorkerManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class ConsoleOutputWindow {

    private ConsoleOutputWindow() {
    }

    public static void install() {
        try {
            // invokeAndWait blocks until the frame exists and both streams are swapped, so
            // anything printed after install returns lands in the window.
            SwingUtilities.invokeAndWait(() -> {
                JTextArea logArea = new JTextArea();
                logArea.setEditable(false);
                logArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
                logArea.setLineWrap(true);
                logArea.setWrapStyleWord(true);

                JFrame frame = new JFrame("NDF Remote Worker - Ausgabe");
                // Closing is left to the listener below; answering No or dismissing the dialog
                // keeps the window and the worker running.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.setSize(900, 520);
                frame.setLocationRelativeTo(null);
                frame.setLayout(new BorderLayout());

                JPanel buttonRow = createButtonRow(frame);
                frame.add(buttonRow, BorderLayout.NORTH);
                frame.add(new JScrollPane(logArea), BorderLayout.CENTER);

                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        int confirm = JOptionPane.showConfirmDialog(
                                frame,
                                "Das Ausgabefenster wird geschlossen und der Worker beendet.\n\nFortfahren?",
                                "Worker beenden",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE
                        );
                        if (confirm == JOptionPane.YES_OPTION) {
                            // The worker is stopped before System.exit so it can finish its
                            // shutdown first.
                            WorkerManager.stopActiveWorker();
                            System.exit(0);
                        }
                    }
                });

                frame.setVisible(true);

                // Autoflush is on, and out and err each get their own stream and buffer, so a
                // partial line on one never mixes into a line on the other.
                PrintStream guiOut = new PrintStream(new GuiOnlyOutputStream(logArea), true);
                PrintStream guiErr = new PrintStream(new GuiOnlyOutputStream(logArea), true);
                System.setOut(guiOut);
                System.setErr(guiErr);
            });
        } catch (Exception e) {
            // This goes to whichever System.err is current, which is still the original one when
            // setup failed before the swap.
            System.err.println("[FEHLER] GUI-Ausgabe konnte nicht gestartet werden: " + e.getMessage());
        }
    }

    private static JPanel createButtonRow(JFrame parentFrame) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 6));

        JButton btnConfig = new JButton("Config");
        btnConfig.addActionListener(e -> runAsync(ActionHandler::actionOpenConfigGui));
        panel.add(btnConfig);

        JButton btnReset = new JButton("Reset Config");
        btnReset.addActionListener(e -> runAsync(ActionHandler::actionResetConfig));
        panel.add(btnReset);

        JButton btnSession = new JButton("Set Session");
        btnSession.addActionListener(e -> {
            // showInputDialog returns null on Cancel, which skips the action; an empty string is
            // passed on and rejected by ActionHandler.
            String input = JOptionPane.showInputDialog(parentFrame, "Session-ID eingeben:", "Set Session", JOptionPane.QUESTION_MESSAGE);
            if (input != null) {
                runAsync(() -> ActionHandler.actionSetSession(input));
            }
        });
        panel.add(btnSession);

        JButton btnNode = new JButton("Set Node-ID");
        btnNode.addActionListener(e -> {
            String input = JOptionPane.showInputDialog(parentFrame, "Node-ID eingeben:", "Set Node-ID", JOptionPane.QUESTION_MESSAGE);
            if (input != null) {
                runAsync(() -> ActionHandler.actionSetNodeId(input));
            }
        });
        panel.add(btnNode);

        JButton btnInterval = new JButton("Set Intervall");
        btnInterval.addActionListener(e -> {
            String input = JOptionPane.showInputDialog(parentFrame, "Intervall in Sekunden (1-3600):", "Set Intervall", JOptionPane.QUESTION_MESSAGE);
            if (input != null) {
                runAsync(() -> ActionHandler.actionSetInterval(input));
            }
        });
        panel.add(btnInterval);

        JButton btnFolder = new JButton("Set Ordner");
        btnFolder.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Ordner auswaehlen");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int result = chooser.showOpenDialog(parentFrame);
            // Only an approved dialog with a chosen directory starts the action; the chooser runs
            // on the event dispatch thread, the save runs on the worker thread.
            if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
                runAsync(() -> ActionHandler.actionSetFolder(chooser.getSelectedFile().getAbsolutePath()));
            }
        });
        panel.add(btnFolder);

        JButton btnClear = new JButton("Clear Folder");
        btnClear.addActionListener(e -> {
            // Confirmation is asked here because actionClearFolder deletes without asking.
            int confirm = JOptionPane.showConfirmDialog(
                    parentFrame,
                    "Alle Dateien im konfigurierten Ordner loeschen?",
                    "Clear Folder",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE
            );
            if (confirm == JOptionPane.YES_OPTION) {
                runAsync(ActionHandler::actionClearFolder);
            }
        });
        panel.add(btnClear);

        JButton btnHelp = new JButton("Help");
        btnHelp.addActionListener(e -> runAsync(ActionHandler::actionHelp));
        panel.add(btnHelp);

        return panel;
    }

    /**
     * Each click starts its own thread with no queue, so two quick clicks can run actions at the
     * same time. Daemon threads do not keep the JVM alive on exit.
     */
    private static void runAsync(Runnable action) {
        Thread worker = new Thread(action, "gui-command-runner");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Collects bytes per line and appends each completed line to the text area on the event
     * dispatch thread.
     */
    private static final class GuiOnlyOutputStream extends OutputStream {
        private final JTextArea textArea;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        private GuiOnlyOutputStream(JTextArea textArea) {
            this.textArea = textArea;
        }

        @Override
        public synchronized void write(int b) throws IOException {
            // Bytes are collected and decoded together in flushBuffer with the platform charset the
            // PrintStreams encode with, so multi-byte characters come out as written.
            buffer.write(b);
            // A newline ends a line: writing "abc\n" appends "abc\n" to the area as one piece.
            if (b == '\n') {
                flushBuffer();
            }
        }

        @Override
        public synchronized void flush() throws IOException {
            // Lets a flush from the PrintStream push out a partial line still in the buffer; an
            // empty buffer posts nothing.
            if (buffer.size() > 0) {
                flushBuffer();
            }
        }

        /**
         * Called only while holding this stream's lock. The text is copied and the buffer reset
         * before posting, so the queued task owns its string even if new bytes arrive.
         */
        private void flushBuffer() {
            String text = buffer.toString();
            buffer.reset();

            SwingUtilities.invokeLater(() -> {
                textArea.append(text);
                // Moving the caret to the end makes the scroll pane follow the newest output.
                textArea.setCaretPosition(textArea.getDocument().getLength());
            });
        }
    }
}
