/*
 * Leanback counterpart of the mobile player: a VideoSupportFragment shows an ExoPlayer through
 * LeanbackPlayerAdapter and PlaybackTransportControlGlue for the on-screen controls. onCreate
 * builds the player and glue, and when the activity intent's "Movie" extra is a Channel,
 * setupChannelPlayback fetches the manifest and starts the stream, with Widevine DRM when a
 * license URL is given. A player listener logs states, records watch time and errors to
 * Crashlytics, and sends network, bad-status and timeout errors to retryPlayback, sharing
 * retryCount with the READY branch. onPause pauses through the glue and onDestroy releases the
 * player.
 */
package app.telnenia.corbit;

import android.media.MediaDrm;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.leanback.LeanbackPlayerAdapter;

import app.telnenia.corbit.model.Channel;
import app.telnenia.corbit.model.ManifestResponse;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaybackVideoFragment extends VideoSupportFragment {

    /**
     * Connects the leanback controls to the player adapter; onPause pauses playback through it.
     */
    private PlaybackTransportControlGlue<LeanbackPlayerAdapter> mTransportControlGlue;
    private ExoPlayer mPlayer;
    private static final String TAG = "PlaybackVideo";

    /**
     * Set on each STATE_READY; STATE_ENDED measures the seconds watched from it.
     */
    private long playbackStartTime = 0;
    /**
     * Attempts since the player was last ready; capped by MAX_RETRY and cleared on STATE_READY.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a Channel extra leads to playback; any other or missing extra leaves the player
        // built with no media.
        Serializable media = getActivity().getIntent().getSerializableExtra("Movie");

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity());
        // Only bitrate forcing is turned off; no capability or MIME-mixing overrides are set here,
        // unlike the mobile screen.
        trackSelector.setParameters(
                trackSelector.buildUponParameters()
                        .setForceHighestSupportedBitrate(false)
        );

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity())
                .setEnableDecoderFallback(true);

        mPlayer = new ExoPlayer.Builder(getActivity(), renderersFactory)
                .setTrackSelector(trackSelector)
                .build();

        // The third argument is the progress update period in milliseconds, so the controls
        // refresh the position once a second.
        LeanbackPlayerAdapter playerAdapter =
                new LeanbackPlayerAdapter(getActivity(), mPlayer, 1000);

        mTransportControlGlue =
                new PlaybackTransportControlGlue<>(getActivity(), playerAdapter);

        // Attaching the host binds the glue to this fragment's controls and video surface.
        mTransportControlGlue.setHost(
                new VideoSupportFragmentGlueHost(PlaybackVideoFragment.this));

        mTransportControlGlue.setSeekEnabled(true);
        // Asks the glue to start playback once the player adapter reports it is prepared.
        mTransportControlGlue.playWhenPrepared();

        if (media instanceof Channel) {
            setupChannelPlayback((Channel) media);
        }

    }

    private void setupChannelPlayback(Channel channel) {

        mTransportControlGlue.setTitle(channel.name);
        mTransportControlGlue.setSubtitle(channel.title);

        ApiClient.getApi().getManifest(channel.manifestUrl)
                .enqueue(new Callback<ManifestResponse>() {
                    @Override
                    public void onResponse(Call<ManifestResponse> call,
                                           Response<ManifestResponse> response) {

                        // The screen may have been left while the request ran.
                        if (!isAdded()) return;

                        if (response.isSuccessful() && response.body() != null && response.body().data != null) {

                            // Catch-up items play the response's injected URL, live items its
                            // plain URL.
                            String url = channel.isCatchup ? response.body().data.injected_url : response.body().data.url;

                            String licenseUrl = response.body().data.wv_license_proxy_url;

                            MediaItem.Builder mediaBuilder = new MediaItem.Builder().setUri(url);

                            // Widevine is configured only with a non-empty license URL and device
                            // support; no multi-session flag is set here.
                            if (licenseUrl != null && !licenseUrl.isEmpty()
                                    && MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)) {

                                MediaItem.DrmConfiguration drmConfiguration =
                                        new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                                                .setLicenseUri(licenseUrl)
                                                .build();

                                mediaBuilder.setDrmConfiguration(drmConfiguration);

                                Log.d(TAG, "Widevine DRM Enabled");
                            } else {
                                Log.d(TAG, "Playback without DRM");
                            }

                            // Each successful response adds a listener, which stays on the player
                            // until release.
                            mPlayer.addListener(new Player.Listener() {

                                @Override
                                public void onPlaybackStateChanged(int state) {
                                    switch (state) {
                                        case Player.STATE_BUFFERING:
                                            Log.d(TAG, "Buffering");
                                            break;

                                        case Player.STATE_READY:
                                            retryCount = 0;
                                            playbackStartTime = SystemClock.elapsedRealtime();
                                            Log.d(TAG, "Playback Ready");
                                            break;

                                        case Player.STATE_ENDED:
                                            // Seconds since the last READY; for example READY at 5
                                            // 000 ms and ENDED at 125 000 ms gives 120.
                                            long duration = (SystemClock.elapsedRealtime() - playbackStartTime) / 1000;
                                            FirebaseCrashlytics.getInstance().setCustomKey("WatchDurationSeconds", duration);
                                            Log.d(TAG, "Playback Ended");
                                            break;
                                    }
                                }

                                @Override
                                public void onPlayerError(PlaybackException error) {
                                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                    crashlytics.recordException(error);
                                    crashlytics.setCustomKey("PlayerError", error.getMessage());

                                    Log.e(TAG, "Player Error: " + error.getErrorCodeName() + " | " + error.getMessage());

                                    // Auto retry for network, HTTP status and timeout errors
                                    if (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                                            || error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
                                            || error.errorCode == PlaybackException.ERROR_CODE_TIMEOUT) {

                                        // Same three codes as on mobile; every other error ends
                                        // with a generic toast and no retry.
                                        retryPlayback();
                                    } else {
                                        Toast.makeText(getActivity(), "Playback failed", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                            // No setPlayWhenReady here; play() after prepare sets that flag, so
                            // the player starts once ready.
                            mPlayer.setMediaItem(mediaBuilder.build());
                            mPlayer.prepare();
                            mPlayer.play();

                        } else {
                            Toast.makeText(getActivity(),
                                    "Failed to load manifest",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ManifestResponse> call, Throwable t) {
                        // Checked before getActivity is used, so no toast is shown once the
                        // fragment is detached.
                        if (!isAdded()) return;
                        FirebaseCrashlytics.getInstance().recordException(t);
                        Log.e(TAG, "Manifest API Failed", t);
                        Toast.makeText(getActivity(),
                                "Error: " + t.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Up to three re-prepares of the same item after a transient error, so a fourth failure in a
     * row reports "Playback failed"; stop() keeps the media item, so prepare() loads it again.
     */
    private void retryPlayback() {
        if (retryCount < MAX_RETRY) {
            retryCount++;
            FirebaseCrashlytics.getInstance().log("Retry Attempt: " + retryCount);
            Log.d(TAG, "Retry Attempt: " + retryCount);
            Toast.makeText(getActivity(), "Retrying playback... (" + retryCount + ")", Toast.LENGTH_SHORT).show();
            mPlayer.stop();
            mPlayer.prepare();
            mPlayer.play();
        } else {
            FirebaseCrashlytics.getInstance().log("Playback Retry Failed");
            Toast.makeText(getActivity(), "Playback failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing through the glue keeps the controls and the player state in step.
        if (mTransportControlGlue != null) mTransportControlGlue.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released but not nulled; the manifest callbacks check isAdded rather than mPlayer.
        if (mPlayer != null) {
            mPlayer.release();
        }
    }
}
