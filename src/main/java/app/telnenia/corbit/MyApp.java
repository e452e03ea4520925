/*
 * Initialises crash reporting through CrashlyticsHelper when the application process starts.
 */
package app.telnenia.corbit;

import android.app.Application;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        CrashlyticsHelper.init(this);
    }
}
