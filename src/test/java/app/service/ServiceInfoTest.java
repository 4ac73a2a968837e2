/*
 * Runs ServiceInfo.fetch against a local HttpServer that answers every path with a JSON service
 * description built from the last path segment. The fetch helper adapts the ResultCallback into a
 * CompletableFuture, so each test can wait with a timeout. A fresh server is started before each
 * test and stopped after it. The tests cover field parsing, the error path on a 500 status, and
 * how requests, paths and equality derive from the fetched service.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which fetch reads back from getAddress, so
        // tests never depend on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The id is the text after the last slash. For example, /services/player gives player,
            // so services fetched under different ids differ only in id and uri.
            String id = path.substring(path.lastIndexOf('/') + 1);
            // isSupport holds a JSON object encoded as a string. The success test expects it back
            // as a map from cast to true.
            byte[] body = ("{\"id\":\"" + id + "\",\"version\":\"2\",\"name\":\"Player\",\"type\":\"media\","
                    + "\"isSupport\":\"{\\\"cast\\\":true}\",\"uri\":\"http://tv.local/" + id + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // Only the id broken gets status 500, and it still carries a full body, so the error
            // test shows that the status alone decides the failure.
            exchange.sendResponseHeaders(id.equals("broken") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void fetchBuildsTheServiceFromTheAnsweredJson() throws Exception {
        ServiceInfo info = fetch("player").get(10, TimeUnit.SECONDS);

        assertEquals("player", info.getId());
        assertEquals("2", info.getVersion());
        assertEquals("Player", info.getName());
        assertEquals("media", info.getType());
        assertEquals(Collections.singletonMap("cast", true), info.getSupportMap());
        assertEquals(Uri.parse("http://tv.local/player"), info.getUri());
    }

    @Test
    public void aFailingServerReachesTheCallbackAsAnError() throws Exception {
        CompletableFuture<ServiceInfo> answer = fetch("broken");
        Exception error = null;
        try {
            answer.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // The ExecutionException wraps whatever onError passed to completeExceptionally, and
            // its cause is that exception itself.
            error = (Exception) e.getCause();
        }
        assertNotNull(error);
    }

    @Test
    public void requestsAndEqualityFollowTheService() throws Exception {
        ServiceInfo info = fetch("player").get(10, TimeUnit.SECONDS);

        ServiceRequest request = info.newRequest(Uri.parse("http://tv.local/base"), "phone");
        assertSame(info, request.getService());
        assertEquals("phone", request.getRecvAddress());
        assertEquals(request.getBaseUri(), info.newRequestFromString("http://tv.local/base", "phone").getBaseUri());
        // openPath yields a relative uri made of the service id and the given path, not a uri
        // under the service's own address.
        assertEquals(Uri.parse("player/volume"), info.openPath("volume").getUri());

        // A second fetch of the same id builds a separate object, so equals and hashCode are
        // compared by value. A different id must not be equal.
        ServiceInfo same = fetch("player").get(10, TimeUnit.SECONDS);
        assertEquals(info, same);
        assertEquals(info.hashCode(), same.hashCode());
        assertNotEquals(info, fetch("other").get(10, TimeUnit.SECONDS));
    }

    /**
     * onSuccess completes the future and onError completes it exceptionally, so get() either
     * returns the service or throws.
     */
    private CompletableFuture<ServiceInfo> fetch(String id) {
        CompletableFuture<ServiceInfo> answer = new CompletableFuture<>();
        ServiceInfo.fetch(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/services/" + id),
                new ResultCallback<ServiceInfo>() {
                    @Override
                    public void onSuccess(ServiceInfo result) {
                        answer.complete(result);
                    }

                    @Override
                    public void onError(Exception error) {
                        answer.completeExceptionally(error);
                    }
                });
        return answer;
    }
}
