package app.telnenia.corbit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

/**
 * A test API server: answers each path from its routes ({base} is its own URL), else 404. A body
 * goes out one byte a char, so a route can also serve a media file.
 */
final class TestServer {

    static final String CHANNELS = "["
            + "{\"channel\":\"News One\",\"category\":\"News\",\"manifest\":\"channels/news\",\"realepgId\":7},"
            + "{\"channel\":\"Film Max\",\"category\":\"Movies\",\"manifest\":\"channels/film\"},"
            + "{\"channel\":\"City TV\",\"manifest\":\"channels/city\"},"
            + "{\"channel\":\"World News\",\"category\":\"News\",\"manifest\":\"\"}]";

    /** While set, each answer waits until it is counted down. */
    static CountDownLatch held;

    /** Starts a server with path/body pairs and points the app's API at it. */
    static MockWebServer start(String... routes) throws IOException {
        Map<String, String> bodies = new HashMap<>();
        for (int i = 0; i < routes.length; i += 2) {
            bodies.put(routes[i], routes[i + 1]);
        }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (held != null) {
                    held.await(10, TimeUnit.SECONDS);
                }
                String body = bodies.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().writeString(
                                body.replace("{base}", server.url("/").toString()), StandardCharsets.ISO_8859_1));
            }
        });
        held = null;
        server.start();
        ApiClient.baseUrl = server.url("/").toString();
        return server;
    }

    /** Lets the held answer go and runs the main looper once its callback is posted. */
    static void answerHeld() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
