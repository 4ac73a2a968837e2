// Stand-in for Google Mobile Ads' AdMob adapter (an ad service, not rebuilt): only the class that
// network extras are keyed by.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
