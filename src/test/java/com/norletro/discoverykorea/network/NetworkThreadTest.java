/*
 * Tests NetworkThread against a local HttpServer on a free port. Each post builds a two-field
 * form, runs the thread, waits for it, and then idles the main looper so the handler message is
 * collected. The server records the request body and always answers with the same JSON body:
 * status 500 for /fail and 200 for any other path. This lets the tests check the form encoding,
 * the success message, the HTTP-error message and the connection-failure message.
 */
package com.norletro.discoverykorea.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the form post against a small server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkThreadTest {
    private HttpServer server;
    private String base;
    private String posted;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back into base, so runs never clash over a
        // fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Message post(String url) throws Exception {
        List<Message> received = new ArrayList<>();
        // Message.obtain copies the message, because the original is recycled once dispatch ends.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg)));
        Map<String, String> form = new LinkedHashMap<>();
        form.put("id", "kim & lee");
        form.put("page", "2");
        NetworkThread thread = new NetworkThread(url, form, handler);
        thread.start();
        // Waits up to 15 s for the thread; its reply is posted to the main looper, which the next
        // line drains.
        thread.join(15000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void replyArrivesAsJsonWithUrl() throws Exception {
        Message msg = post(base + "/login");
        assertEquals(1, msg.what);
        // The form is URL-encoded in insertion order: the space becomes + and & becomes %26, so
        // "kim & lee" turns into kim+%26+lee.
        assertEquals("id=kim+%26+lee&page=2", posted);
        JSONObject root = (JSONObject) msg.obj;
        assertEquals("ok", root.getString("result"));
        assertEquals(base + "/login", root.getString("url"));
    }

    @Test
    public void errorStatusAndFailure() throws Exception {
        Message msg = post(base + "/fail");
        assertEquals(-2, msg.what);
        // what -2 marks an HTTP error status with the code in arg1; what -1 below marks a failed
        // connection.
        assertEquals(500, msg.arg1);

        int closed;
        // Opening and then closing a ServerSocket gives a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals(-1, post("http://127.0.0.1:" + closed + "/login").what);
    }
}
