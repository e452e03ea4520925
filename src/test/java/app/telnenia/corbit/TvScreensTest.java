/*
 * Tests the TV screens under Robolectric in a 960×540 landscape television configuration. Tests
 * that fetch data start a TestServer with the paths they need and wait with waitFor, which idles
 * the main looper until the check holds; the @After hook shuts the server down. Leanback click and
 * action listeners are called directly with items taken from the adapters, with no focus or key
 * events. Results are read back from the fragments' adapters, the started intents and the latest
 * toast.
 */
package app.telnenia.corbit;

import static app.telnenia.corbit.TestServer.CHANNELS;
import static app.telnenia.corbit.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

import app.telnenia.corbit.model.Channel;
import app.telnenia.corbit.model.SettingsItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TvScreensTest {

    /**
     * Stays null in tests that start no server, which is why stopServer checks for null.
     */
    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Casts every row to ListRow, so a row of any other type throws ClassCastException.
     */
    private static List<String> headers(ObjectAdapter rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            names.add(((ListRow) rows.get(i)).getHeaderItem().getName());
        }
        return names;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. contentEquals compares
     * against any CharSequence, including styled text. The method is package-visible so the phone
     * tests can reuse it.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Because the instanceof check is in the loop condition, a leaf view ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a Channel with only name, manifest and catch-up flag set; all other fields keep their
     * defaults.
     */
    private static Channel channel(String name, String manifest, boolean catchup) {
        Channel channel = new Channel();
        channel.name = name;
        channel.manifestUrl = manifest;
        channel.isCatchup = catchup;
        return channel;
    }

    @Test
    public void browseShowsCategoryRowsThenAppRowAndOpensScreens() throws Exception {
        server = TestServer.start("/channels", CHANNELS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_browse_fragment);
        // The rows adapter appears only after the channel list has arrived from the server.
        waitFor(() -> fragment.getAdapter() != null);

        ObjectAdapter rows = fragment.getAdapter();
        // For CHANNELS the rows are News, Movies, then Other for City TV, which has no category,
        // with the APP row last. World News, whose manifest is empty, is still listed in the News
        // row.
        assertEquals(List.of("News", "Movies", "Other", "APP"), headers(rows));
        ObjectAdapter news = ((ListRow) rows.get(0)).getAdapter();
        assertEquals("News One", ((Channel) news.get(0)).name);
        assertEquals("World News", ((Channel) news.get(1)).name);
        assertEquals("City TV", ((Channel) ((ListRow) rows.get(2)).getAdapter().get(0)).name);

        // A plain view holder is enough because the listener is called directly with the item and
        // the row.
        Presenter.ViewHolder card = new Presenter.ViewHolder(new View(activity));
        fragment.getOnItemViewClickedListener().onItemClicked(card, news.get(0), null, (ListRow) rows.get(0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("News One", ((Channel) details.getSerializableExtra("Movie")).name);

        // The first item of the APP row must open the settings screen.
        ListRow app = (ListRow) rows.get(3);
        fragment.getOnItemViewClickedListener().onItemClicked(card, app.getAdapter().get(0), null, app);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // title_orb is the search orb in leanback's title view; clicking it must open the search
        // screen.
        activity.findViewById(androidx.leanback.R.id.title_orb).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchMatchesNameOrCategory() throws Exception {
        server = TestServer.start("/channels", CHANNELS);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // Waits up to 5 s for the channels request to reach the server, so it has been sent before
        // the queries run; the response may still be on its way.
        server.takeRequest(5, TimeUnit.SECONDS);
        ObjectAdapter rows = fragment.getResultsAdapter();

        // Repeats the query until results appear, because the channels may still be loading. Each
        // round advances the main looper clock by 300 ms, so work posted with a delay of up to
        // that length gets to run.
        waitFor(() -> {
            fragment.onQueryTextChange("film");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return rows.size() > 0;
        });
        assertEquals(List.of("Movies"), headers(rows));

        // NEWS in upper case still finds the News category, so matching ignores case, and both
        // News channels share one row.
        fragment.onQueryTextChange("NEWS");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("News"), headers(rows));
        assertEquals(2, ((ListRow) rows.get(0)).getAdapter().size());

        // A submitted query with no match yields a single row headed No results found instead of
        // an empty adapter.
        fragment.onQueryTextSubmit("zzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("No results found"), headers(rows));

        // An empty query removes all rows.
        fragment.onQueryTextChange("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, rows.size());

        fragment.onQueryTextChange("city");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Object city = ((ListRow) rows.get(0)).getAdapter().get(0);
        // Clicks go through the listener of the results RowsSupportFragment, found by leanback's
        // results frame id.
        RowsSupportFragment results = (RowsSupportFragment) fragment.getChildFragmentManager()
                .findFragmentById(androidx.leanback.R.id.lb_results_frame);
        results.getOnItemViewClickedListener().onItemClicked(null, city, null, (ListRow) rows.get(0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The clicked item is what must arrive as the details screen's extra.
        assertEquals(city, details.getSerializableExtra("Movie"));

        // With the server shut down, a new search screen's channel request fails and must show the
        // load-failure toast.
        server.shutdown();
        Robolectric.buildActivity(SearchActivity.class).setup();
        waitFor(() -> "Failed to load channels".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsPlayActionOpensPlaybackWithTheChannel() throws Exception {
        // Category, views and the live flag make up the subtitle checked below, joined by bullets
        // as Movies • 30K • LIVE.
        Channel channel = channel("Film Max", "channels/film", false);
        channel.category = "Movies";
        channel.views = "30K";
        channel.isLive = true;
        VideoDetailsActivity activity = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent().putExtra("Movie", channel)).setup().get();
        VideoDetailsFragment fragment = (VideoDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.details_fragment);

        // No server is needed; idling lets the details views bind before the text search.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(activity.getWindow().getDecorView(), "Movies • 30K • LIVE"));

        // Row 0 of the details adapter is the overview row holding the channel; its first action
        // must start playback.
        DetailsOverviewRow row = (DetailsOverviewRow) fragment.getAdapter().get(0);
        assertEquals("Film Max", ((Channel) row.getItem()).name);
        FullWidthDetailsOverviewRowPresenter presenter =
                (FullWidthDetailsOverviewRowPresenter) fragment.getAdapter().getPresenter(row);
        // Fires the presenter's action listener directly instead of pressing a real button.
        presenter.getOnActionClickedListener().onActionClicked((Action) row.getActionsAdapter().get(0));

        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("Film Max", ((Channel) playback.getSerializableExtra("Movie")).name);
    }

    @Test
    public void playbackPlaysUrlOrInjectedUrlForCatchup() throws Exception {
        String manifest = "{\"status\":\"ok\",\"data\":{\"url\":\"{base}live.mp4\","
                + "\"injected_url\":\"{base}replay.mp4\"}}";
        server = TestServer.start("/channels/film", manifest);

        // From the same manifest, live play must fetch url and catch-up play must fetch
        // injected_url.
        for (boolean catchup : new boolean[]{false, true}) {
            Robolectric.buildActivity(PlaybackActivity.class,
                    new Intent().putExtra("Movie", channel("Film Max", "channels/film", catchup)))
                    .setup();
            String played = catchup ? "/replay.mp4" : "/live.mp4";
            // Both the list and the server queue persist across rounds, so the catch-up round may
            // also see paths left over from the live round.
            List<String> requested = new ArrayList<>();
            waitFor(() -> {
                RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
                // ArrayList.add always returns true, so this only records each path and keeps
                // polling until the expected media path appears.
                return request != null && requested.add(request.getPath()) && requested.contains(played);
            });
            // The manifest path must be among the requests, which shows the media URL came from
            // the manifest answer.
            assertTrue(requested.contains("/channels/film"));
        }
    }

    @Test
    public void playbackWithoutManifestDataShowsToast() throws Exception {
        // A status of error with null data must end in the manifest-failure toast.
        server = TestServer.start("/channels/film", "{\"status\":\"error\",\"data\":null}");
        Robolectric.buildActivity(PlaybackActivity.class,
                new Intent().putExtra("Movie", channel("Film Max", "channels/film", false))).setup();
        waitFor(() -> "Failed to load manifest".equals(ShadowToast.getTextOfLatestToast()));

        // Holds the next server answer and destroys the activity before it arrives. answerHeld
        // then releases the answer and runs the main looper, so the late callback runs after
        // destroy; the test passes as long as nothing throws.
        TestServer.held = new CountDownLatch(1);
        Robolectric.buildActivity(PlaybackActivity.class,
                new Intent().putExtra("Movie", channel("Film Max", "channels/film", false)))
                .setup().pause().stop().destroy();
        TestServer.answerHeld();
    }

    @Test
    public void settingsCardsOpenScreensAndVersionTapsOpenDeveloper() throws Exception {
        // Every path answers 404 here, but starting the server still points the app's API at it.
        server = TestServer.start();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ObjectAdapter cards = fragment.getAdapter();
        SettingsItem version = null;
        // Clicks each card once. Updates and About must start their own screens, and Developer
        // must start the log viewer. Any other card must start nothing and is kept as the version
        // card; that click also counts as its first tap.
        for (int i = 0; i < cards.size(); i++) {
            SettingsItem item = (SettingsItem) cards.get(i);
            fragment.getOnItemViewClickedListener().onItemClicked(null, item, null, null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            String opened = next == null ? null : next.getComponent().getShortClassName();
            switch (item.title) {
                case "Updates": assertEquals(".UpdateActivity", opened); break;
                case "About": assertEquals(".AboutActivity", opened); break;
                case "Developer": assertEquals(".LogViewerActivity", opened); break;
                default: assertNull(opened); version = item;
            }
        }

        // Taps two to seven make seven quick taps in all.
        for (int tap = 2; tap <= 7; tap++) {
            fragment.getOnItemViewClickedListener().onItemClicked(null, version, null, null);
        }
        // Waiting 3.1 seconds before the second run of seven taps; the assert below shows neither
        // run opened the developer screen.
        Thread.sleep(3100);
        for (int tap = 1; tap <= 7; tap++) {
            fragment.getOnItemViewClickedListener().onItemClicked(null, version, null, null);
        }
        // Nothing has been started after either run of seven taps, because the started queue was
        // not read in between.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An eighth quick tap opens the developer screen.
        fragment.getOnItemViewClickedListener().onItemClicked(null, version, null, null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent()
                .getClassName().endsWith("DeveloperActivity"));
    }
}
