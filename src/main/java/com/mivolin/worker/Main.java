package com.mivolin.worker;

import com.mivolin.worker.command.CommandHandler;
import com.mivolin.worker.config.ConfigManager;
import com.mivolin.worker.config.ConfigValidator;
import com.mivolin.worker.core.WorkerManager;
import com.mivolin.worker.ui.ConsoleOutputWindow;

import java.util.Arrays;

/**
 * Start: output window with -gui, then the command-line options, the configuration window while
 * the config is incomplete, and the folder worker.
 */
public class Main {

    public static void main(String[] args) {
        boolean gui = Arrays.stream(args).anyMatch("-gui"::equalsIgnoreCase);
        if (gui) {
            ConsoleOutputWindow.install();
            WorkerManager.setGuiMode(true);
        }
        CommandHandler.handleCommands(args);
        if (!ConfigValidator.isConfigComplete(ConfigManager.loadConfig())) {
            WorkerManager.openConfigGui();
        }
        // Without -gui the worker thread keeps the process alive; with -gui the output window does.
        if (!WorkerManager.startWorker() && !gui) {
            System.exit(1);
        }
    }
}
