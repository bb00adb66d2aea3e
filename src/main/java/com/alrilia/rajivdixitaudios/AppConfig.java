/*
 * Static settings and shared state read across the app: feature flags, service endpoint URLs, a
 * count of player screens opened, and the interstitial ad and analytics instances that other
 * classes assign and use directly.
 */
package com.alrilia.rajivdixitaudios;

public class AppConfig {
    public static Boolean adsEnabled = true;
    public static Boolean debugMode = false;

    public static String siteUrl = "http://service.example/";
    /**
     * Computed once at class load from siteUrl, so reassigning siteUrl later changes neither this
     * value nor the final endpoints below.
     */
    public static String serviceUrl = siteUrl + "Services/";
    public static final String feedbackUrl = serviceUrl + "feedback";
    public static final String spUrl = serviceUrl + "sp" ;
    public static final String getListUrl = serviceUrl + "getList/";
    public static final String getRandomUrl = serviceUrl + "getRandom" ;
    public static final String getFavlistUrl = serviceUrl + "getFavlist" ;
    public static final String getAudioUrl = serviceUrl + "getAudio" ;

    public static int adCounter=0;

    public static com.google.android.gms.ads.InterstitialAd interstitialAd;

    public static com.google.firebase.analytics.FirebaseAnalytics analytics;
}
