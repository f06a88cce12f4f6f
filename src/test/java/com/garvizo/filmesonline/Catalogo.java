/*
 * Gives each test its own copy of the stubs/catalogo tree in a JUnit temporary folder, serves it
 * through CatalogoServer, and stops those servers before the folder is deleted. Tests call sobe to
 * start servers, grava to change a served file mid-test, and para to take every server down.
 * espera drives the paused main looper while polling, so the app's fetches can finish.
 */
package com.garvizo.filmesonline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import catalogo.CatalogoServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

/**
 * A rule: the catalogue stand-in on the test's own copy of stubs/catalogo, stopped after the test; and
 * waiting for the app's background work.
 */
class Catalogo extends TemporaryFolder {
    /**
     * Every server started by sobe, so that para and after can stop them all.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // super.before creates the temporary root, so it must run before getRoot is used.
        super.before();
        Path origem = new File("stubs/catalogo").toPath();
        try (Stream<Path> arquivos = Files.walk(origem)) {
            for (Path p : (Iterable<Path>) arquivos::iterator) {
                // Maps a file such as stubs/catalogo/temporadas/x.json to the same relative path
                // under the root.
                Path destino = getRoot().toPath().resolve(origem.relativize(p).toString());
                // Directories are skipped because each file's parent is created on demand, so
                // empty directories are not copied.
                if (!Files.isDirectory(p)) {
                    Files.createDirectories(destino.getParent());
                    Files.copy(p, destino);
                }
            }
        }
        // a new process: the app's static caches start empty
        MainActivity.hide = "";
        MainActivity.entrouTela = 0;
        Util.ListaArraytempSeries.clear();
        WebServices.Txt = "";
    }

    /** server1 is 8091, server2 8092 (strings.xml); 443 stands for the HTTPS port 8443. */
    Catalogo sobe(int... portas) throws Exception {
        for (int porta : portas) {
            // Only 443 is served over TLS, with the PKCS12 keystore. Any other number is served as
            // plain HTTP on exactly that port.
            servers.add(porta == 443
                    ? CatalogoServer.start(getRoot(), 8443, new File("target/tls/server.p12"), "changeit")
                    : CatalogoServer.start(getRoot(), porta, null, null));
        }
        return this;
    }

    @Override
    protected void after() {
        // The servers are stopped before super.after deletes the folder they serve from.
        para();
        super.after();
    }

    void para() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
    }

    void grava(String nome, String texto) throws IOException {
        // Fails if the parent folder is missing, so a nome with subfolders needs them in the
        // copied stubs.
        Files.write(new File(getRoot(), nome).toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }

    static void espera(Callable<Boolean> condicao) throws Exception {
        // Polls for up to 20 s. Each round advances the main looper by 10 ms, checks the
        // condition, then sleeps 10 ms so that background threads can progress.
        long fim = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condicao.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
