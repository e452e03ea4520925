package app.telnenia.corbit;

import static app.telnenia.corbit.TestServer.CHANNELS;
import static app.telnenia.corbit.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.telnenia.corbit.model.Channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

    private MockWebServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /** The texts of one view id in each shown row of the list. */
    private static List<String> texts(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = id == 0 ? (TextView) row : row.findViewById(id);
            texts.add(text.getText() + (text.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        return texts;
    }

    private static String epgItem(SimpleDateFormat utc, String title, int startMin, int endMin,
                                  String manifest) {
        long now = System.currentTimeMillis();
        return "{\"title\":\"" + title + "\",\"start\":\"" + utc.format(now + startMin * 60000L)
                + "\",\"end\":\"" + utc.format(now + endMin * 60000L) + "\",\"manifest\":\"" + manifest + "\"}";
    }

    /** An EBML element of fewer than 127 bytes: its id, its size and its content. */
    private static String ebml(String id, String content) {
        return id + (char) (0x80 | content.length()) + content;
    }

    @Test
    public void categoriesSwitchChannelsAndSearchFilters() throws Exception {
        server = TestServer.start("/channels", CHANNELS);
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.categoryRecycler);
        RecyclerView channels = activity.findViewById(R.id.channelRecycler);
        waitFor(() -> categories.getAdapter() != null);

        assertEquals(List.of("News", "Movies", "Other"), texts(categories, 0));
        assertEquals(List.of("News One", "World News"), texts(channels, R.id.title));

        categories.getChildAt(2).performClick();
        assertEquals(List.of("City TV"), texts(channels, R.id.title));
        categories.getChildAt(1).performClick();
        assertEquals(List.of("Film Max"), texts(channels, R.id.title));

        SearchView search = activity.findViewById(R.id.searchView);
        search.setQuery("city", false);
        assertEquals(List.of("City TV"), texts(channels, R.id.title));
        search.setQuery("news", false);
        assertEquals(List.of("News One", "World News"), texts(channels, R.id.title));
        search.setQuery("", false);
        assertEquals(List.of("News One", "World News"), texts(channels, R.id.title));

        channels.getChildAt(1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileVideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("World News", ((Channel) details.getSerializableExtra("Movie")).name);
    }

    @Test
    public void catchupListsLastDayAndPlaysProgrammes() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        server = TestServer.start("/epg/7", "["
                + epgItem(utc, "Next", 30, 90, "channels/news/6") + ","
                + epgItem(utc, "Now", -30, 30, "channels/news") + ","
                + epgItem(utc, "Old", -1600, -1540, "channels/news/1") + ","
                + epgItem(utc, "Vod", -200, -150, "vod/news/2") + ","
                + epgItem(utc, "Earlier", -120, -60, "channels/news/3") + "]");
        Channel channel = new Channel();
        channel.name = "News One";
        channel.manifestUrl = "channels/news";
        channel.realepgId = 7;
        MobileVideoDetailsActivity activity = Robolectric.buildActivity(MobileVideoDetailsActivity.class,
                new Intent().putExtra("Movie", channel)).setup().get();
        assertEquals("News One", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.catchupRecycler);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(List.of("Earlier", "Now", "Next"), texts(list, R.id.title));
        assertEquals(List.of("LIVE (hidden)", "LIVE", "LIVE (hidden)"), texts(list, R.id.status));

        list.getChildAt(0).performClick();
        Channel programme = (Channel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("Movie");
        assertEquals("channels/news/3", programme.manifestUrl);
        assertTrue(programme.isCatchup);

        list.getChildAt(1).performClick();
        Channel live = (Channel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("Movie");
        assertEquals("channels/news", live.manifestUrl);

        activity.findViewById(R.id.playBtn).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("News One", ((Channel) player.getSerializableExtra("Movie")).name);
    }

    @Test
    public void qualityDialogOffersTheStreamsVideoTrack() throws Exception {
        // A WebM file with one 320 x 240 VP8 track and one frame.
        String webm = ebml("\u001A\u0045\u00DF\u00A3", ebml("\u0042\u0082", "webm"))
                + ebml("\u0018\u0053\u0080\u0067",
                ebml("\u0015\u0049\u00A9\u0066", ebml("\u002A\u00D7\u00B1", "\u000F\u0042\u0040"))
                + ebml("\u0016\u0054\u00AE\u006B", ebml("\u00AE", ebml("\u00D7", "\u0001")
                        + ebml("\u0083", "\u0001") + ebml("\u0086", "V_VP8")
                        + ebml("\u00E0", ebml("\u00B0", "\u0001\u0040") + ebml("\u00BA", "\u00F0"))))
                + ebml("\u001F\u0043\u00B6\u0075", ebml("\u00E7", "\u0000")
                        + ebml("\u00A3", "\u0081\u0000\u0000\u0080\u0000")));
        server = TestServer.start("/channels/film", "{\"status\":\"ok\",\"data\":{\"url\":\"{base}film.webm\"}}",
                "/film.webm", webm);
        TestServer.held = new CountDownLatch(1);
        Channel channel = new Channel();
        channel.manifestUrl = "channels/film";
        MobilePlayerActivity activity = Robolectric.buildActivity(MobilePlayerActivity.class,
                new Intent().putExtra("Movie", channel)).setup().get();
        Player player = ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
        List<Dialog> quality = new ArrayList<>();
        player.addListener(new Player.Listener() {
            @Override
            public void onTracksChanged(Tracks tracks) {
                if (!tracks.isEmpty()) {
                    activity.findViewById(R.id.btnQuality).performClick();
                    quality.add(ShadowDialog.getLatestDialog());
                }
            }
        });
        TestServer.held.countDown();
        waitFor(() -> !quality.isEmpty());
        assertTrue(TvScreensTest.hasText(quality.get(0).getWindow().getDecorView(), "320 × 240"));
    }

    @Test
    public void playerPlaysManifestUrlAndReportsErrors() throws Exception {
        server = TestServer.start("/channels/news",
                "{\"status\":\"ok\",\"data\":{\"url\":\"{base}news.mp4\"}}");
        Channel channel = new Channel();
        channel.manifestUrl = "channels/news";
        Robolectric.buildActivity(MobilePlayerActivity.class, new Intent().putExtra("Movie", channel)).setup();
        waitFor(() -> {
            RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
            return request != null && request.getPath().equals("/news.mp4");
        });

        channel.manifestUrl = "channels/gone";
        Robolectric.buildActivity(MobilePlayerActivity.class, new Intent().putExtra("Movie", channel)).setup();
        waitFor(() -> "Failed to load stream".equals(ShadowToast.getTextOfLatestToast()));

        channel.manifestUrl = "";
        MobilePlayerActivity invalid = Robolectric.buildActivity(MobilePlayerActivity.class,
                new Intent().putExtra("Movie", channel)).setup().get();
        assertEquals("Invalid stream URL", ShadowToast.getTextOfLatestToast());
        assertTrue(invalid.isFinishing());

        channel.manifestUrl = "channels/news";
        TestServer.held = new CountDownLatch(1);
        Robolectric.buildActivity(MobilePlayerActivity.class, new Intent().putExtra("Movie", channel))
                .setup().pause().stop().destroy();
        TestServer.answerHeld();
    }
}
