/*
 * Checks ApiClient against the NdfServerStub server, started fresh for each test, with uploads
 * written under a per-test temporary folder. The tests cover login, node lists filtered by type,
 * the stored bytes and word file of an upload, and the server reasons carried by refused requests.
 */
package com.mivolin.worker.api;

import com.mivolin.worker.TestSupport;
import com.mivolin.worker.model.Node;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ApiClientTest {
    @TempDir
    Path dir;
    private HttpServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = TestSupport.startServer(dir.resolve("uploads"));
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void loginGivesSessionForNodesOfTheAskedTypeAndUpload() throws Exception {
        String session = ApiClient.login("demo", "geheim123");
        // Two logins with the same account must give different session ids.
        assertNotEquals(session, ApiClient.login("demo", "geheim123"));

        List<Node> nodes = ApiClient.fetchNodes(session, 2);
        assertEquals(List.of("1 Eingang Rechnungen", "3 Scans Buchhaltung"),
                nodes.stream().map(n -> n.getId() + " " + n.getClearName()).sorted().collect(Collectors.toList()));
        // A type with no nodes gives an empty list, not an error.
        assertEquals(List.of(), ApiClient.fetchNodes(session, 9));

        Path file = Files.write(dir.resolve("scan.png"), new byte[] {1, 2, 3});
        ApiClient.uploadFile(session, 3, file.toFile(), Set.of("Wörter"));
        // The Base64 content must arrive as the same three bytes, stored under the node's folder
        // with the original file name.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dir.resolve("uploads/node-3/scan.png")));
        // One word gives no newline from the join, and the umlaut checks that the UTF-8 form
        // encoding survives the round trip.
        assertEquals("Wörter", Files.readString(dir.resolve("uploads/node-3/scan.png.words.txt")));
    }

    @Test
    void refusalsCarryTheServerReason() throws Exception {
        // The message is the server's error field, which send puts into a RefusedException.
        assertEquals("Falscher passkey",
                assertThrows(Exception.class, () -> ApiClient.login("demo", "falsch")).getMessage());
        assertThrows(IOException.class, () -> ApiClient.fetchNodes("unbekannt", 2));

        Path file = Files.write(dir.resolve("a.pdf"), new byte[] {1});
        String session = ApiClient.login("demo", "geheim123");
        // An unknown node is refused with its id in the reason.
        assertEquals("Unbekannte Node: 99",
                assertThrows(IOException.class, () -> ApiClient.uploadFile(session, 99, file.toFile(), Set.of())).getMessage());
        assertThrows(IOException.class, () -> ApiClient.uploadFile("unbekannt", 1, file.toFile(), Set.of()));
    }
}
