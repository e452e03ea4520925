/*
 * Plays a channel passed in the launching intent under the key "Movie". onCreate builds an
 * ExoPlayer with a custom track selector and renderer factory, then loadManifest asks the API for
 * the channel's manifest and, on success, builds a media item, with Widevine DRM when possible,
 * and starts it. A listener added in the manifest callback drives the loading spinner, logs to
 * Crashlytics, and hands network, bad-HTTP-status and timeout errors to retryPlayback, which
 * shares retryCount with the listener's READY branch. The lifecycle methods pause, resume and
 * release the single player, and onDestroy nulls it so late callbacks can tell the screen is gone.
 */
package app.telnenia.corbit;

import android.media.MediaCodec;
import android.media.MediaDrm;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TrackSelectionDialogBuilder;

import app.telnenia.corbit.model.Channel;
import app.telnenia.corbit.model.ManifestResponse;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobilePlayerActivity extends AppCompatActivity {

    /**
     * Built in onCreate and nulled in onDestroy; the manifest callback, onPause and onResume check
     * it for null before use.
     */
    private ExoPlayer mPlayer;
    private ProgressBar loading;
    private PlayerView playerView;
    private static final String TAG = "MobilePlayer";

    /**
     * Elapsed-realtime stamp of the latest STATE_READY; STATE_ENDED subtracts it to get the
     * seconds watched.
     */
    private long playbackStartTime = 0;
    /**
     * Retries spent since playback was last ready; reset to 0 on STATE_READY, so each new stall
     * gets up to MAX_RETRY fresh attempts.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Channel channel = (Channel) getIntent().getSerializableExtra("Movie");

        setContentView(R.layout.activity_player);

        playerView = findViewById(R.id.playerView);
        loading = findViewById(R.id.loading);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

        // Adaptive selection stays free to switch bitrates, may exceed the reported renderer
        // capabilities rather than select no track, and may mix video MIME types when adapting.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setForceHighestSupportedBitrate(false)
                .setExceedRendererCapabilitiesIfNecessary(true)
                .setAllowVideoMixedMimeTypeAdaptiveness(true));

        // Decoder fallback lets a renderer try another decoder when the first fails to initialise;
        // PREFER ranks extension renderers ahead of platform ones.
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        mPlayer = new ExoPlayer.Builder(this, rendererFactory)
                .setTrackSelector(trackSelector)
                .build();

        playerView.setPlayer(mPlayer);

        ImageButton btnQuality = findViewById(R.id.btnQuality);

        // Opens media3's track dialog for the player's video tracks, so the user can pin one
        // quality over the adaptive choice.
        btnQuality.setOnClickListener(v -> {
            TrackSelectionDialogBuilder builder =
                    new TrackSelectionDialogBuilder(
                            this,
                            "Video Quality",
                            mPlayer,
                            C.TRACK_TYPE_VIDEO
                    );
            builder.build().show();
        });

        // A null or empty manifest URL ends the screen at once, and no request is made.
        if (channel.manifestUrl != null && !channel.manifestUrl.isEmpty()) {
            loadManifest(channel);
        } else {
            Toast.makeText(this, "Invalid stream URL", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void loadManifest(Channel channel) {
        // Retrofit delivers onResponse and onFailure on Android's main thread, so the player and
        // views are touched directly in them.
        ApiClient.getApi().getManifest(channel.manifestUrl).enqueue(new Callback<ManifestResponse>() {
            @Override
            public void onResponse(Call<ManifestResponse> call, Response<ManifestResponse> response) {
                // The player is gone when the screen was left while the request ran.
                if (mPlayer == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    // Catch-up items play the response's injected URL, live items its plain URL.
                    String url = channel.isCatchup ? response.body().data.injected_url : response.body().data.url;

                    String licenseUrl = response.body().data.wv_license_proxy_url;
                    MediaItem.Builder mediaBuilder = new MediaItem.Builder().setUri(url);

                    // DRM is configured only when a non-empty license proxy URL is present and the
                    // device supports Widevine; otherwise the item is built without any DRM
                    // configuration.
                    if (licenseUrl != null && !licenseUrl.isEmpty() && MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)) {
                        MediaItem.DrmConfiguration drmConfiguration =
                                new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                                        .setLicenseUri(licenseUrl)
                                        .setMultiSession(false)
                                        .build();
                        mediaBuilder.setDrmConfiguration(drmConfiguration);
                        Log.d(TAG, "Widevine DRM Enabled");
                    } else {
                        Log.d(TAG, "Playback without DRM");
                    }

                    // A listener is added for each successful manifest response and stays on the
                    // player until it is released.
                    mPlayer.addListener(new Player.Listener() {
                        @Override
                        public void onPlaybackStateChanged(int state) {
                            switch (state) {

                                case Player.STATE_BUFFERING:
                                    loading.setVisibility(View.VISIBLE);
                                    FirebaseCrashlytics.getInstance().log("Video Buffering");
                                    Log.d(TAG, "Buffering");
                                    break;

                                case Player.STATE_READY:
                                    retryCount = 0;
                                    // Restamped on every READY, so after a rebuffer the duration
                                    // at ENDED covers only the time since the last ready state.
                                    playbackStartTime = SystemClock.elapsedRealtime();
                                    loading.setVisibility(View.GONE);
                                    FirebaseCrashlytics.getInstance().log("Playback Started");
                                    Log.d(TAG, "Playback Ready");
                                    break;

                                case Player.STATE_ENDED:
                                    // Integer seconds; for example READY at 10 000 ms and ENDED at
                                    // 73 500 ms gives 63.
                                    long duration = (SystemClock.elapsedRealtime() - playbackStartTime) / 1000;
                                    loading.setVisibility(View.GONE);
                                    FirebaseCrashlytics.getInstance().setCustomKey("WatchDurationSeconds", duration);
                                    FirebaseCrashlytics.getInstance().log("Playback Completed");
                                    Log.d(TAG, "Playback Ended");
                                    break;
                            }
                        }

                        @Override
                        public void onPlayerError(PlaybackException error) {
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.recordException(error);
                            crashlytics.setCustomKey("PlayerError", error.getMessage());

                            loading.setVisibility(View.GONE);

                            Log.e(TAG, "Player Error: " + error.getErrorCodeName() + " | " + error.getMessage());

                            // Only these three transient I/O codes go to retryPlayback; every
                            // other error shows a message and no retry is made.
                            if (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                                    || error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
                                    || error.errorCode == PlaybackException.ERROR_CODE_TIMEOUT) {
                                retryPlayback();
                            } else {
                                String errorMessage = "Playback failed";

                                // A crypto cause wins over the DRM error code, which wins over the
                                // exception's own message; the generic text is used only when all
                                // three are absent.
                                if (error.getCause() instanceof MediaCodec.CryptoException) {
                                    errorMessage = "DRM/Crypto error";
                                } else if (error.errorCode == PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR) {
                                    errorMessage = "DRM license error";
                                } else if (error.getMessage() != null) {
                                    errorMessage = error.getMessage();
                                }

                                Toast.makeText(MobilePlayerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // setPlayWhenReady(true) before prepare makes playback start as soon as the
                    // player reaches READY; play() sets the same flag again.
                    mPlayer.setMediaItem(mediaBuilder.build());
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.prepare();
                    mPlayer.play();
                } else {
                    Toast.makeText(MobilePlayerActivity.this, "Failed to load stream", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ManifestResponse> call, Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                Log.e(TAG, "Manifest API Failed", t);

                // A failed manifest call is logged and shown, but the screen stays open with no
                // media item set.
                Toast.makeText(MobilePlayerActivity.this,
                        t.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Re-prepares the current media item up to MAX_RETRY times; three failures in a row give
     * attempts 1, 2 and 3, and a fourth shows "Playback failed". stop() keeps the media item, so
     * prepare() loads it again.
     */
    private void retryPlayback() {
        if (retryCount < MAX_RETRY) {
            retryCount++;
            FirebaseCrashlytics.getInstance().log("Retry Attempt: " + retryCount);
            Log.d(TAG, "Retry Attempt: " + retryCount);
            Toast.makeText(this, "Retrying playback... (" + retryCount + ")", Toast.LENGTH_SHORT).show();
            mPlayer.stop();
            mPlayer.prepare();
            mPlayer.play();
        } else {
            FirebaseCrashlytics.getInstance().log("Playback Retry Failed");
            Toast.makeText(this, "Playback failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows visibility: paused when the screen leaves the foreground, and onResume
        // calls play() even if the user had paused before leaving.
        if (mPlayer != null) mPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null) mPlayer.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after release so the guards in onPause, onResume and the manifest callback skip
        // the released player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
