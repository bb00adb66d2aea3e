/*
 * Streams one audio file with MediaPlayer and shows its title, cover image, a seek bar with
 * elapsed and total time, play/pause and 5-second skip controls, and a banner ad. onResume chooses
 * between two ways of starting. Intent extras audio_name, audio_url and image_url start playback
 * directly. A link in the intent data makes requestAudio post the link's last path segment to the
 * getAudio endpoint; the reply returns as a GETAUDIO local broadcast, which rewrites the extras
 * and starts playback. currentAudioName records what is loaded so that repeated resumes do not
 * reload it. Playback pauses and resumes with audio focus, and exits release the player.
 */
package com.alrilia.rajivdixitaudios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import org.json.JSONObject;

public class UrlMediaPlayerActivity extends Activity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Set to null whenever the player is released; the null checks in the seek, focus and progress
     * code rely on this.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    PlayPauseButton playPauseButton;
    /**
     * Title of the loaded audio; it is null before the first playback and after back is pressed,
     * and onResume and the receiver compare against it to avoid reloading the same audio.
     */
    String currentAudioName;
    private SeekBar seekBar;

    private BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only broadcasts that carry the response under GETAUDIO are handled. The JSON
                // needs a data object with Audio_name, path and catImage; otherwise the exception
                // is swallowed and nothing plays.
                if (intent.hasExtra("GETAUDIO")) {
                    JSONObject response = new JSONObject(intent.getStringExtra("GETAUDIO"));
                    JSONObject item = response.getJSONObject("data");
                    // The response is written into the current intent's extras because
                    // startPlayback reads its inputs from getIntent. Paths here are prefixed with
                    // siteUrl, whereas the list adapter prefixes serviceUrl.
                    Intent data = getIntent();
                    data.putExtra("audio_name", item.getString("Audio_name"));
                data.putExtra("audio_url", AppConfig.siteUrl + item.getString("path"));
                    data.putExtra("image_url", AppConfig.siteUrl + item.getString("catImage"));
                    // The names are compared ignoring case, and a matching name leaves the running
                    // player untouched.
                    if (currentAudioName == null || !currentAudioName.equalsIgnoreCase(item.getString("Audio_name"))) {
                        // The old player is released before startPlayback overwrites the field, so
                        // only one MediaPlayer is held at a time.
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        startPlayback();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds and drops the remaining
     * milliseconds; for example, 3723500 ms gives 1 h, 2 min and 3 s, shown as 01:02:03.
     */
    private String formatTime(long millis) {
        StringBuffer buf = new StringBuffer();
        long hours = millis / (1000 * 60 * 60);
        long minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        buf
                .append(String.format("%02d", hours))
                .append(":")
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
    }

    private Handler progressHandler = new Handler();

    /**
     * Loop that reschedules itself, started from onPrepared: each run copies the duration and
     * position into the seek bar and the time labels, then posts itself again. It keeps posting
     * while mediaPlayer is null and stops only when onDestroy removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(mediaPlayer!=null) {
                int totalDuration = mediaPlayer.getDuration();
                // The max is reset on every tick, so the bar follows the duration once the stream
                // reports it.
                seekBar.setMax(totalDuration);
                ((TextView) findViewById(R.id.totalTime)).setText(formatTime(totalDuration));
                int currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                ((TextView) findViewById(R.id.currentTime)).setText(formatTime(currentPosition));
                // A new listener is attached on every tick; each one behaves the same way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only seek when the user moved the slider
                        if (mediaPlayer != null && fromUser) {
                            mediaPlayer.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
            progressHandler.postDelayed(this, 10); // Ask again after 0.01sec
        }
    };

    /**
     * Reads the audio URL, image URL and name from the current intent, then creates a MediaPlayer
     * and prepares it asynchronously behind a loading dialog that cannot be cancelled. The dialog
     * closes either in onPrepared, which starts playback and the progress loop, or in onError,
     * which shows a not-found toast. Callers must release any previous player first, because the
     * field is overwritten.
     */
    private void startPlayback() {
        Intent intent = getIntent();
        final String audioUrl = intent.getStringExtra("audio_url");
        final String imageUrl = intent.getStringExtra("image_url");
        currentAudioName = intent.getStringExtra("audio_name");
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested on every start; changes arrive through onAudioFocusChange, and
        // onDestroy abandons focus.
        audioManager.requestAudioFocus(UrlMediaPlayerActivity.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            // An IOException from setDataSource finishes the activity with a toast, and the
            // play/pause control below is still wired before the screen closes.
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
            final ProgressDialog progressDialog = new ProgressDialog(UrlMediaPlayerActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.show();
            // Ad failures, including a missing MyAdview, are ignored so that playback setup
            // continues.
            if(AppConfig.adsEnabled){
                try {
                    AdView mAdView = findViewById(R.id.MyAdview);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }catch (Exception e){
                }
            }

            TextView txt=findViewById(R.id.now_playing_text);
            txt.setText(currentAudioName);
            NetworkImageView coverImage=findViewById(R.id.coverImage);
            coverImage.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());
            // The listeners are set after prepareAsync, but callbacks are delivered through this
            // thread's looper and cannot run before this method returns.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    // The seek bar is looked up only here, so progressUpdater must not run before
                    // the first onPrepared.
                    seekBar = findViewById(R.id.seekBar);
                    progressUpdater.run();
                    progressDialog.dismiss();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    progressDialog.dismiss();
                    Toast.makeText(UrlMediaPlayerActivity.this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    // Returning true marks the error as handled, so MediaPlayer does not also
                    // invoke a completion listener.
                    return true;
                }
            });
        } catch (IOException ex) {
            finish();
            Toast.makeText(UrlMediaPlayerActivity.this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
        }
        // The listener uses the mediaPlayer field, so it acts on whichever player the field holds
        // when the button is tapped.
        playPauseButton = findViewById(R.id.play_pause_button);
        playPauseButton.setOnControlStatusChangeListener(new PlayPauseButton.OnControlStatusChangeListener() {
            @Override
            public void onStatusChange(View btn, boolean state) {
                if (state) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
        });
    }

    /**
     * Posts the share code as id to the getAudio endpoint, and the reply arrives in audioReceiver
     * through the GETAUDIO broadcast. When there is no network, or building the request fails, it
     * shows a dialog tagged GETAUDIO instead.
     */
    public void requestAudio(String id) {
        if (AppHelper.isNetworkAvailable(UrlMediaPlayerActivity.this)) {
            try {
                JSONObject params = new JSONObject();
                params.put("id", id);
                new FetchTask(UrlMediaPlayerActivity.this, "Audio Loading...", params, "GETAUDIO", "POST", AppConfig.getAudioUrl).execute();
            } catch (Exception e) {
                AppHelper.showDialog("Sorry!", "Something went wrong please try again!", UrlMediaPlayerActivity.this, "GETAUDIO");
            }
        } else {
            AppHelper.showDialog("Alert", "Please connect to internet!", UrlMediaPlayerActivity.this, "GETAUDIO");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus values at or below zero are the loss kinds (loss, transient loss, and transient
        // loss that may duck), and all of them pause. On a gain, only a player past position 1 ms
        // is resumed, so a gain does not start a player that has not yet played.
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.pause();
        } else {
            //GAIN -> PLAY
            if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 1)
                mediaPlayer.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the screen was opened from a link (intent data is set) and
        // CategoryListView.isActive is false, back also starts CategoryListView.
        if (getIntent().getData() != null && !CategoryListView.isActive) {
            Intent intent = new Intent(UrlMediaPlayerActivity.this, CategoryListView.class);
            startActivity(intent);
        }
        // The player is released here as well as in onDestroy; setting the field to null stops
        // onDestroy from releasing it a second time.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
        currentAudioName = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_medial_player);
        // Registered in onCreate, before onResume can send a request, so the GETAUDIO reply is not
        // missed; onDestroy unregisters it.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(audioReceiver, new IntentFilter("GETAUDIO"));
        // Counts player screens created; onDestroy uses the parity of this count to decide whether
        // to show an interstitial.
        AppConfig.adCounter++;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(audioReceiver);
        // Stops the progress loop, which would otherwise keep posting itself after the screen is
        // gone.
        progressHandler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // After two player screens have been opened the counter is 2, so closing the second shows
        // the interstitial; with the counter at 1, closing does not.
        if(AppConfig.adCounter%2==0) CategoryListView.showInterstitialAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the next onResume and startPlayback read the new extras or
        // link, since both read from getIntent.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        Uri data = intent.getData();
        // With no link and nothing loaded, the extras are played directly. With a link, the audio
        // is requested unless the loaded name already matches the intent's audio_name extra, which
        // the receiver sets after a fetch; this stops repeated resumes from fetching the same link
        // again.
        if (data == null && currentAudioName == null) {
            startPlayback();
        } else if (data != null && (currentAudioName == null || !currentAudioName.equalsIgnoreCase(intent.getStringExtra("audio_name")))) {
            // The last path segment is sent as the id; for a link ending in /audio/abc, the code
            // is abc.
            String shareCode = data.getLastPathSegment();
            requestAudio(shareCode);
        }
    }

    public void seekForward(View view) {
        if (mediaPlayer == null) return;
        int currentPosition = mediaPlayer.getCurrentPosition();
        // Skips 5000 ms forward, clamped to the duration: at 58 s of a 60 s track it seeks to 60 s
        // rather than 63 s.
        if (currentPosition + 5000 <= mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(currentPosition + 5000);
        } else {
            mediaPlayer.seekTo(mediaPlayer.getDuration());
        }
    }

    public void seekBackward(View view) {
        if (mediaPlayer == null) return;
        int currentPosition = mediaPlayer.getCurrentPosition();
        // Skips 5000 ms back, clamped at zero: at 3 s it seeks to 0 rather than to a negative
        // position.
        if (currentPosition - 5000 >= 0) {
            mediaPlayer.seekTo(currentPosition - 5000);
        } else {
            mediaPlayer.seekTo(0);
        }
    }
}
