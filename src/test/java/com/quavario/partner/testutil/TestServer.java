/*
 * A static test harness around one PartnerServer shared by the JVM, with the app's API base
 * address held in a system property that it rewrites. start() must run first in each test. It
 * creates the server on first use, waits out and discards the previous test's requests, closes
 * leftover screens and moves the clock. It then points the app back at the server and restores
 * seed data and a logged-out session. The other helpers act as a user or as a failing network
 * would: logInAt and login go through the real login screen, waitFor pumps the main looper, and
 * the answerWith methods swap the base address.
 */
package com.quavario.partner.testutil;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.quavario.partner.R;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.app.AppManager;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.IdentificationManager;
import com.quavario.partner.server.PartnerServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement server for tests: started once per JVM, pointed at by partner.api.base, and reset to
 * its seed by every start(), which also ends the session. Call start() in @Before.
 * <p>start() also moves Robolectric's paused clock (which System.currentTimeMillis follows in app code) to
 * the wall time, so app and server agree with each other and with new Date() on "now".
 */
public final class TestServer {

    /**
     * Null until the first start(); every helper that reads it, such as answerAgain, fails before
     * then.
     */
    private static PartnerServer server;
    /**
     * Created by the first answerWithAnErrorPage and then left running, so later calls only point
     * the app at it again.
     */
    private static HttpServer errorPages;

    private TestServer() {
    }

    /**
     * synchronized so two callers cannot both see null and start two servers.
     */
    public static synchronized PartnerServer start() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port; baseUrl() then carries the port chosen.
                server = PartnerServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Draining runs before finishAll and reset, so no late answer from the last test reaches a
        // screen or the freshly reset session.
        drainEarlierRequests();
        // AppManager's list is static: screens an earlier test left open would count as open here.
        AppManager.getInstance().finishAll();
        long wallTime = Instant.now().toEpochMilli();
        // The clock is only moved forward: if it already runs past the wall time, it is left where
        // it is.
        if (SystemClock.uptimeMillis() < wallTime) {
            SystemClock.setCurrentTimeMillis(wallTime);
        }
        // Undoes any redirect to a dead port or an error page that the previous test left in the
        // system property.
        answerAgain();
        server.reset();
        UserInfoCenter.getInstance().logout();
        return server;
    }

    /**
     * Waits for the requests an earlier test left in flight and drops their answers, so that they do not
     * reach this test's screens and session.
     */
    private static void drainEarlierRequests() {
        try {
            // ApiClient's OkHttpClient is a static field, hence get(null); its dispatcher counts
            // calls both running and queued.
            Field field = ApiClient.class.getDeclaredField("client");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) field.get(null)).dispatcher();
            // Waits at most 5 seconds, polling every 10 ms; calls still busy after that are not
            // cancelled, and start() carries on.
            long end = System.currentTimeMillis() + 5000;
            while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Resetting the loopers drops callbacks the drained calls already posted to the main
        // looper.
        ShadowPausedLooper.resetLoopers();
    }

    public static PartnerServer server() {
        return server;
    }

    public static JsonObject state() {
        return server.state();
    }

    /** The last captcha the server sent to this mobile, or null. */
    public static String captcha(String mobile) {
        return server.captcha(mobile);
    }

    /** Runs the main looper until done holds, for at most 5 seconds (server answers arrive on it). */
    public static void waitFor(BooleanSupplier done) {
        // A five-second budget per call; the condition is tested after each idle, so even a
        // condition already true runs pending main-looper work once.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server");
            }
            // Sleeping between rounds gives the network threads time to post their answers to the
            // main looper.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Logs in at the login screen that intent opens (null for a plain one), typed as a user types it,
     * and waits for the screen to close. A refused login fails with the screen's message.
     */
    public static LoginActivity logInAt(Intent intent, String mobile, String password) {
        // A null intent gives a plain login screen.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.loginET)).setText(mobile);
        ((EditText) screen.findViewById(R.id.passwordET)).setText(password);
        // The toast count before the tap is the baseline: any later toast is taken as the login's
        // refusal message.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.item_login).performClick();
        // Ends on whichever comes first; a finishing screen counts as success even if a toast also
        // appeared.
        waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
        if (!screen.isFinishing()) {
            throw new AssertionError("login refused: " + ShadowToast.getTextOfLatestToast());
        }
        return screen;
    }

    /**
     * The session as the app has it after a login at the login screen and a first grid tap, which
     * runs IdentificationManager's check (an identified partner's store id comes with it). The
     * screens those two started are dropped.
     */
    public static UserInfo login(String mobile, String password) {
        logInAt(null, mobile, password);
        // A bare activity stands in for the grid; request code 0 is used because nothing reads the
        // result of what it starts.
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] answered = new boolean[1];
        // The callback records only that an answer came, whether the partner passed or not.
        IdentificationManager.getInstance().checkIdentification(grid, 0, ok -> answered[0] = true);
        waitFor(() -> answered[0]);
        // Drops the started screens recorded so far, such as the IdentificationActivity an
        // unidentified partner is sent to, so a test's own checks see only what the test starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return UserInfoCenter.getInstance().getUserInfo();
    }

    /** Points the app at a loopback port where nothing listens, until the next start() or answerAgain(). */
    public static void answerWithNoConnection() {
        // Port 1 on the loopback address has no listener, so requests fail when they connect.
        System.setProperty(ApiClient.BASE_PROPERTY, "http://127.0.0.1:1");
    }

    /** Points the app back at the replacement server. */
    public static void answerAgain() {
        // Reads server, so start() must have run at least once.
        System.setProperty(ApiClient.BASE_PROPERTY, server.baseUrl());
    }

    /**
     * Points the app, until the next start() or answerAgain(), at a server that answers every request
     * with an HTML error page (status 200), as a proxy in the way does.
     */
    public static synchronized void answerWithAnErrorPage() {
        if (errorPages == null) {
            byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            try {
                // Port 0 picks a free port and backlog 0 takes the system default; the port
                // actually bound is read back at the end.
                errorPages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            errorPages.createContext("/", exchange -> {
                // The whole request body is read before answering, so a request that carries a
                // body is taken in fully before the response goes out.
                exchange.getRequestBody().readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                // Status 200 with the exact page length, so the client gets a complete success
                // response whose body is HTML.
                exchange.sendResponseHeaders(200, page.length);
                // Closing the body stream ends the exchange.
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(page);
                }
            });
            // With no executor set, HttpServer handles the exchanges on its own default thread.
            errorPages.start();
        }
        System.setProperty(ApiClient.BASE_PROPERTY, "http://127.0.0.1:" + errorPages.getAddress().getPort());
    }
}
