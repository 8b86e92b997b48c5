/*
 * Checks that CommandHandler saves valid -set options to config.properties and rejects invalid
 * ones with console messages. Each test starts and ends without a config file and captures console
 * output, so its assertions can read both the saved config and the printed messages.
 */
package com.mivolin.worker.command;

import com.mivolin.worker.TestSupport;
import com.mivolin.worker.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandHandlerTest {
    @TempDir
    Path folder;
    private ByteArrayOutputStream output;

    @BeforeEach
    void setUp() throws Exception {
        Files.deleteIfExists(TestSupport.CONFIG);
        output = TestSupport.captureOutput();
    }

    @AfterEach
    void tearDown() throws Exception {
        TestSupport.restoreOutput();
        Files.deleteIfExists(TestSupport.CONFIG);
    }

    @Test
    void setOptionsSaveValidValues() {
        // One call with several options: each keeps what the earlier ones saved.
        CommandHandler.handleCommands(new String[] {"-SetSession", "s-1", "-setnodeid", "3",
            "-setfolder", folder.toString(), "-setinterval", "3600"});
        // The mixed-case -SetSession is saved too, so option names are matched without regard to
        // case.
        ConfigManager.Config config = ConfigManager.loadConfig();
        assertEquals("s-1", config.sessionId);
        assertEquals(3, config.nodeId);
        assertEquals(folder.toString(), config.folderPath);
        // 3600 is the top of the accepted 1-3600 range and is still saved.
        assertEquals(3600L, config.intervalSeconds);
    }

    @Test
    void invalidValuesAreRejectedAndNothingSaved() {
        // 0 and 3601 lie just outside 1-3600, x is not a number, drei is not an integer, and the
        // folder does not exist; the unknown option only gives a warning.
        CommandHandler.handleCommands(new String[] {"-setinterval", "0", "-setinterval", "3601", "-setinterval", "x",
            "-setnodeid", "drei", "-setfolder", folder.resolve("fehlt").toString(), "-wasanderes"});
        // With every value rejected, no config file is written at all.
        assertTrue(Files.notExists(TestSupport.CONFIG));
        ConfigManager.Config config = ConfigManager.loadConfig();
        assertNull(config.nodeId);
        // Without a file, loadConfig gives no node and an interval of 5 seconds.
        assertEquals(5L, config.intervalSeconds);
        String out = output.toString();
        assertTrue(out.contains("[FEHLER] Intervall ausserhalb 1-3600s"));
        assertTrue(out.contains("[FEHLER] Intervall ungueltig"));
        assertTrue(out.contains("[FEHLER] Node-ID ungueltig"));
        assertTrue(out.contains("[FEHLER] Ordner existiert nicht"));
        assertTrue(out.contains("[WARNUNG] Unbekannter Parameter: -wasanderes"));
    }
}
