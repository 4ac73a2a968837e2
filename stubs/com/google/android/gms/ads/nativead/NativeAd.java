// Stand-in for Google Mobile Ads' native ad (an ad service, not rebuilt): it loads no real ad.
// load() hands back at once an ad made from the request: the headline names the ad unit and the
// request's keywords, the body says whether non-personalized ads ("npa"="1") were asked for.
// destroy() destroys the ad, after which it has no headline or body.
package com.google.android.gms.ads.nativead;

import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public final class NativeAd {
    private String headline;
    private String body;

    private NativeAd(String adUnitId, AdRequest request) {
        headline = adUnitId + ": " + String.join(", ", request.getKeywords());
        android.os.Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        body = extras != null && "1".equals(extras.getString("npa")) ? "non-personalized" : "personalized";
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static void load(Context context, String adUnitId, AdRequest request, OnNativeAdLoadedListener listener) {
        listener.onNativeAdLoaded(new NativeAd(adUnitId, request));
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public void destroy() {
        headline = null;
        body = null;
    }
}
