/*
 * Shared setup and waiting helpers for the Robolectric tests. start creates the Backend once per
 * JVM and routes HTTP to it through the proxy properties. It then gives ShadowMediaPlayer each
 * catalog audio's length and clears the app's static state, so it must run before any activity is
 * built. The dialog helpers read and press the latest alert, and waitFor drives the main looper
 * until a condition holds.
 */
package com.alrilia.rajivdixitaudios;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Runs the app as a user would here: the web service's stand-in on a free port, reached through
 * the JVM's proxy settings, and Robolectric's MediaPlayer told each catalog audio's duration.
 */
class AppRun {
    /**
     * The file is tab-separated. In rows whose first field is audio, field 1 is the id and field 4
     * the length as H:M:S.
     */
    static final Path CATALOG = Paths.get("stubs/backend/catalog.tsv");
    static Backend backend;

    static Backend start() throws Exception {
        // Port 0 lets the Backend take any free port. The instance is static, so later tests reuse
        // the same server.
        if (backend == null) backend = new Backend(0, CATALOG);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        for (String line : Files.readAllLines(CATALOG)) {
            String[] f = line.split("\t");
            if (!f[0].equals("audio")) continue;
            String[] t = f[4].split(":");
            // For example, 00:52:45 gives (0*60+52)*60+45 = 3165 s, so 3,165,000 ms, which the
            // player later shows as its total time.
            int ms = ((Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1])) * 60 + Integer.parseInt(t[2])) * 1000;
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
            // Keyed by the same URL the app builds from the service base and the audio id, so the
            // shadow player finds this length when that data source is set.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://service.example/Services/audio/" + f[1] + ".mp3"), info);
        }
        // One LocalBroadcastManager a process: screens of the tests before are not to get replies.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Cleared so each test starts with no pending alert builder, the ad count at zero and no
        // home screen marked active.
        AppHelper.alertBuilder = null;
        AppConfig.adCounter = 0;
        CategoryListView.isActive = false;
        return backend;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        // Idling runs the work the click posted, such as a retry broadcast, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, its clock going on, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real time bounds the wait at 15 s. Each pass moves the looper clock by 50 ms and sleeps
        // 20 ms so background threads can finish their requests.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
