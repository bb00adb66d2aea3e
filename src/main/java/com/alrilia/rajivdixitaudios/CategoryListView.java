/*
 * Home screen listing categories above a slider of featured audios, and also hosting ads,
 * notification settings and menu links. onCreate registers one receiver and posts the settings
 * request. The settings reply sets AppConfig.serviceUrl, fills the category list and only then
 * requests the featured audios, whose reply fills the ViewPager, grows it from zero height and
 * starts a timer that advances it. The receiver tells replies apart by which extra the intent
 * carries, not by its action. Tapping a category opens AudioListView with that category's list and
 * image URLs.
 */
package com.alrilia.rajivdixitaudios;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListView extends AppCompatActivity {

    private List<CategoryItem> categories = new ArrayList<CategoryItem>();
    JSONArray categoryArray = null;
    ListView categoryList;
    private CategoryListAdapter categoryAdapter;
    private ViewPager viewPager;
    private CardPagerAdapter pagerAdapter;
    private List<FeaturedItem> featuredItems = new ArrayList<>();
    /**
     * Static flag that is true from onCreate until onDestroy, readable from other classes without
     * an instance.
     */
    public static Boolean isActive = false;
    /**
     * Last pager scroll state, compared with the new state in onPageScrollStateChanged.
     */
    int scrollState;
    Boolean userScrolled;
    PageIndicatorView pageIndicator;
    Timer slideTimer;
    /**
     * Index of the next page the auto slide shows; it wraps to 0 when it reaches the number of
     * featured items.
     */
    int slidePosition =0;
    final long slideDelay = 500;
    final long slideInterval = 3*1000;

    /**
     * The list URL and image URL are read back from TextViews in the clicked row, so the row
     * layout must contain R.id.url and R.id.cat_img_url.
     */
    private void onCategoryClicked(View v) {

        if (AppHelper.isNetworkAvailable(CategoryListView.this)) {
            String listUrl = ((TextView) v.findViewById(R.id.url)).getText().toString();
            String catImage = ((TextView) v.findViewById(R.id.cat_img_url)).getText().toString();

            Intent i = new Intent(getApplicationContext(), AudioListView.class);
            i.putExtra("catID", listUrl);
            i.putExtra("CAT_URL",catImage);
            startActivity(i);

        } else {
            AppHelper.showDialog("Alert", "Please connect to internet!",CategoryListView.this,"");
        }
    }

    /**
     * One receiver handles three kinds of reply: an intent with a "GRL" extra carries featured
     * audios, one with "FBR" carries a message to show, and anything else is read as the settings
     * reply from the "SP" extra. Errors in the first two are ignored silently, while a settings
     * error shows its text in a dialog.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("GRL")) {
                try {
                    JSONObject jResults = new JSONObject(intent.getStringExtra("GRL"));
                    JSONArray audioRand = jResults.getJSONArray("data");
                    for (int i = 0; i < audioRand.length(); i++) {
                        JSONObject audio = audioRand.getJSONObject(i);
                        Boolean isFav = AppController.getLikedSet().contains(audio.getString("audio_id"));
                        // Path and catImage are each prefixed with AppConfig.serviceUrl, which the
                        // settings reply assigned before this request was sent.
                        FeaturedItem featuredItem = new FeaturedItem(audio.getString("Audio_name"), audio.getString("cat_name"), audio.getString("duration"), AppConfig.serviceUrl+audio.getString("path"), isFav,audio.getString("audio_id"),audio.getString("shareCode"),AppConfig.serviceUrl+audio.getString("catImage"));
                        featuredItems.add(featuredItem);
                    }
                    pagerAdapter = new CardPagerAdapter(CategoryListView.this, featuredItems);
                    viewPager.setAdapter(pagerAdapter);
                    pageIndicator.setSelectedColor(Color.parseColor("#2D2D2D"));
                    pageIndicator.setUnselectedColor(Color.parseColor("#6B6B6B"));
                    pageIndicator.setCount(featuredItems.size()); // specify total count of indicators
                    pageIndicator.setViewPager(viewPager);
                    // The pager was collapsed to height 0 in onCreate, so this grows it to 438 px
                    // over 1000 ms and the slider appears only once there is data.
                    expandView(viewPager, 1000, 438);
                    startAutoSlide();

                } catch (Exception e) {

                }
            }
            else if(intent.hasExtra("FBR")){
                try {
                    JSONObject jResults = new JSONObject(intent.getStringExtra("FBR"));
                    AppHelper.showDialog("Message",jResults.getString("msg"), CategoryListView.this,"");

                } catch (Exception e) {

                }
            }
            else {

                JSONObject jResults;
                try {
                    jResults = new JSONObject(intent.getStringExtra("SP"));
                    if (jResults.has("retry")) {
                        loadSettings();
                    } else {

                        int success = jResults.getInt("success");
                        // serviceUrl is stored before success is checked, so even an unsuccessful
                        // reply updates it; the category image URLs below and the featured request
                        // that follows both depend on it.
                        AppConfig.serviceUrl = jResults.getString("baseurl");

                        if (success == 1) {
                            categoryArray = jResults.getJSONArray("cate");
                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONObject category = categoryArray.getJSONObject(i);
                                // Each category's list URL is AppConfig.getListUrl followed by its
                                // catID, so catID 4 gives getListUrl plus "4"; that string later
                                // becomes the "catID" extra passed to AudioListView.
                                CategoryItem categoryItem = new CategoryItem(category.getString("cat_name"), AppConfig.getListUrl + category.getString("catID"),AppConfig.serviceUrl + category.getString("catImage"));
                                categories.add(categoryItem);
                            }
                            categoryAdapter = new CategoryListAdapter(CategoryListView.this,categories);
                            categoryList.setAdapter(categoryAdapter);
                            // Featured audios are requested only after the categories load, so
                            // serviceUrl is already set when their reply is parsed.
                            loadFeaturedAudios();
                        }
                    }
                } catch (Exception e) {
                    AppHelper.showDialog("Sorry!", e.toString(), CategoryListView.this, "SP");
                }
            }
        }
    };

    /**
     * Animates the layout height from the view's current height to targetHeight, writing each
     * frame's value into its LayoutParams and requesting a layout. With DecelerateInterpolator,
     * going from 0 to 438 over 1000 ms, the height rises quickly at first and slows as it nears
     * 438. The view is made visible first so the growth can be seen.
     */
    public static void expandView(View view, int duration, int targetHeight) {
        ValueAnimator valueAnimator;
        int h = view.getHeight();
        view.setVisibility(View.VISIBLE);
        valueAnimator = ValueAnimator.ofInt(h,targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Runs the same height animation as expandView without changing visibility; onCreate calls it
     * with duration 0 and target 0 so the pager takes no height until featured audios arrive.
     */
    public static void collapseView(View view, int duration, int targetHeight) {
        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofInt(view.getHeight(),targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Shows the shared interstitial only once it has finished loading; any exception, such as
     * AppConfig.interstitialAd not yet being created by initAds, is swallowed and nothing is
     * shown.
     */
    public static void showInterstitialAd(){
        try {
            if (AppConfig.interstitialAd.isLoaded()) {
                AppConfig.interstitialAd.show();
            }
        }catch(Exception ex){

        }
    }

    /**
     * Sends a GET with an empty body to AppConfig.getRandomUrl under the tag "GRL"; a failure or a
     * missing connection shows a dialog tagged "GRL" instead.
     */
    private void loadFeaturedAudios(){
        if (AppHelper.isNetworkAvailable(CategoryListView.this)) {
            try {
                JSONObject postData = new JSONObject();
                new FetchTask(CategoryListView.this,
                        "Categories loading please wait....", postData, "GRL",
                        "GET", AppConfig.getRandomUrl).execute();
            } catch (Exception e) {
                AppHelper.showDialog("Sorry!", "Something went wrong please try again!", CategoryListView.this, "GRL");
            }
        } else {
            AppHelper.showDialog("Alert", "Please connect to internet!", CategoryListView.this, "GRL");
        }
    }

    /**
     * The Handler is bound to the looper of the calling thread, here the main thread the receiver
     * runs on, so the Runnable moves the pager there while the Timer only triggers it from its own
     * thread. The first slide comes after 100 ms, then one every 2000 ms.
     */
    private void startAutoSlide(){

         final Handler handler = new Handler();
         final Runnable slideToNext = new Runnable() {
                public void run() {
                    // With 3 featured items, pages 0, 1 and 2 are shown; slidePosition then
                    // reaches 3 and is reset, so the next slide is page 0 again.
                    if(slidePosition == featuredItems.size()) {
                        slidePosition = 0;
                    }
                     viewPager.setCurrentItem(slidePosition++, true);
                }};

                slideTimer = new Timer(); // This will create a new Thread
                slideTimer .schedule(new TimerTask() { // task to be scheduled
                    @Override
                    public void run() {
                        handler.post(slideToNext);
                    }
                }, 100, 2000);
    }

    /**
     * Posts the Wi-Fi MAC address from AppHelper as "did" and the app version name as "v" to
     * AppConfig.spUrl under the tag "SP"; a reply with a retry key calls this method again.
     */
    public void loadSettings() {
        if (AppHelper.isNetworkAvailable(CategoryListView.this)) {
            try {
                JSONObject postData = new JSONObject();
                postData.put("did", AppHelper.getWifiMacAddress(CategoryListView.this));
                postData.put("v", AppHelper.getVersionName(CategoryListView.this));
                new FetchTask(CategoryListView.this,
                        "Categories loading please wait....", postData, "SP",
                        "POST", AppConfig.spUrl).execute();
            } catch (Exception e) {
                AppHelper.showDialog("Sorry!", "Something went wrong please try again!", CategoryListView.this, "SP");
            }
        } else {
            AppHelper.showDialog("Alert", "Please connect to internet!", CategoryListView.this, "SP");
        }
    }

    /**
     * Creates the shared interstitial, picks its ad unit id from AppConfig.adsEnabled and starts
     * loading it. The listener loads a fresh ad after each close so showInterstitialAd has one
     * ready next time. Any exception is swallowed without a message.
     */
    public void initAds(){
        try {
            AppConfig.interstitialAd = new InterstitialAd(this);
            if(AppConfig.adsEnabled) {
                AppConfig.interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }
            else {
                AppConfig.interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            AppConfig.interstitialAd.loadAd(adRequest);
            AppConfig.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // load the next ad as soon as this one is done
                    AdRequest adRequest = new AdRequest.Builder().build();
                    AppConfig.interstitialAd.loadAd(adRequest);
                }
            });
        }catch(Exception ex){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list_view);
        isActive = true;

        try {
            AppConfig.analytics = FirebaseAnalytics.getInstance(this);
            FirebaseInstanceId.getInstance().getToken();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        // Both actions go to the same receiver, registered before loadSettings so the settings
        // reply has a listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.dataReceiver,new IntentFilter("SP"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.dataReceiver,new IntentFilter("FBR"));
        loadSettings();
        setSupportActionBar(findViewById(R.id.my_toolbar));

        categoryList = findViewById(R.id.category_list);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCategoryClicked(view);
            }
        });

        viewPager = findViewById(R.id.viewPager);

        pageIndicator = findViewById(R.id.pageIndicatorView);


        collapseView(viewPager,0,0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // stop auto sliding once the user drags the pager
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    userScrolled = true;
                    if(slideTimer != null){
                    slideTimer.cancel();
                    }
                } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                    userScrolled = false;
                }
                // Keeps the last state so the next call can compare: a drag followed by settling
                // cancels the timer, and settling followed by idle clears userScrolled.
                scrollState = state;

            }
        });

        // Runs once, since markFirstTimeDone stores false; on later launches only the menu toggle
        // changes the topic subscription.
        if(AppController.isFirstTime()){
            AppController.markFirstTimeDone();
            FirebaseMessaging.getInstance().subscribeToTopic("APP");
        }

         initAds();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The check mark mirrors the stored flag, which defaults to true.
        menu.findItem(R.id.action_notification).setChecked(AppController.isNotificationEnabled());
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown so code reading isActive sees false from here on.
        isActive = false;
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dataReceiver);
        // Cancelling stops the timer thread from posting more slides to the destroyed pager.
        if(slideTimer != null){
            slideTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_feedback:
                // Feedback and the favourites list both need the network; without it a dialog is
                // shown, and the event is still consumed by returning true.
                if (AppHelper.isNetworkAvailable(CategoryListView.this)) {
                  startActivity(new Intent(this,Feedback.class));
                } else {
                    AppHelper.showDialog("Alert", "Please connect to internet!", CategoryListView.this,"");
                }
                return true;
            case R.id.action_fav_list:
                if (AppHelper.isNetworkAvailable(CategoryListView.this)) {
                    startActivity(new Intent(this,FavouriteListView.class));
                } else {
                    AppHelper.showDialog("Alert", "Please connect to internet!", CategoryListView.this,"");
                }
                return true;
            case R.id.action_notification:
                // The check state is flipped by hand, stored through AppController and matched by
                // subscribing to or leaving the "APP" topic, so the stored flag and the
                // subscription stay in step.
                item.setChecked(!item.isChecked());
            AppController.setNotification(item.isChecked());
                if(item.isChecked()){
                    FirebaseMessaging.getInstance().subscribeToTopic("APP");
                }
                else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("APP");
                }

                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
