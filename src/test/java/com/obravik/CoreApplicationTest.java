/*
 * Checks CoreApplication's own services against the Robolectric application: saving and loading
 * objects in internal and external files, copying to the clipboard, posting a notification,
 * reporting the version and sending Volley requests. The request test runs the JDK's HTTP server
 * on a free local port. It idles the main looper through Host.waitFor until a listener fires.
 */
package com.obravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obravik.app.MainActivity;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreApplicationTest {
    private final CoreApplication app = Host.app();

    @Test
    public void savedObjectsComeBackFromTheirFilesAndAMissingFileGivesNull() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("next", "previous"));
        // A list and a boxed Integer are both Serializable. Each must come back equal from the
        // file it was written to, and a name never written must give null rather than throw.
        app.saveFileToInternal("list.bin", list);
        app.saveFileToExternal("number.bin", 42);
        assertEquals(list, app.getFileFromInternal("list.bin"));
        assertEquals(42, app.getFileFromExternal("number.bin"));
        assertNull(app.getFileFromInternal("missing.bin"));
        assertNull(app.getFileFromExternal("missing.bin"));
    }

    @Test
    public void copyTextNotificationAndVersion() {
        app.copyText("shake");
        assertEquals("shake", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        // The posted notification is checked through the saved Intent behind its tap action, which
        // must target MainActivity.
        app.showSimpleNotification("Title", "Message", false, true);
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals("1.1", app.getVersionName());
    }

    @Test
    public void requestQueueAnswersWithTheServersBodyAndA404ReachesTheErrorListenerUnretried() throws IOException {
        AtomicInteger missingHits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("body of " + path).getBytes(StandardCharsets.UTF_8);
            // Every path but /missing answers 200 with "body of " plus the path. /missing answers
            // 404 and counts its hits, so a retry would show as more than one.
            boolean missing = path.equals("/missing");
            if (missing) missingHits.incrementAndGet();
            exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            AtomicReference<String> answer = new AtomicReference<>();
            AtomicReference<VolleyError> error = new AtomicReference<>();
            StringRequest found = new StringRequest(base + "/track", answer::set, error::set);
            app.addToRequestQueue(found, "tag");
            assertEquals("tag", found.getTag());
            // addToRequestQueue must set both the tag and a 30000 ms initial timeout on the
            // request it queues.
            assertEquals(30000, found.getRetryPolicy().getCurrentTimeout());
            // Either listener ends the wait, so a failed request shows up as a wrong answer
            // instead of a timeout.
            Host.waitFor(() -> answer.get() != null || error.get() != null);
            assertEquals("body of /track", answer.get());

            // The same listeners are reused. error is still null after the first request, so the
            // next wait ends only when this 404 arrives.
            app.addToRequestQueue(new StringRequest(base + "/missing", answer::set, error::set), "tag");
            Host.waitFor(() -> error.get() != null);
            assertEquals(404, error.get().networkResponse.statusCode);
            // A single hit shows that the 404 reached the error listener without being retried.
            assertEquals(1, missingHits.get());
        } finally {
            // stop(0) closes the server at once, and it sits in finally so a failed assertion does
            // not leave the port open.
            server.stop(0);
        }
    }
}
