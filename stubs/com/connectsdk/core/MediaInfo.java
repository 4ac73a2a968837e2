// Stand-in for Connect SDK (not served): the members the plug-in calls, over the stand-in TV network
// of stubs/tvnetwork.
package com.connectsdk.core;

/** A media item to play: its URL, MIME type, title, description and icon. */
public class MediaInfo {
    private final String url;
    private final String mimeType;
    private String title;
    private String description;
    private String icon;

    private MediaInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return mimeType + " " + url + (title == null ? "" : " \"" + title + "\"");
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String url, String mimeType) {
            info = new MediaInfo(url, mimeType);
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
            return this;
        }

        public Builder setIcon(String icon) {
            info.icon = icon;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
