/*
 * Checks FolderUtility.clearFolder and clearFolderWithoutPrompt on a temporary folder holding
 * three files and one subfolder. Answers to the prompt are supplied by replacing System.in with a
 * byte stream, and console output is captured; both are restored after each test.
 */
package com.mivolin.worker.file;

import com.mivolin.worker.TestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FolderUtilityTest {
    @TempDir
    Path folder;
    private ByteArrayOutputStream output;
    private final InputStream originalIn = System.in;

    @BeforeEach
    void setUp() throws Exception {
        for (String name : new String[] {"a.pdf", "b.png", "c.txt"}) {
            Files.writeString(folder.resolve(name), name);
        }
        // The subfolder shows that only regular files are deleted.
        Files.createDirectory(folder.resolve("sub"));
        output = TestSupport.captureOutput();
    }

    @AfterEach
    void tearDown() {
        System.setIn(originalIn);
        TestSupport.restoreOutput();
    }

    private void clearAnswering(String answer) {
        System.setIn(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
        FolderUtility.clearFolder(folder.toString());
    }

    private long entries() throws Exception {
        try (var list = Files.list(folder)) {
            return list.count();
        }
    }

    @Test
    void clearFolderDeletesFilesOnlyWhenAnsweredYes() throws Exception {
        clearAnswering("n\n");
        // Four entries, the three files plus the subfolder, remain after the answer n.
        assertEquals(4, entries());
        // Empty input has no line at all, which also counts as no.
        clearAnswering("");
        assertEquals(4, entries());
        assertTrue(output.toString().contains("[ABBRUCH]"));

        // "Ja" matches after lower-casing; only the three files go, so the subfolder is the one
        // entry left.
        clearAnswering("Ja\n");
        assertEquals(1, entries());
        assertTrue(Files.isDirectory(folder.resolve("sub")));
        assertTrue(output.toString().contains("[OK] 3 Dateien geloescht"));
    }

    @Test
    void missingFolderIsReportedAndNothingDeleted() throws Exception {
        // Both methods report a null path and a missing folder, and neither deletes anything.
        FolderUtility.clearFolderWithoutPrompt(null);
        System.setIn(new ByteArrayInputStream("j\n".getBytes(StandardCharsets.UTF_8)));
        // The null path is rejected before the prompt, so the j answer supplied here is never
        // read.
        FolderUtility.clearFolder(null);
        FolderUtility.clearFolderWithoutPrompt(folder.resolve("fehlt").toString());
        assertEquals(4, entries());
        String out = output.toString();
        assertTrue(out.contains("[FEHLER] Kein Ordner konfiguriert"));
        assertTrue(out.contains("[FEHLER] Ordner existiert nicht"));
    }
}
