package com.telritro.lighttiertagger;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import stubs.WebServices;

/**
 * The stand-in client with the mod, started as README's start command does (a child JVM through the launcher), against
 * the web-service stand-in on 127.0.0.1, driven by typed lines. The default tier URLs go to a closed port on 127.0.0.1.
 */
final class Client implements AutoCloseable {
    static final String BASE;

    static {
        try {
            HttpServer server = WebServices.start(0, Path.of("stubs/players.json"), 2);
            BASE = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private final Process process;
    private final PrintWriter input;
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();

    /** A game folder whose config file holds the given JSON, with BASE standing for the stand-in's address. */
    static Path gameDir(String configJson) throws IOException {
        Path dir = Files.createTempDirectory("lighttiertagger");
        if (configJson != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/lighttiertagger.json"), configJson.replace("BASE", BASE));
        }
        return dir;
    }

    Client(Path gameDir, String... clientArgs) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=9",
                "-Dlighttiertagger.mojangApi=" + BASE + "/users/profiles/minecraft/",
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.knot.Knot",
                "--gameDir", gameDir.toString()));
        cmd.addAll(List.of(clientArgs));
        process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        input = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) output.add(l);
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        expect("Client started");
    }

    void send(String line) { input.println(line); }

    /** Waits for the next line that contains text; fails after 10 seconds. */
    String expect(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        for (String l; (l = output.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (l.contains(text)) return l;
        }
        return fail("no line with \"" + text + "\"");
    }

    /** Types a line every half second until a line that contains text comes back. */
    String until(String line, String text) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            send(line);
            for (String l; (l = output.poll(500, TimeUnit.MILLISECONDS)) != null; ) if (l.contains(text)) return l;
        }
        return fail("no line with \"" + text + "\" after \"" + line + "\"");
    }

    @Override
    public void close() throws InterruptedException {
        input.close();
        if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
