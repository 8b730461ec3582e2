/*
 * Starts the python3 server.py process from stubs/wallbox-rest for a test and tells the test where
 * it listens. start() first makes a certificate with make-cert.sh if none exists yet. It then
 * launches the server with that certificate and the caller's options, and reads the port from the
 * server's first output line. As a JUnit rule, the object stops the process after each test, and
 * options() builds the plugin call options that point at it.
 */
package com.garravan.privorio.plugin;


import com.garravan.privorio.start.BridgeHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wallbox REST stand-in (stubs/wallbox-rest) for tests: start(options) runs server.py on a free
 * port of 127.0.0.1, serving the certificate that make-cert.sh makes into target/wallbox-rest once;
 * as a test's rule it is stopped after the test.
 */
public class WallboxRestStandIn extends ExternalResource {

    /**
     * Shared by every test run: make-cert.sh runs only while wallbox-rest.key is missing here, so
     * later runs reuse the same certificate.
     */
    private static final File CERTS = new File("target/wallbox-rest");
    private Process server;
    /**
     * Zero until start() has read the port the server printed.
     */
    private int port;

    /** Starts the stand-in with server.py's options (e.g. "--token-ttl", "1"). */
    public WallboxRestStandIn start(String... options) throws IOException, InterruptedException {
        // The && short-circuits, so make-cert.sh runs only when the key is missing; waitFor blocks
        // until it exits, and a non-zero exit code fails start().
        if (!new File(CERTS, "wallbox-rest.key").exists()
                && new ProcessBuilder("sh", "stubs/wallbox-rest/make-cert.sh", CERTS.getPath())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start().waitFor() != 0) {
            throw new IOException("make-cert.sh failed");
        }
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/wallbox-rest/server.py",
                "--cert", CERTS + "/wallbox-rest.crt", "--key", CERTS + "/wallbox-rest.key"));
        // Caller options go after the certificate arguments, e.g. start("--token-ttl", "1") adds
        // those two words to the command.
        command.addAll(Arrays.asList(options));
        server = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the server prints its first line; null means stdout closed first, as when
        // the process exited at once.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null) {
            throw new IOException("the wallbox REST stand-in did not start");
        }
        // Expects exactly "listening on <port>"; for "listening on 43121" the port is 43121, and
        // any other text makes parseInt throw.
        port = Integer.parseInt(line.substring("listening on ".length()));
        return this;
    }

    public void stop() {
        if (server != null) {
            server.destroy();
            server = null;
        }
    }

    @Override
    protected void after() {
        stop();
    }

    public String address() {
        return "127.0.0.1";
    }

    public int port() {
        return port;
    }

    /** The options of a call on the rest channel to the stand-in's first wallbox, with more keys and values. */
    public JSONObject options(Object... more) throws JSONException {
        // INSECURE because the server presents the make-cert.sh certificate, which the SECURE mode
        // rejects, as BaseServiceFactoryTest shows.
        return BridgeHost.options(new JSONObject().put("channel", "rest").put("verificationMode", "INSECURE")
                .put("address", address()).put("port", port).put("serialNumber", "22000001"), more);
    }

}
