/*
 * Keeps app-wide state: a private preferences file holding the notification flag, the first-run
 * flag and the liked audio ids, plus a Volley request queue and image loader that are each built
 * on first use. onCreate fills the static prefs and editor, so every static preference method
 * works only after the Application has been created, and each write commits at once.
 */
package com.alrilia.rajivdixitaudios;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashSet;
import java.util.Set;

public class AppController extends Application {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    public static final String TAG = AppController.class
            .getSimpleName();

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private static AppController instance;
    private static Context appContext;

    /**
     * Returns the object stored in onCreate, so it is null until the Application has been created.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public static void setNotification(Boolean status){
        editor.putBoolean("notification",status);
        editor.commit();
    }

    /**
     * Edits a copy from getLikedSet and writes the whole set back, so an id that is not present
     * still causes the unchanged set to be saved.
     */
    public static void removeLiked(String id){
        Set<String> likes = getLikedSet();
        if(likes.contains(id)){
            likes.remove(id);
        }
        saveLikedSet(likes);
    }

    public static void saveLikedSet(Set<String> set){
        editor.putStringSet("likedArr",set);
        editor.commit();
    }

    /**
     * Returns a copy of the stored set, or a new empty set when none was saved yet, so callers can
     * call contains without a null check and edit it before saveLikedSet.
     */
    public static Set<String> getLikedSet(){
        Set<String> set = new HashSet<String>();
        return new HashSet<String>(prefs.getStringSet("likedArr",set));
    }

    /**
     * Defaults to true, so notifications count as enabled until setNotification stores false.
     */
    public static Boolean isNotificationEnabled(){
        return prefs.getBoolean("notification",true);
    }

    public static void markFirstTimeDone(){
        editor.putBoolean("isFirstTime",false);
        editor.commit();
    }

    public static Boolean isFirstTime(){
        return prefs.getBoolean("isFirstTime",true);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * getRequestQueue runs first so requestQueue exists before the ImageLoader is given it; both
     * objects are created once and then reused.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,
                    new BitmapLruCache());
        }
        return this.imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // Must run before any static preference method, since those use prefs and editor directly.
        prefs = getSharedPreferences("RAJIVDIXIT",MODE_PRIVATE);
        editor = prefs.edit();
    }
}
