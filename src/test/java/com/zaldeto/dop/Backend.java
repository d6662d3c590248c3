package com.zaldeto.dop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.maps.model.LatLng;
import com.zaldeto.dop.Login.LoginActivity;
import com.zaldeto.dop.Login.Me;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/* The app's host side for runs and tests: the backend stand-in from stubs/server on a loopback port,
   the settings dop.api and dop.files pointing at it, and no connection to any other address. */
public final class Backend {

    private static final String PROCESS = "dop.backend.process";
    private static final String PORT = "dop.backend.port";
    /* The location the app starts with; each start puts it back, as a new run of the app would */
    private static final LatLng START_LOCATION = Me.LOCATION;

    private Backend() {
    }

    /* Starts the server on the given data file (a fresh state), on the same port for the whole JVM,
       because the app reads its settings once. */
    public static synchronized void start(String dataFile) throws Exception {
        // Retrofit picks its Android platform (callbacks on the main looper) on Dalvik only.
        System.setProperty("java.vm.name", "Dalvik");
        ProxySelector.setDefault(LOOPBACK_ONLY);
        Me.LOCATION = START_LOCATION;
        stop();
        String port = System.getProperty(PORT, "0");
        File server = new File(System.getProperty("dop.server", "stubs/server"));
        Process process = new ProcessBuilder("node", server.getPath(), port, new File(dataFile).getAbsolutePath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening ")) {
        }
        if (line == null) {
            throw new IOException("the backend stand-in did not start");
        }
        port = line.substring("listening ".length()).trim();
        System.getProperties().put(PROCESS, process);
        System.setProperty(PORT, port);
        System.setProperty("dop.api", "http://127.0.0.1:" + port + "/api/");
        System.setProperty("dop.files", "http://127.0.0.1:" + port + "/");
    }

    public static synchronized void stop() throws InterruptedException {
        Object process = System.getProperties().remove(PROCESS);
        if (process != null) {
            ((Process) process).destroy();
            ((Process) process).waitFor();
        }
    }

    /* Signs in as the app's user does: the sign-in button of LoginActivity with the stand-in account
       (dop.facebook.user), then Graph, the backend's user/login/facebook and the JWT check fill Me.
       Returns the activity the app starts next (the tutorial or NavigationActivity). */
    public static Intent signIn() throws InterruptedException {
        LoginManager.getInstance().logOut();
        Me.USER_TOKEN = "";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Thread.sleep(100); // LoginActivity registers its sign-in callback on a thread of its own
        login.findViewById(R.id.login).performClick();
        waitFor(() -> !Me.USER_TOKEN.isEmpty());
        return shadowOf(login).getNextStartedActivity();
    }

    /* Runs the main looper until the condition holds, while the network threads answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /* Any address but this machine's loopback gets a proxy that refuses, so nothing leaves the machine. */
    private static final ProxySelector LOOPBACK_ONLY = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };
}
