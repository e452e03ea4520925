package app.telnenia.corbit;

import android.os.Handler;
import android.os.Looper;

import app.telnenia.corbit.model.Channel;
import app.telnenia.corbit.model.EpgItem;
import app.telnenia.corbit.model.ManifestResponse;
import app.telnenia.corbit.model.UpdateModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * The one HTTP API behind every screen. Callbacks are delivered on the main thread.
 */
public class ApiClient {

    /**
     * Base URL of the API. By default the stand-in server of stubs/ on this machine.
     */
    public static String baseUrl = "http://localhost:8080/";

    private static Api api;
    private static String apiBaseUrl;

    public interface Api {

        @GET("channels")
        Call<List<Channel>> getChannels();

        /** manifestUrl is the channel's "manifest" value, relative to the base URL. */
        @GET
        Call<ManifestResponse> getManifest(@Url String manifestUrl);

        @GET("epg/{realepgId}")
        Call<List<EpgItem>> getEpg(@Path("realepgId") int realepgId);

        @GET("update")
        Call<UpdateModel> getUpdate();
    }

    public static synchronized Api getApi() {
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }
}
