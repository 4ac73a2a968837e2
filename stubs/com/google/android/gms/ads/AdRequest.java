// Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt): keeps the keywords, in
// order, and the network extras that the request is built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRequest {
    private final List<String> keywords;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        keywords = Collections.unmodifiableList(new ArrayList<>(builder.keywords));
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /** The extras added for the adapter class; null when none were. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static final class Builder {
        private final List<String> keywords = new ArrayList<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
