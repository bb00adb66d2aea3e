// Stand-in for the ad service's AdListener: no ad service can be had here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
