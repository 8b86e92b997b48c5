/*
 * Checks ConfigValidator.validateSessionWithApi against the NdfServerStub server, including what
 * it clears from the saved config. saveAndLoad saves a config with a given session and node and
 * reads it back, so each test validates exactly what is on disk; the config file is deleted after
 * each test.
 */
package com.mivolin.worker.config;

import com.mivolin.worker.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigValidatorTest {
    @TempDir
    Path dir;
    private HttpServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = TestSupport.startServer(dir);
    }

    @AfterEach
    void cleanUp() throws Exception {
        server.stop(0);
        Files.deleteIfExists(TestSupport.CONFIG);
    }

    private ConfigManager.Config saveAndLoad(String session, Integer node) throws Exception {
        ConfigManager.saveConfig("demo", session, node, "/data", 7L);
        return ConfigManager.loadConfig();
    }

    @Test
    void knownSessionWithTypeTwoNodeIsValid() throws Exception {
        // Node 3 is one of the type-2 nodes of the demo account, so the check passes and the node
        // stays saved.
        assertTrue(ConfigValidator.validateSessionWithApi(saveAndLoad(TestSupport.login(), 3)));
        assertEquals(3, ConfigManager.loadConfig().nodeId);
    }

    @Test
    void nodeOfAnotherTypeIsClearedButSessionKept() throws Exception {
        String session = TestSupport.login();
        // Node 2 is not among the type-2 nodes 1 and 3, so only the node is cleared; session and
        // interval keep their saved values.
        assertFalse(ConfigValidator.validateSessionWithApi(saveAndLoad(session, 2)));
        ConfigManager.Config after = ConfigManager.loadConfig();
        assertNull(after.nodeId);
        assertEquals(session, after.sessionId);
        assertEquals(7L, after.intervalSeconds);
    }

    @Test
    void unreachableServerKeepsSessionAndNode() throws Exception {
        String session = TestSupport.login();
        ConfigManager.Config config = saveAndLoad(session, 3);
        // With the server stopped, the error is not a refusal, so the saved session and node must
        // stay untouched.
        server.stop(0);
        assertFalse(ConfigValidator.validateSessionWithApi(config));
        ConfigManager.Config after = ConfigManager.loadConfig();
        assertEquals(session, after.sessionId);
        assertEquals(3, after.nodeId);
    }

    @Test
    void unknownSessionClearsSessionAndNode() throws Exception {
        // An unknown session clears both session and node but keeps the folder, which leaves the
        // config incomplete.
        assertFalse(ConfigValidator.validateSessionWithApi(saveAndLoad("abgelaufen", 1)));
        ConfigManager.Config after = ConfigManager.loadConfig();
        assertNull(after.sessionId);
        assertNull(after.nodeId);
        assertEquals("/data", after.folderPath);
        assertFalse(ConfigValidator.isConfigComplete(after));
    }
}
