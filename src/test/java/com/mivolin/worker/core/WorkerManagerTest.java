/*
 * Runs the folder worker against the NdfServerStub server and counts uploads by the [OK] lines it
 * prints. Rounds run on the worker's own thread, so each test writes its config, starts the worker
 * and then waits on console output. tearDown stops the worker and resets GUI mode before the next
 * test; uploads land under dir/uploads/node-1.
 */
package com.mivolin.worker.core;

import com.mivolin.worker.TestSupport;
import com.mivolin.worker.config.ConfigManager;
import com.mivolin.worker.ui.ActionHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorkerManagerTest {
    @TempDir
    Path dir;
    private HttpServer server;
    private Path folder;
    private ByteArrayOutputStream output;

    @BeforeEach
    void setUp() throws Exception {
        server = TestSupport.startServer(dir.resolve("uploads"));
        folder = Files.createDirectories(dir.resolve("in"));
        output = TestSupport.captureOutput();
    }

    @AfterEach
    void tearDown() throws Exception {
        WorkerManager.stopActiveWorker();
        WorkerManager.setGuiMode(false);
        TestSupport.restoreOutput();
        server.stop(0);
        Files.deleteIfExists(TestSupport.CONFIG);
    }

    private int uploads(String name) {
        // The name is quoted and followed by a space, so a name that only starts with it, such as
        // scan.png.bak, is not counted.
        Matcher m = Pattern.compile(Pattern.quote("[OK] Hochgeladen: " + name + " ")).matcher(output.toString());
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    private Path uploaded(String name) {
        return dir.resolve("uploads/node-1/" + name);
    }

    @Test
    void uploadsEachFileWithItsWordsOnceAndNewOrChangedFilesNextRound() throws Exception {
        TestSupport.writePng(folder.resolve("scan.png"), "Hello Invoice Garden");
        TestSupport.writePdf(folder.resolve("report.pdf"), "Quarterly Report Mountain");
        Files.writeString(folder.resolve("notes.txt"), "hallo");
        // With an interval of 1 s, the next round follows soon after files change.
        ConfigManager.saveConfig("demo", TestSupport.login(), 1, folder.toString(), 1L);

        assertTrue(WorkerManager.startWorker());
        // The first round includes image and PDF analysis, so it gets a limit of 120 s.
        TestSupport.await("first round", () -> uploads("scan.png") == 1 && uploads("report.pdf") == 1
                && uploads("notes.txt") == 1, 120);
        assertTrue(TestSupport.read(uploaded("scan.png.words.txt")).contains("Invoice"));
        assertTrue(TestSupport.read(uploaded("report.pdf.words.txt")).contains("Mountain"));
        // A text file is not a supported format, so its analysis fails and it is uploaded with an
        // empty word set, giving an empty word file.
        assertEquals("", TestSupport.read(uploaded("notes.txt.words.txt")));
        assertEquals("hallo", TestSupport.read(uploaded("notes.txt")));
        assertTrue(output.toString().contains("[FEHLER] notes.txt: Dateiformat nicht unterstützt"));

        Files.writeString(folder.resolve("later.txt"), "neu");
        // The length goes from 5 to 10, so the lastModified:length version differs and notes.txt
        // is uploaded a second time; later.txt is new.
        Files.writeString(folder.resolve("notes.txt"), "hallo welt");
        TestSupport.await("next round", () -> uploads("later.txt") == 1 && uploads("notes.txt") == 2, 30);
        assertEquals("hallo welt", TestSupport.read(uploaded("notes.txt")));
        // Waiting across two more 1 s rounds shows that unchanged files are not uploaded again.
        Thread.sleep(2500);
        assertEquals(1, uploads("scan.png"));
        assertEquals(1, uploads("report.pdf"));
        assertEquals(1, uploads("later.txt"));
    }

    @Test
    void failedUploadIsTriedAgainNextRound() throws Exception {
        ConfigManager.saveConfig("demo", TestSupport.login(), 1, folder.toString(), 1L);
        assertTrue(WorkerManager.startWorker());
        // Stopping the server right after start makes every upload of a.txt fail; a second failure
        // line shows that the version was not recorded and the file was tried again.
        server.stop(0);
        Files.writeString(folder.resolve("a.txt"), "a");
        String failure = "[FEHLER] Upload fehlgeschlagen: a.txt";
        TestSupport.await("second try", () -> output.toString().indexOf(failure) != output.toString().lastIndexOf(failure), 30);
    }

    @Test
    void workerDoesNotStartWithoutCompleteValidConfig() throws Exception {
        // The worker is refused three times in turn: no node, an unknown session, and node 2,
        // which is not a type-2 node.
        ConfigManager.saveConfig("demo", TestSupport.login(), null, folder.toString(), 1L);
        assertFalse(WorkerManager.startWorker());
        ConfigManager.saveConfig("demo", "unbekannt", 1, folder.toString(), 1L);
        assertFalse(WorkerManager.startWorker());
        ConfigManager.saveConfig("demo", TestSupport.login(), 2, folder.toString(), 1L);
        assertFalse(WorkerManager.startWorker());
        assertFalse(output.toString().contains("[WORKER] Gestartet"));
    }

    @Test
    void settersRestartTheWorkerOnlyInGuiModeAndStopEndsIt() throws Exception {
        Path other = Files.createDirectories(dir.resolve("other"));
        Files.writeString(other.resolve("b.txt"), "b");
        // At 3600 s, no round after the first runs during the test unless the worker restarts.
        ConfigManager.saveConfig("demo", TestSupport.login(), 1, folder.toString(), 3600L);
        assertTrue(WorkerManager.startWorker());

        // Outside GUI mode the setter only saves, so the running worker keeps its old folder and
        // b.txt is not uploaded.
        ActionHandler.actionSetFolder(other.toString());
        Thread.sleep(1500);
        assertEquals(0, uploads("b.txt"));

        WorkerManager.setGuiMode(true);
        ActionHandler.actionSetFolder(other.toString());
        // In GUI mode the setter restarts the worker from the new config, and its first round,
        // with no initial delay, uploads b.txt.
        TestSupport.await("restart on new folder", () -> uploads("b.txt") == 1, 30);
        ActionHandler.actionSetInterval("1");
        // Each restart reads the whole saved config, so the new folder and the new interval appear
        // together.
        assertTrue(output.toString().contains("[WORKER] Gestartet: " + other + " alle 1s"));

        WorkerManager.stopActiveWorker();
        Files.writeString(other.resolve("c.txt"), "c");
        // After the stop no round runs, so c.txt is still not uploaded two and a half seconds
        // later.
        Thread.sleep(2500);
        assertEquals(0, uploads("c.txt"));
    }
}
