/*
 * Starts stubs/server/StubServer.java as a child java process on port 8080. Then, under
 * Robolectric, it drives LauncherActivity once in a phone configuration and once in a television
 * configuration. In each run it builds the activity the launcher started and lets the main looper
 * run for about four seconds. It then prints the non-empty texts of that screen's visible views
 * and saves its decor view as target/start-<name>.png. Both tests share one server process,
 * started before the class and destroyed after it.
 */
package app.telnenia.corbit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the stand-in API server of stubs/, then the app's LauncherActivity under
 * Robolectric, once as a phone and once as a TV, prints the texts of the first screen and writes
 * a PNG of it under target/. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Kept static so that stopServer can end the child process; inheritIO sends its output to this
     * JVM's console.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/server/StubServer.java", "8080")
                .inheritIO().start();
        // Polls up to 100 times at 200 ms, about 20 seconds, until a TCP connect to port 8080
        // succeeds; the socket is closed at once and only proves the server is listening.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", 8080)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("stand-in API server did not start");
    }

    @AfterClass
    public static void stopServer() {
        // Ends the child process so it does not keep port 8080 bound after the tests.
        server.destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void tv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Besides the resource qualifier, the shadow UiModeManager's mode type is set to
        // television, so code that asks the manager for the mode also sees a TV.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        start("tv");
    }

    private void start(String name) throws Exception {
        // Robolectric does not launch activities by itself, so the intent LauncherActivity started
        // is read back and that activity is built with the same intent.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();

        // Lets the channels arrive and the screen settle.
        for (int i = 0; i < 40; i++) {
            // 40 rounds of a real 100 ms sleep followed by idling the main looper, about 4 seconds
            // in total, let results from other threads be posted and run.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + name + ": " + screen.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // Needs a laid-out decor view, because createBitmap throws for a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target/ must already exist.
        File png = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
