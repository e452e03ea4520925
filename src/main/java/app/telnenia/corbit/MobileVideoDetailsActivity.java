/*
 * Shows the details of a channel passed under the intent key "Movie" and a horizontal list of its
 * programmes. onCreate fills the header with Glide and text and wires the play button to
 * MobilePlayerActivity with the same channel. loadCatchup then fetches the EPG, keeps recent items
 * whose manifest contains "channels", sorts them by start time, stores them on the channel and
 * hands the channel to CatchupAdapter. The list then scrolls to the first programme airing now.
 * Times are UTC timestamps with milliseconds and a trailing 'Z', parsed by isNowPlaying and
 * parseTime.
 */
package app.telnenia.corbit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.telnenia.corbit.adapter.CatchupAdapter;
import app.telnenia.corbit.model.Channel;
import app.telnenia.corbit.model.EpgItem;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobileVideoDetailsActivity extends AppCompatActivity {

    RecyclerView catchupRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_video_details);

        Channel channel = (Channel) getIntent().getSerializableExtra("Movie");

        ImageView bgImage = findViewById(R.id.bgImage);
        ImageView logo = findViewById(R.id.logo);
        TextView title = findViewById(R.id.title);
        TextView subtitle = findViewById(R.id.subtitle);

        // Catchup Recycler setup
        catchupRecycler = findViewById(R.id.catchupRecycler);
        catchupRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        Glide.with(this).load(channel.thumbnail).into(bgImage);
        Glide.with(this).load(channel.image).into(logo);
        title.setText(channel.name);
        subtitle.setText(channel.category);

        // Play button
        findViewById(R.id.playBtn).setOnClickListener(v -> {
            Intent intent = new Intent(this, MobilePlayerActivity.class);
            intent.putExtra("Movie", channel);
            startActivity(intent);
        });

        // Load Catchup/EPG Data
        loadCatchup(channel);

    }

    /**
     * True when the current time lies within start and end, both ends inclusive; any parse
     * failure, including a null string, yields false instead of an exception.
     */
    private boolean isNowPlaying(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            long s = format.parse(start).getTime();
            long e = format.parse(end).getTime();

            long now = System.currentTimeMillis();

            return now >= s && now <= e;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns epoch milliseconds, or 0 for a null or malformed string; the 0 sorts such an item
     * first and puts it before the 24-hour cutoff.
     */
    private long parseTime(String timeStr) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(timeStr).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private void loadCatchup(Channel channel) {
        ApiClient.getApi().getEpg(channel.realepgId).enqueue(new Callback<List<EpgItem>>() {
            @Override
            public void onResponse(Call<List<EpgItem>> call, Response<List<EpgItem>> response) {

                if (response.body() != null) {
                    List<EpgItem> finalList = new ArrayList<>();

                    long now = System.currentTimeMillis();
                    // 86 400 000 ms, which fits in an int, so the product does not overflow.
                    long twentyFourHoursAgo = now - (24 * 60 * 60 * 1000);

                    for (EpgItem item : response.body()) {
                        // Items with no manifest, or whose manifest lacks "channels", are dropped
                        // before any time check.
                        if (item.manifest != null && item.manifest.contains("channels")) {

                            try {
                                long startTime = parseTime(item.start);
                                long endTime = parseTime(item.end);

                                // Programmes that started more than 24 hours ago are skipped; an
                                // unparseable start maps to 0 and is skipped here too, while
                                // future items are kept.
                                if (startTime < twentyFourHoursAgo) continue;

                                // Marks the item airing at fetch time, both ends inclusive.
                                item.isLive = (now >= startTime && now <= endTime);

                            } catch (Exception e) {
                                item.isLive = false;
                            }

                            finalList.add(item);
                        }
                    }

                    // The sort key re-parses each start on every comparison; Collections.sort is
                    // stable, so equal starts keep their response order.
                    Collections.sort(finalList, (a, b) ->
                            Long.compare(parseTime(a.start), parseTime(b.start)));

                    // The adapter receives the whole channel, so its item list is set here before
                    // the adapter is built.
                    channel.epgItems = finalList;
                } else {
                    // A null body, as with a non-2xx reply, still leaves a non-null empty list for
                    // the adapter and the scan below.
                    channel.epgItems = new ArrayList<>();
                }

                CatchupAdapter adapter = new CatchupAdapter(MobileVideoDetailsActivity.this, channel);
                catchupRecycler.setAdapter(adapter);

                int position = -1;

                // Re-checks the clock instead of reading isLive, finding the first programme
                // airing at this moment; -1 means none is airing.
                for (int i = 0; i < channel.epgItems.size(); i++) {
                    EpgItem item = channel.epgItems.get(i);
                    if (isNowPlaying(item.start, item.end)) {
                        position = i;
                        break;
                    }
                }

                if (position != -1) {
                    int finalPosition = position;
                    // Posted so the scroll runs after the RecyclerView has laid out the new
                    // adapter.
                    catchupRecycler.post(() -> catchupRecycler.smoothScrollToPosition(finalPosition));
                }
            }

            @Override
            public void onFailure(Call<List<EpgItem>> call, Throwable t) {
                // On failure the header stays visible and the recycler has no adapter.
                Toast.makeText(MobileVideoDetailsActivity.this, "Failed to load programmes", Toast.LENGTH_LONG).show();
            }
        });
    }

}
