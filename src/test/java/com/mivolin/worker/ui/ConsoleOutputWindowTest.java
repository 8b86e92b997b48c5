package com.mivolin.worker.ui;

import com.mivolin.worker.TestSupport;

import java.awt.Frame;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Needs a display (Xvfb under CI).
 */
class ConsoleOutputWindowTest {

    @Test
    void windowShowsUmlautsAsPrinted() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ConsoleOutputWindow.install();
        try {
            System.out.println("Fertig: 4 eindeutige Wörter");
            System.err.println("Dateiformat nicht unterstützt: txt");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        JFrame frame = (JFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isDisplayable() && "NDF Remote Worker - Ausgabe".equals(f.getTitle())).findFirst().get();
        JTextArea area = (JTextArea) ((JScrollPane) frame.getContentPane().getComponent(1)).getViewport().getView();
        TestSupport.await("umlauts", () -> area.getText().contains("Fertig: 4 eindeutige Wörter\n")
                && area.getText().contains("Dateiformat nicht unterstützt: txt\n"), 10);
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
