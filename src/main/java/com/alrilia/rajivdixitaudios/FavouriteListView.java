/*
 * Shows the user's liked audios. onCreate sets up the RecyclerView, registers a receiver for "GFL"
 * and calls loadFavourites, which POSTs the liked ids to AppConfig.getFavlistUrl. The receiver
 * turns the reply's "data" array into AudioItems for an AudioListAdapter. An unsuccessful or empty
 * reply opens a dialog that closes the activity, and a reply with a retry key sends the request
 * again.
 */
package com.alrilia.rajivdixitaudios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteListView extends AppCompatActivity {

    RecyclerView favouriteList;
    AudioListAdapter favouriteAdapter;
    JSONArray favouriteArray = null;
    List<AudioItem> favouriteItems = new ArrayList<AudioItem>();
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Parse errors are printed and leave the list as it was.
     */
    private BroadcastReceiver favouriteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject jResults;
            try {
                jResults = new JSONObject(intent.getStringExtra("GFL"));
                if (jResults.has("retry")) {
                    loadFavourites();
                } else {
                    int success = jResults.getInt("success");
                    if (success == 1) {
                        favouriteArray = jResults.getJSONArray("data");

                        // An empty array leads to showEmptyAlert, just as a success value other
                        // than 1 does.
                        if (favouriteArray.length() > 0) {
                            for (int i = 0; i < favouriteArray.length(); i++) {
                                JSONObject audio = favouriteArray.getJSONObject(i);
                                // The favourite flag is read from the stored set for each row, so
                                // an id the server returns but the set no longer holds is shown as
                                // not liked.
                                Boolean isFav = AppController.getLikedSet().contains(audio.getString("audio_id"));
                                // Unlike AudioListView, each row's image URL is
                                // AppConfig.serviceUrl plus that audio's own catImage, relying on
                                // serviceUrl as assigned by CategoryListView's settings reply.
                                AudioItem audioItem = new AudioItem(audio.getString("Audio_name"),audio.getString("path"),"Duration : "+audio.getString("duration"),audio.getString("audio_id"),isFav,audio.getString("shareCode"),AppConfig.serviceUrl+audio.getString("catImage"));
                                favouriteItems.add(audioItem);
                            }
                                favouriteAdapter = new AudioListAdapter(favouriteItems, FavouriteListView.this);
                                favouriteList.setAdapter(favouriteAdapter);
                        }
                        else {
                           showEmptyAlert();
                        }
                    }
                    else{
                        showEmptyAlert();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void loadFavourites() {
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                JSONObject postData = new JSONObject();
               // The ids go out as one comma-joined string; a liked set of "7" and "12" is sent as
               // "7,12" or "12,7", since HashSet order is not fixed.
               postData.put("ids",TextUtils.join(",",AppController.getLikedSet().toArray()));
                new FetchTask(FavouriteListView.this,
                        "Favourite list is loading please wait.", postData, "GFL",
                        "POST", AppConfig.getFavlistUrl).execute();
            } catch (Exception e) {
                AppHelper.showDialog("Sorry!", e.toString(), FavouriteListView.this, "GFL");
            }
        } else {
            AppHelper.showDialog("Alert", "Please connect to internet!", FavouriteListView.this, "GFL");
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press its button, which dismisses it and
     * finishes the activity.
     */
    public void showEmptyAlert(){

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("No favourite audios found!");
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_list_view);
        setTitle("Favourite List");

        favouriteList = findViewById(R.id.favourite_list);
        layoutManager = new LinearLayoutManager(this);
        favouriteList.setLayoutManager(layoutManager);

        favouriteList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
            }
        }));

        // Registered before loadFavourites so the reply has a listener; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.favouriteReceiver,
                new IntentFilter("GFL"));

        loadFavourites();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.favouriteReceiver);
    }

}
