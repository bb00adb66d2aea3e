/*
 * Checks the rules the jobs depend on, each in isolation: ApiClient's request encoding and error
 * replies, email checks, alert retries, FetchTask routing, the stored liked set, row animation,
 * the player's clock and skips, and stream failure. setUp starts AppRun and uses a Feedback
 * activity as the Context. It also registers one receiver for the SP, GAL and GRL actions, so
 * tests can count and read what the code broadcasts.
 */
package com.alrilia.rajivdixitaudios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Every broadcast caught for SP, GAL or GRL, in arrival order. JUnit makes a new instance per
     * test, so the list starts empty each time.
     */
    private final List<Intent> received = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppRun.start();
        // A real activity is needed because dialogs require a window, and the row-animation test
        // casts it to Feedback.
        context = Robolectric.buildActivity(Feedback.class).setup().get();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        for (String action : new String[]{"SP", "GAL", "GRL"}) {
            // Registered on the LocalBroadcastManager that AppRun.start just reset, which is the
            // one the app will use.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @Test
    public void encodeParamsKeepsOrderAndEncodes() throws Exception {
        JSONObject params = new JSONObject().put("b", "x y&z").put("a", 1).put("é", "ü=");
        // Parameters keep insertion order b, a, é. A space becomes +, & and = become %26 and %3D,
        // and non-ASCII letters become their UTF-8 bytes, so é becomes %C3%A9.
        assertEquals("b=x+y%26z&a=1&%C3%A9=%C3%BC%3D", new ApiClient().encodeParams(params));
    }

    @Test
    public void postJsonGivesEmptyForNon200AndErrorForTimeout() throws Exception {
        ApiClient client = new ApiClient();
        // A path the Backend does not serve returns a non-200 status, and postJson then gives an
        // empty object instead of throwing.
        assertEquals("{}", client.postJson("http://service.example/Services/nothing", new JSONObject(), "POST").toString());
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket listens but never replies, so the read times out and the reply carries
            // the timeout message under error.
            JSONObject reply = client.postJson("http://localhost:" + silent.getLocalPort() + "/", new JSONObject(), "POST");
            assertEquals("Connection timeout please try again!", reply.getString("error"));
        }
    }

    @Test
    public void isValidEmailAcceptsOnlyAddressesWithATopDomain() {
        // Mixed case, dots and hyphens pass with no dialog; a one-letter top domain fails and
        // shows the alert.
        assertTrue(AppHelper.isValidEmail("First.Last-1@mail.Example.ORG", context));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(AppHelper.isValidEmail("a@b.c", context));
        assertEquals("Please enter valid email!", AppRun.dialogText());
    }

    @Test
    public void alertButtonsBroadcastTheRetryOfTheirAction() throws Exception {
        // An alert with GAL retries its action, and its negative button reads Exit. An alert with
        // another title still broadcasts for SP, while an empty action broadcasts nothing. So
        // exactly two intents arrive, each carrying the retry JSON under its own action name, and
        // the builder is cleared after the clicks.
        AppHelper.showDialog("Alert", "Please connect to internet!", context, "GAL");
        assertEquals("Exit", AppRun.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        AppRun.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppHelper.showDialog("Sorry!", "Any other text", context, "SP");
        AppRun.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppHelper.showDialog("Alert", "Please connect to internet!", context, "");
        AppRun.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, received.size());
        assertEquals("{\"retry\":true}", received.get(0).getStringExtra("GAL"));
        assertEquals("{\"retry\":true}", received.get(1).getStringExtra("SP"));
        assertEquals(null, AppHelper.alertBuilder);
    }

    private void deliver(String action, String response) throws Exception {
        // Builds a FetchTask without running it and sets its reply by hand. It then calls
        // deliverResult directly and idles the looper so the local broadcast is delivered.
        FetchTask task = new FetchTask(context, "", new JSONObject(), action, "POST", "");
        task.response = new JSONObject(response);
        task.deliverResult(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchTaskRoutesByAction() throws Exception {
        // A GRL reply is broadcast under action SP, with the JSON kept under the GRL extra.
        deliver("GRL", "{\"data\":[]}");
        assertEquals("SP", received.get(0).getAction());
        assertEquals("{\"data\":[]}", received.get(0).getStringExtra("GRL"));
        // An unknown action broadcasts nothing, so the count stays at 1.
        deliver("NOPE", "{}");
        assertEquals(1, received.size());
        // A reply with an error key shows a Sorry! alert with that message instead of
        // broadcasting; its OK then broadcasts the retry for GAL.
        deliver("GAL", "{\"error\":\"Connection timeout please try again!\"}");
        assertEquals(1, received.size());
        assertEquals("Sorry!", ((TextView) AppRun.dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Connection timeout please try again!", AppRun.dialogText());
        AppRun.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"retry\":true}", received.get(1).getStringExtra("GAL"));
    }

    @Test
    public void likedSetAddsRemovesAndIsKeptAcrossANewStart() throws Exception {
        AppController.saveLikedSet(new HashSet<>(Arrays.asList("101", "202")));
        // Removing 101 drops it, and removing the absent 999 changes nothing.
        AppController.removeLiked("101");
        AppController.removeLiked("999");
        // Running the application's onCreate again acts as a fresh start. The set must then be
        // read back from the RAJIVDIXIT preferences file, which holds 202 as a string entry and no
        // 101.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(new HashSet<>(Arrays.asList("202")), AppController.getLikedSet());
        String stored = new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/RAJIVDIXIT.xml").toPath()));
        assertTrue(stored, stored.contains("<string>202</string>") && !stored.contains("101"));
    }

    @Test
    public void categoryRowsFarDownFadeInAsSoonAsTheTenth() {
        List<CategoryItem> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) items.add(new CategoryItem("Category " + i, "", ""));
        // Thirty rows, viewed at the last position, 29; that row's animation must start after a
        // 500 ms offset.
        View row = new CategoryListAdapter((Feedback) context, items).getView(29, null, new ListView(context));
        assertEquals(500, row.getAnimation().getStartOffset());
    }

    @Test
    public void playerFormatsTimesAndBoundsItsSkips() throws Exception {
        Intent intent = new Intent().putExtra("audio_url", "http://service.example/Services/audio/101.mp3");
        UrlMediaPlayerActivity player = Robolectric.buildActivity(UrlMediaPlayerActivity.class, intent).setup().get();
        // The catalog's 01:12:30 for audio 101 becomes 4,350,000 ms and is shown back as 01:12:30.
        AppRun.waitFor(() -> ((TextView) player.findViewById(R.id.totalTime)).getText().length() > 0);
        assertEquals("01:12:30", ((TextView) player.findViewById(R.id.totalTime)).getText().toString());
        // Pausing first keeps the position exactly where seekTo puts it.
        player.findViewById(R.id.play_pause_button).performClick();
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        // Each case is start position, direction and expected position. Back from 3000 stops at 0,
        // and back from 9000 lands at 4000, so a skip is 5000 ms. Forward from 3000 gives 8000,
        // and forward from 4,347,000 stops at the 4,350,000 end.
        int[][] cases = {{3000, -1, 0}, {9000, -1, 4000}, {3000, 1, 8000}, {4347000, 1, 4350000}};
        for (int[] c : cases) {
            media.seekTo(c[0]);
            shadowOf(Looper.getMainLooper()).idle();
            if (c[1] < 0) player.seekBackward(null);
            else player.seekForward(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], media.getCurrentPosition());
        }
    }

    @Test
    public void aStreamThatFailsClosesTheLoadingAndSaysSo() {
        String url = "http://service.example/Services/audio/gone.mp3";
        // A negative preparation delay keeps the stream from ever finishing preparing, so the
        // loading dialog stays open. Firing the error listener must then close it and show the
        // file-not-found toast.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, -1));
        UrlMediaPlayerActivity player = Robolectric.buildActivity(UrlMediaPlayerActivity.class, new Intent().putExtra("audio_url", url)).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        shadowOf(media).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(player.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
    }
}
