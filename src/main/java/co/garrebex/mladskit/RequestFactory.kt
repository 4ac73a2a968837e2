/*
 * Builds an AdMob ad request that can add an "npa" AdMob network extra, and always adds every
 * supplied keyword.
 */
package co.garrebex.mladskit

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

class RequestFactory {
    companion object {
        fun createAdRequest(admobExtras: Boolean, keywords: List<String>): AdRequest {
            val requestBuilder = AdRequest.Builder()
            if (admobExtras) {
                val extras = Bundle()
                extras.putString("npa", "1")
                requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            // An empty list adds no keywords, and duplicates are passed to the builder as given.
            for (keyword in keywords) {
                requestBuilder.addKeyword(keyword)
            }

            return requestBuilder.build()
        }
    }
}
