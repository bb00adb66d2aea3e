/*
 * Binds AudioItem rows to RecyclerView cells built from audio_list_item and wires each row's
 * actions. Tapping the title opens UrlMediaPlayerActivity with the name, the full audio URL and
 * the image URL as extras, and logs an analytics event. The like button adds or removes the item
 * id in the persisted liked set kept by AppController, and it mirrors the result onto the item.
 * The share button sends the title and a share link through the system chooser. The list is stored
 * by reference, so later changes to the caller's list are what the adapter shows.
 */
package com.alrilia.rajivdixitaudios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.List;
import java.util.Set;

public class AudioListAdapter extends RecyclerView.Adapter {

    List<AudioItem> items;
    private Activity activity;

    public AudioListAdapter(List<AudioItem> items , Activity context) {
        this.items=items;
        this.activity=context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return inflateHolder(group,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because inflateHolder is the only source of holders; there is one view
        // type, and viewType is ignored.
        bindItem((AudioViewHolder) holder ,position);
    }

    /**
     * Listeners are created again on every bind so that they capture this position's item; a
     * recycled holder would otherwise act on the row it showed before.
     */
    public void bindItem(final AudioViewHolder holder,final int position) {
        final AudioItem item = items.get(position);
        holder.urlText.setText(item.path);
        holder.nameText.setText(item.title);
        holder.idText.setText(item.id);
        holder.durationText.setText(item.duration);
        holder.likeButton.setLiked(item.liked);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(activity,UrlMediaPlayerActivity.class);
                // The name is read back from the view, which this bind has just set to item.title.
                myIntent.putExtra("audio_name", holder.nameText.getText().toString());
                // item.path is relative, so the player receives serviceUrl followed by the path;
                // for example, a path of a/b.mp3 becomes serviceUrl plus a/b.mp3.
                myIntent.putExtra("audio_url", AppConfig.serviceUrl + item.path);
                myIntent.putExtra("image_url", item.imageUrl);
                Bundle bundle = new Bundle();
                bundle.putString("image_name", holder.nameText.getText().toString());
                // AppConfig.analytics must be assigned before any row is tapped; the event carries
                // the audio title under the key image_name.
                AppConfig.analytics.logEvent("Audio_Surfed", bundle);
                activity.startActivity(myIntent);
            }
        });
        holder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Read-modify-write of the stored liked set; item.liked is also set so that a
                // later rebind of this row shows the new state without reloading.
                Set<String> favlist=AppController.getLikedSet();
                favlist.add(item.id);
                AppController.saveLikedSet(favlist);
                item.liked = true;
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Removal goes through AppController.removeLiked rather than through the
                // read-modify-write used for liking.
                AppController.removeLiked(item.id);
                item.liked = false;
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Rajiv Dixit Audios");
                    // The share text is the title on one line, followed by a share link that ends
                    // with item.slug.
                    String shareText = item.title + "\n";
                    shareText += "http://service.example/share/audio/" + item.slug;
                    i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    // Any failure while building or launching the chooser is caught and ignored,
                    // so the tap then has no effect.
                    activity.startActivity(Intent.createChooser(i, "choose one to share..."));

                } catch (Exception e) {
                }
            }
        });
    }

    public AudioViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot set to false because RecyclerView attaches the row view
        // itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_list_item,viewGroup,false);
        return new AudioViewHolder(view);
    }
}
