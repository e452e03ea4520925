package app.telnenia.corbit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A test API server: answers each path from its routes ({base} is its own URL), else 404. */
final class TestServer {

    static final String CHANNELS = "["
            + "{\"channel\":\"News One\",\"category\":\"News\",\"manifest\":\"channels/news\",\"realepgId\":7},"
            + "{\"channel\":\"Film Max\",\"category\":\"Movies\",\"manifest\":\"channels/film\"},"
            + "{\"channel\":\"City TV\",\"manifest\":\"channels/city\"},"
            + "{\"channel\":\"World News\",\"category\":\"News\",\"manifest\":\"\"}]";

    /** Starts a server with path/body pairs and points the app's API at it. */
    static MockWebServer start(String... routes) throws IOException {
        Map<String, String> bodies = new HashMap<>();
        for (int i = 0; i < routes.length; i += 2) {
            bodies.put(routes[i], routes[i + 1]);
        }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = bodies.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(body.replace("{base}", server.url("/").toString()));
            }
        });
        server.start();
        ApiClient.baseUrl = server.url("/").toString();
        return server;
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
