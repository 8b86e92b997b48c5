/*
 * Shared helpers for the tests: starting the NdfServerStub server and pointing ApiClient at it,
 * logging in, redirecting console output into a buffer, polling a condition with a deadline, and
 * writing PNG and PDF files that carry printed text for the word analysis. The saved streams are
 * static, so captureOutput and restoreOutput must be called in pairs; a second capture before a
 * restore would save the capturing stream as the original.
 */
package com.mivolin.worker;

import com.mivolin.worker.api.ApiClient;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test helpers: the server stand-in from stubs/, captured console output, waiting, and files with
 * printed words. Tests run in target/test-run, where config.properties is written.
 */
public final class TestSupport {
    /**
     * Tests delete this file before or after they run, so a config saved by one test does not
     * reach the next.
     */
    public static final Path CONFIG = Paths.get("config.properties");
    private static PrintStream originalOut;
    private static PrintStream originalErr;

    private TestSupport() {
    }

    /** Starts stubs/NdfServerStub.java with stubs/ndf-data.txt on a free port and points ApiClient at it. */
    public static HttpServer startServer(Path uploadDir) throws Exception {
        // The basedir system property must be set, or Paths.get throws on the null first argument.
        Path data = Paths.get(System.getProperty("basedir"), "stubs", "ndf-data.txt");
        // The server class is found by name and its static start(int, Path, Path) is invoked with
        // port 0, so the system picks a free port, which is then read back from the returned
        // server.
        HttpServer server = (HttpServer) Class.forName("NdfServerStub")
                .getMethod("start", int.class, Path.class, Path.class).invoke(null, 0, data, uploadDir);
        // ApiClient reads ndf.api.url on every request, so this redirects all later calls,
        // including those made by WorkerManager, to this server.
        System.setProperty("ndf.api.url", "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    /** A session of the data file's account demo. */
    public static String login() throws Exception {
        return ApiClient.login("demo", "geheim123");
    }

    /** Sends System.out and System.err into the returned buffer until restoreOutput. */
    public static ByteArrayOutputStream captureOutput() {
        originalOut = System.out;
        originalErr = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush is on, so each println reaches the buffer at once and tests can poll it while
        // the worker thread is still writing.
        PrintStream capture = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        return buffer;
    }

    public static void restoreOutput() {
        if (originalOut != null) {
            System.setOut(originalOut);
            System.setErr(originalErr);
        }
    }

    /**
     * Polls every 100 ms until the condition holds; once the deadline has passed, the assertion
     * fails the test. For example, seconds 30 gives up after about 30 s and about 300 checks.
     */
    public static void await(String what, BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    public static void writePng(Path file, String text) throws Exception {
        // A white 900 by 200 image with black 60-point sans-serif text on the baseline at y 120,
        // the text WorkerManagerTest expects the word analysis to find.
        BufferedImage image = new BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 60));
        g.drawString(text, 30, 120);
        g.dispose();
        ImageIO.write(image, "png", file.toFile());
    }

    public static void writePdf(Path file, String text) throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 28);
                // PDF coordinates start at the bottom-left corner, so the text begins 72 points
                // from the left and 650 from the bottom.
                content.newLineAtOffset(72, 650);
                content.showText(text);
                content.endText();
            }
            document.save(file.toFile());
        }
    }

    /**
     * A missing or unreadable file reads as an empty string, so callers need no exception
     * handling, but an empty result does not tell a missing file from an empty one.
     */
    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (Exception e) {
            return "";
        }
    }
}
