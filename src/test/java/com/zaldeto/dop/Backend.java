package com.zaldeto.dop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaldeto.dop.AppFlow.NavigationActivity;
import com.zaldeto.dop.Login.LoginActivity;
import com.zaldeto.dop.Login.Me;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
        // Nor does a new run keep Glide's loads: one whose answer the last test's looper dropped would hold its key
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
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
       (dop.facebook.user), then Graph, the backend's user/login/facebook and the JWT check fill Me,
       and the flags it asks for arrive. Returns the activity the app starts next (the tutorial or NavigationActivity). */
    public static Intent signIn() throws InterruptedException {
        LoginManager.getInstance().logOut();
        Me.USER_TOKEN = "";
        Me.PRIVACY_STATUS = -1;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Thread.sleep(100); // LoginActivity registers its sign-in callback on a thread of its own
        login.findViewById(R.id.login).performClick();
        waitFor(() -> !Me.USER_TOKEN.isEmpty() && Me.PRIVACY_STATUS != -1);
        return shadowOf(login).getNextStartedActivity();
    }

    /* Signs in and shows NavigationActivity on the tab of the given index */
    public static ActivityController<NavigationActivity> hub(int tab) throws InterruptedException {
        signIn();
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.navigation_tabs)).getTabAt(tab).select();
        waitFor(() -> true);
        return controller;
    }

    /* The newest screen opened in the shown tab */
    public static Fragment top(NavigationActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(activity.getCurrentPage());
    }

    /* The backend's answer "data" to a request as the user the token names (a body makes it a POST) */
    public static JsonElement api(String path, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("dop.api") + path).openConnection();
        connection.setRequestProperty("Authorization", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().get("data");
        }
    }

    /* Runs the main looper until the condition holds, while the network threads answer; its clock
       moves on with the real time waited, so frames, delays and animations run as on a device. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /* Runs the app a second more, so the answers on their way arrive */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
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
