/*
 * Shows the audios of one category in a RecyclerView. onCreate reads the category's list URL and
 * image URL from the intent, registers a local broadcast receiver for the "GAL" action and starts
 * a FetchTask GET under that same tag. The receiver parses the JSON reply into AudioItems, marking
 * each as favourite when its audio_id is in the liked set, and hands them to an AudioListAdapter.
 * A reply carrying a retry key restarts the request instead.
 */
package com.alrilia.rajivdixitaudios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioListView extends AppCompatActivity {

    private String listUrl = "";
    ArrayList<HashMap<String,String>> audioMaps;
    List<AudioItem> audioItems = new ArrayList<AudioItem>();
    AudioListAdapter audioAdapter;
    JSONArray audioArray = null;
    RecyclerView audioList;
    private RecyclerView.LayoutManager layoutManager;
    public String categoryImageUrl;

    /**
     * Reads the reply from the "GAL" extra; a parse error, including a missing key in one audio
     * object, is printed and no adapter is set, because the adapter is built only after the whole
     * array has been read.
     */
    private BroadcastReceiver audioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject jResults;
            try {
                jResults = new JSONObject(intent.getStringExtra("GAL"));
                if (jResults.has("retry")) {
                    loadAudios();
                } else {

                    int success = jResults.getInt("success");

                    // Only a success value of 1 fills the list; any other value leaves the screen
                    // empty without a message.
                    if (success == 1) {
                        audioArray = jResults.getJSONArray("audioList");

                        for (int i = 0; i < audioArray.length(); i++) {
                            JSONObject audio = audioArray.getJSONObject(i);
                            // The liked set is copied once per audio, so a category of 20 audios
                            // reads it 20 times; each flag reflects the set as it was when the
                            // reply arrived.
                            Boolean isFav = AppController.getLikedSet().contains(audio.getString("audio_id"));
                            // The duration is shown with a prefix, so "5:30" becomes "Duration :
                            // 5:30". Every row carries the same categoryImageUrl.
                            AudioItem audioItem = new AudioItem(audio.getString("Audio_name"),audio.getString("path"),"Duration : "+audio.getString("duration"),audio.getString("audio_id"),isFav,audio.getString("shareCode"),categoryImageUrl);
                            audioItems.add(audioItem);
                        }

                        audioAdapter = new AudioListAdapter(audioItems, AudioListView.this);
                        audioList.setAdapter(audioAdapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * When there is no network, or building the FetchTask throws, a dialog tagged "GAL" is shown
     * instead of fetching; the GET carries an empty JSON object as its data.
     */
    public void loadAudios() {
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                JSONObject postData = new JSONObject();
                new FetchTask(AudioListView.this,
                        "Audios loading please wait....", postData, "GAL",
                        "GET", this.listUrl).execute();
            } catch (Exception e) {
                AppHelper.showDialog("Sorry!", e.toString(), AudioListView.this, "GAL");
            }
        } else {
            AppHelper.showDialog("Alert", "Please connect to internet!", AudioListView.this, "GAL");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list_view);
        // Registered before loadAudios so a reply broadcast under "GAL" has a receiver; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.audioReceiver,
                new IntentFilter("GAL"));
        // The "catID" extra holds the category's list URL, which FetchTask requests.
        listUrl = getIntent().getStringExtra("catID");
        audioMaps = new ArrayList<HashMap<String, String>>();
        loadAudios();

        audioList = findViewById(R.id.audio_list);
        layoutManager = new LinearLayoutManager(this);
        audioList.setLayoutManager(layoutManager);
        categoryImageUrl = getIntent().getStringExtra("CAT_URL");

        audioList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                if(view.getClass().equals(TextView.class) ) {

                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.audioReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and then still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
