/*
 * Pager adapter that builds one card per FeaturedItem, showing its name, category, duration and
 * url on a random three-colour gradient. Each card toggles the item's key in AppController's liked
 * set, opens UrlMediaPlayerActivity on tap and offers a text share. instantiateItem returns the
 * inflated view itself as the page key, which is why isViewFromObject compares by identity and
 * destroyItem casts the key back to a View.
 */
package com.alrilia.rajivdixitaudios;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.List;
import java.util.Random;
import java.util.Set;

public class CardPagerAdapter extends PagerAdapter {
    // the layout's containing context
    private Context context;
    // the layout inflater service
    private LayoutInflater inflater;

    // the list of data
    final List<FeaturedItem> items;

    /* constructor to receive the provided data */
    public CardPagerAdapter(Context context, List<FeaturedItem> items) {

        this.context = context;
        this.items = items;

        // get the layout inflater
        inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /* helper method to retrieve the number of data objects */
    @Override
    public int getCount() {
        return this.items.size();
    }

    /* instantiate the layout for the specific data object*/
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // inflate the layout defined in the resources
        View view = inflater.inflate( R.layout.random_cardview, container, false );

        // Retrieve the widgets
        final TextView nameView = view.findViewById( R.id.randomname );
        final TextView categoryView = view.findViewById( R.id.randomcategory );
        final TextView durationView = view.findViewById( R.id.randomduration );
        final TextView urlView = view.findViewById( R.id.randomurl );
        
        LikeButton likeButton = view.findViewById(R.id.randomlike_button);
        
        Button shareBtn = view.findViewById(R.id.randomshare_btn);
        
         // key and shareId are captured as finals so the listeners below keep this position's
         // values after the method returns.
         final String key = this.items.get(position).key;
         final String shareId = this.items.get(position).shareId;
         
         // The button starts from the item's stored liked flag; the listener keeps that flag in
         // step with AppController, so a card rebuilt after paging shows the same state.
         likeButton.setLiked(this.items.get(position).liked);
         
         likeButton.setOnLikeListener(new OnLikeListener() {
			
			@Override
			public void liked(LikeButton btn) {
				// Adds the key to the set from getLikedSet and hands the whole set back to
				// saveLikedSet; unliking goes through removeLiked instead.
				Set<String> favSet = AppController.getLikedSet();
				 favSet.add(key);
				 AppController.saveLikedSet(favSet);
				 items.get(position).liked = true;
				
			}
			
			@Override
			public void unLiked(LikeButton btn) {
				AppController.removeLiked(key);
				items.get(position).liked = false;
				
			}
		});

        // set the title and the content
        nameView.setText( this.items.get( position ).getName() );
        categoryView.setText( this.items.get( position ).getCategory() );
        durationView.setText( "Duration : "+this.items.get( position ).getDuration() );
        urlView.setText( this.items.get( position ).getUrl() );
        
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Name and url come from the card's text views, that is the displayed text,
					// while the image url comes straight from the item.
					Intent intent = new Intent(context, UrlMediaPlayerActivity.class);
					intent.putExtra("audio_name", nameView.getText().toString());
					intent.putExtra("audio_url", urlView.getText().toString());
					intent.putExtra("image_url", items.get(position).imageUrl);
					context.startActivity(intent);
			}
		});
        
     
        shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
					try{
						 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				           sharingIntent.setType("text/plain");
				           sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Rajiv Dixit Audios" );
				           String nameString = nameView.getText().toString()+"\n";
				           // The shared text is the item name on its own line followed by a link
				           // ending in shareId; the chooser lets the user pick a target, and any
				           // failure to start it is ignored.
				           sharingIntent.putExtra(Intent.EXTRA_TEXT, nameString+"http://audioshare.example/share/audio/"+shareId );
				           context.startActivity(Intent.createChooser(sharingIntent, "choose one to share..."));
						
					}catch (Exception e) {
					}
			}
		});

        container.addView( view );

		// random three-colour gradient background for each card
		Random rnd = new Random();
		// Each call draws three fresh opaque colours, so a card gets a different background every
		// time it is instantiated.
		int color1 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
		int color2 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
		int color3 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

		int colors[] = new int[]{color1, color2,color3};
		GradientDrawable gradientBG = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
		gradientBG.setCornerRadius(2f);

		view.setBackgroundDrawable(gradientBG);
        return view;
    }

    /* remove a card */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView( (View) object);
    }

    /* is the view from object */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
