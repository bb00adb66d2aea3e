/*
 * Runs each user job end to end under Robolectric. Every test first calls AppRun.start, then
 * builds the screens a user would open. It takes the intent each screen started from its shadow
 * and builds the next activity from it. The helpers home, category and player wait on the looper
 * until network-loaded content appears, so callers can assert on rows right away. homeScreen and
 * playerScreen keep the latest controllers so a test can drive their lifecycle afterwards. Private
 * player fields are read by reflection.
 */
package com.alrilia.rajivdixitaudios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.like.LikeButton;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of the app, run as a user runs it, against the web service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class JobsTest {

    /**
     * Runs before every test, so each one starts with HTTP routed to the Backend, media lengths
     * registered and the app's static flags cleared.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    /**
     * Controller of the last home screen built by home(). It is kept so a test can destroy that
     * screen and check what teardown stops.
     */
    private ActivityController<CategoryListView> homeScreen;

    /**
     * Builds and starts the launcher screen, then waits until the category list has drawn three
     * rows, the number the catalog gives. With another number of categories, every caller would
     * time out after 15 seconds.
     */
    private CategoryListView home() throws Exception {
        homeScreen = Robolectric.buildActivity(CategoryListView.class).setup();
        CategoryListView home = homeScreen.get();
        ListView list = home.findViewById(R.id.category_list);
        AppRun.waitFor(() -> list.getChildCount() == 3);
        return home;
    }

    /** Taps the category at the position on home and opens the screen it starts. */
    private AudioListView category(int position) throws Exception {
        CategoryListView home = home();
        ListView list = home.findViewById(R.id.category_list);
        // Tapping only records the started intent. The test then builds AudioListView from that
        // intent, as the framework would, and waits for its first audio row.
        list.performItemClick(list.getChildAt(position), position, position);
        AudioListView audios = Robolectric.buildActivity(AudioListView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = audios.findViewById(R.id.audio_list);
        AppRun.waitFor(() -> rows.getChildCount() > 0);
        return audios;
    }

    private static View row(Activity screen, int listId, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so callers
        // use positions visible in the 1000dp-high configuration.
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> titles(List<AudioItem> items) {
        List<String> titles = new ArrayList<>();
        // Reads each item's title field in list order, so comparisons also check the order.
        for (AudioItem item : items) titles.add(item.title);
        return titles;
    }

    private ActivityController<UrlMediaPlayerActivity> playerScreen;

    /**
     * Starts the player with the intent and returns only once the private MediaPlayer exists and
     * is playing, since the player starts playback by itself. It overwrites playerScreen so the
     * latest player's lifecycle can be driven.
     */
    private UrlMediaPlayerActivity player(Intent intent) throws Exception {
        playerScreen = Robolectric.buildActivity(UrlMediaPlayerActivity.class, intent).setup();
        UrlMediaPlayerActivity player = playerScreen.get();
        AppRun.waitFor(() -> mediaPlayer(player) != null && mediaPlayer(player).isPlaying());
        return player;
    }

    private static MediaPlayer mediaPlayer(UrlMediaPlayerActivity player) {
        // The tests call this again after back or destroy to see the field set to null.
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    @Test
    public void homeShowsCategoriesAndSlidingFeaturedCards() throws Exception {
        CategoryListView home = home();
        ListView list = home.findViewById(R.id.category_list);
        // Row 1 is History, which category(1) in later tests opens.
        assertEquals("History", text(list.getChildAt(1), R.id.name));
        assertEquals("http://service.example/Services/", AppConfig.serviceUrl);
        ViewPager pager = home.findViewById(R.id.viewPager);
        AppRun.waitFor(() -> pager.getAdapter() != null);
        // The featured pager holds three cards, and each card's duration follows the HH:MM:SS
        // pattern.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(text(pager.getChildAt(0), R.id.randomduration).matches("Duration : \\d\\d:\\d\\d:\\d\\d"));
        // Waits for the automatic slide to move the pager to the second card; the page indicator
        // must follow it.
        AppRun.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(1, ((PageIndicatorView) home.findViewById(R.id.pageIndicatorView)).getSelection());
        homeScreen.destroy();
        // Destroying the screen must cancel slideTimer; java.util.Timer throws
        // IllegalStateException when a task is scheduled on a cancelled timer.
        assertThrows(IllegalStateException.class, () -> home.slideTimer.schedule(new TimerTask() {
            public void run() {}
        }, 1));
    }

    @Test
    public void tappingACategoryListsItsAudios() throws Exception {
        AudioListView audios = category(1);
        // History lists its two audios, and row 1 shows the catalog's 00:52:45 with the Duration
        // prefix.
        assertEquals(Arrays.asList("The Freedom Struggle", "Village Industries"), titles(audios.audioItems));
        assertEquals("Duration : 00:52:45", text(row(audios, R.id.audio_list, 1), R.id.duration));
    }

    @Test
    public void playerPlaysSeeksPausesAndReleases() throws Exception {
        AudioListView audios = category(1);
        // Tapping the name on row 1 starts the player with a URL made from the service base and
        // audio id 202.
        row(audios, R.id.audio_list, 1).findViewById(R.id.name).performClick();
        Intent intent = shadowOf(audios).getNextStartedActivity();
        assertEquals("http://service.example/Services/audio/202.mp3", intent.getStringExtra("audio_url"));
        UrlMediaPlayerActivity player = player(intent);
        MediaPlayer media = mediaPlayer(player);
        assertEquals("Village Industries", text(player.getWindow().getDecorView(), R.id.now_playing_text));
        // The total comes from the 3,165,000 ms that AppRun registered for this URL.
        assertEquals("00:52:45", ((TextView) player.findViewById(R.id.totalTime)).getText().toString());
        SeekBar bar = player.findViewById(R.id.seekBar);
        // Feeds a user drag to 61000 ms straight to the seek bar's listener. The current-time
        // label must then read 00:01:01, which is 61 s split into hours, minutes and seconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 61000, true);
        AppRun.waitFor(() -> ((TextView) player.findViewById(R.id.currentTime)).getText().toString().equals("00:01:01"));
        // Two clicks pause and then resume the same MediaPlayer instance.
        player.findViewById(R.id.play_pause_button).performClick();
        assertFalse(media.isPlaying());
        player.findViewById(R.id.play_pause_button).performClick();
        assertTrue(media.isPlaying());
        // A transient loss of audio focus pauses playback, and regaining focus resumes it.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(media.isPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(media.isPlaying());
        // Back finishes the screen and releases the player, leaving the field null.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(null, mediaPlayer(player));
        playerScreen.pause().stop().destroy();
        // A second player from the same intent is closed through the toolbar's home item instead.
        // After teardown its MediaPlayer must be in the END state and the progress updater no
        // longer queued on progressHandler.
        UrlMediaPlayerActivity left = player(intent);
        MediaPlayer leftMedia = mediaPlayer(left);
        left.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        playerScreen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(leftMedia).getState());
        Handler progress = ReflectionHelpers.getField(left, "progressHandler");
        assertFalse(progress.hasCallbacks(ReflectionHelpers.getField(left, "progressUpdater")));
        // A GETAUDIO broadcast sent after both screens are gone must not create a new MediaPlayer,
        // so destroyed players must have stopped listening.
        LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent("GETAUDIO").putExtra("GETAUDIO",
                "{\"data\":{\"Audio_name\":\"Other\",\"path\":\"audio/101.mp3\",\"catImage\":\"images/health.png\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, mediaPlayer(left));
    }

    @Test
    public void likesAreStoredAndShownInEveryList() throws Exception {
        // Turning notifications off first lets the last assertion show that liking never touches
        // that setting.
        AppController.setNotification(false);
        AudioListView audios = category(0);
        // Likes are stored by audio id: liking rows 0 and 2 of category 0 stores 101 and 103, and
        // liking row 0 again removes 101.
        row(audios, R.id.audio_list, 0).findViewById(R.id.like_button).performClick();
        row(audios, R.id.audio_list, 2).findViewById(R.id.like_button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("101", "103")), AppController.getLikedSet());
        row(audios, R.id.audio_list, 0).findViewById(R.id.like_button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("103")), AppController.getLikedSet());
        // A fresh list of the same category reads the stored set, so its like buttons show the
        // same state.
        AudioListView again = category(0);
        assertFalse(((LikeButton) row(again, R.id.audio_list, 0).findViewById(R.id.like_button)).isLiked());
        assertTrue(((LikeButton) row(again, R.id.audio_list, 2).findViewById(R.id.like_button)).isLiked());
        assertFalse(AppController.isNotificationEnabled());
    }

    @Test
    public void shareSendsTheNameAndLink() throws Exception {
        AudioListView audios = category(2);
        // Share on row 1 of category 2 opens a chooser that wraps an ACTION_SEND. Its text is the
        // title, a newline, then the share link built from the audio's share id.
        row(audios, R.id.audio_list, 1).findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(audios).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Taxes and Trade\nhttp://service.example/share/audio/tax302", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesListTheLikedAudios() throws Exception {
        // The liked set is written before home opens, so the favourites screen loads these ids.
        // Each image URL comes out absolute against the service base.
        AppController.saveLikedSet(new HashSet<>(Arrays.asList("301", "102")));
        CategoryListView home = home();
        Toolbar toolbar = home.findViewById(R.id.my_toolbar);
        home.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_fav_list));
        FavouriteListView favourites = Robolectric.buildActivity(FavouriteListView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppRun.waitFor(() -> favourites.favouriteAdapter != null);
        assertEquals(Arrays.asList("Water and Health", "Swadeshi Economy"), titles(favourites.favouriteItems));
        assertEquals("http://service.example/Services/images/health.png", favourites.favouriteItems.get(0).imageUrl);
    }

    @Test
    public void noFavouritesShowsTheAlertWhoseOkCloses() throws Exception {
        FavouriteListView favourites = Robolectric.buildActivity(FavouriteListView.class).setup().get();
        // With nothing liked, the screen must show this alert, and OK must finish the screen.
        AppRun.waitFor(() -> AppRun.dialog() != null && AppRun.dialog().isShowing() && AppRun.dialogText().startsWith("No favourite"));
        assertEquals("No favourite audios found!", AppRun.dialogText());
        AppRun.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void feedbackChecksItsInputThenPostsAndHomeShowsTheReply() throws Exception {
        CategoryListView home = home();
        Toolbar toolbar = home.findViewById(R.id.my_toolbar);
        home.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_feedback));
        Feedback feedback = Robolectric.buildActivity(Feedback.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView email = feedback.findViewById(R.id.emailtxt), text = feedback.findViewById(R.id.feedbacktxt);
        View submit = feedback.findViewById(R.id.submitbtn);
        // Each case gives the email, the feedback and the expected alert: empty email, an address
        // without a top-level domain, then a valid address with empty feedback.
        String[][] cases = {{"", "", "Please enter email first!"}, {"me@x", "", "Please enter valid email!"},
                {"me@example.org", "", "Please enter feedback first!"}};
        for (String[] c : cases) {
            email.setText(c[0]);
            text.setText(c[1]);
            submit.performClick();
            assertEquals(c[2], AppRun.dialogText());
            // Each alert is closed with OK before the next case, so dialogText reads the new one.
            AppRun.clickDialog(DialogInterface.BUTTON_POSITIVE);
        }
        text.setText("More talks please");
        submit.performClick();
        // With both fields valid, the post goes to the Backend and the screen finishes once the
        // reply arrives.
        AppRun.waitFor(feedback::isFinishing);
        // The Backend's last kept entry holds the email at index 1 and the feedback text at index
        // 2. The thank-you alert shown afterwards comes from home, which is still running.
        String[] kept = AppRun.backend.feedback.get(AppRun.backend.feedback.size() - 1);
        assertEquals(Arrays.asList("me@example.org", "More talks please"), Arrays.asList(kept[1], kept[2]));
        assertEquals("Thank you for your feedback!", AppRun.dialogText());
    }

    @Test
    public void notificationCheckboxStoresAndSubscribes() throws Exception {
        CategoryListView home = home();
        // Home subscribes to the APP topic at start while the stored setting is on, and the menu
        // item's checked state mirrors that setting.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("APP"));
        MenuItem item = ((Toolbar) home.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_notification);
        assertTrue(item.isChecked());
        // Each selection toggles both the stored flag and the topic subscription, so two
        // selections return to the start.
        home.onOptionsItemSelected(item);
        assertFalse(AppController.isNotificationEnabled());
        assertFalse(FirebaseMessaging.getInstance().topics.contains("APP"));
        home.onOptionsItemSelected(item);
        assertTrue(AppController.isNotificationEnabled());
        assertTrue(FirebaseMessaging.getInstance().topics.contains("APP"));
    }

    @Test
    public void shareLinkOpensThePlayerAndBackOpensHome() throws Exception {
        // A view intent for a share link must resolve to the player through the manifest. The
        // player looks up the audio from the link path and shows its title, and back then starts
        // home.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audioshare.example/share/audio/vill202"));
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals(UrlMediaPlayerActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        UrlMediaPlayerActivity player = player(link);
        assertEquals("Village Industries", ((TextView) player.findViewById(R.id.now_playing_text)).getText().toString());
        player.onBackPressed();
        assertEquals(CategoryListView.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the player shows an alert instead of loading. OK is pressed, and
        // the seek buttons are then used with nothing loaded, which must not throw.
        shadowOf(cm).setActiveNetworkInfo(null);
        UrlMediaPlayerActivity offline = Robolectric.buildActivity(UrlMediaPlayerActivity.class, link).setup().get();
        AppRun.clickDialog(DialogInterface.BUTTON_POSITIVE);
        offline.seekForward(null);
        offline.seekBackward(null);
    }

    @Test
    public void pushMessageIsLogged() {
        Intent push = new Intent().putExtra("from", "/topics/APP").putExtra("body", "New talk added").putExtra("talk", "301");
        // Starting the messaging service with a push makes it log, under the FCM tag and in this
        // order: the sender, the data payload without its from and body keys, and the notification
        // body.
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM")) logged.add(item.msg);
        assertEquals(Arrays.asList("From: /topics/APP", "Message data payload: {talk=301}",
                "Message Notification Body: New talk added"), logged);
    }

    @Test
    public void noNetworkAsksToConnectAndRetrySendsAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so the test can restore it after the offline start.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        CategoryListView home = Robolectric.buildActivity(CategoryListView.class).setup().get();
        assertEquals("Please connect to internet!", AppRun.dialogText());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, OK broadcasts the retry and the category list loads its three
        // rows.
        AppRun.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ListView list = home.findViewById(R.id.category_list);
        AppRun.waitFor(() -> list.getChildCount() == 3);
    }

    @Test
    public void openingAnAudioFromAListLogsTheEvent() throws Exception {
        AudioListView audios = category(0);
        row(audios, R.id.audio_list, 1).findViewById(R.id.name).performClick();
        // Opening an audio from a list logs one analytics event under the FA tag. Its text begins
        // with Audio_Surfed and carries image_name.
        ShadowLog.LogItem event = ShadowLog.getLogsForTag("FA").get(0);
        assertTrue(event.msg, event.msg.startsWith("Audio_Surfed") && event.msg.contains("image_name=Water and Health"));
    }

    @Test
    public void adsLoadOnHomeAndPlayerAndEverySecondCloseShowsTheInterstitial() throws Exception {
        home();
        // Home loads the interstitial before any player opens.
        assertTrue(AppConfig.interstitialAd.isLoaded());
        Intent intent = new Intent().putExtra("audio_url", "http://service.example/Services/audio/101.mp3");
        for (int i = 1; i <= 2; i++) {
            ActivityController<UrlMediaPlayerActivity> player = Robolectric.buildActivity(UrlMediaPlayerActivity.class, intent).setup();
            assertEquals("Ad", ((AdView) player.get().findViewById(R.id.MyAdview)).getText().toString());
            player.destroy();
            // Each player shows a banner whose text is Ad. Player closes are counted in
            // AppConfig.adCounter, which AppRun.start resets, and only the second close logs under
            // the Ads tag; the interstitial is loaded after that as well.
            assertEquals(i == 2 ? 1 : 0, ShadowLog.getLogsForTag("Ads").size());
        }
        assertTrue(AppConfig.interstitialAd.isLoaded());
    }
}
