// Stand-in for Samsung's multiscreen SDK (not served): the members the plug-in calls, under the names
// it calls them by, over the stand-in TV network of stubs/tvnetwork.
package com.samsung.multiscreen;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import tvnetwork.Tv;

/**
 * The TV's video player: playContent() plays a video, pause() pauses, play() plays on, seekTo() seeks,
 * disconnect() lets the player go, isConnected() tells whether it is still connected. The listener
 * added with addOnMessageListener() hears of buffering, streaming (with the duration), play, pause
 * and each play time that these change.
 */
public class VideoPlayer {
    private final Tv tv;
    private OnVideoPlayerListener listener;
    private boolean connected = true;

    VideoPlayer(Tv tv) {
        this.tv = tv;
    }

    public boolean isConnected() {
        return connected && tv.isOnline();
    }

    public void addOnMessageListener(OnVideoPlayerListener listener) {
        this.listener = listener;
    }

    public void playContent(Uri content, Result<Boolean> result) {
        tv.receive("video player play " + content);
        try {
            tv.play(content.toString(), "video/mp4");
        } catch (IllegalArgumentException e) {
            result.onError(new Error(e.getMessage()));
            return;
        }
        result.onSuccess(true);
        if (listener != null) {
            listener.onBufferingStart();
            listener.onStreamingStarted((int) tv.getDuration());
            listener.onPlay();
        }
    }

    public void pause() {
        tv.receive("video player pause");
        tv.pause();
        if (listener != null) {
            listener.onPause();
            listener.onCurrentPlayTime((int) tv.getPosition());
        }
    }

    public void play() {
        tv.receive("video player play on");
        tv.resume();
        if (listener != null) {
            listener.onPlay();
            listener.onCurrentPlayTime((int) tv.getPosition());
        }
    }

    public void seekTo(int time, TimeUnit unit) {
        tv.receive("video player seek " + unit.toMillis(time));
        tv.seek(unit.toMillis(time));
        if (listener != null) {
            listener.onCurrentPlayTime((int) tv.getPosition());
        }
    }

    public void disconnect() {
        tv.receive("video player disconnect");
        connected = false;
    }

    public interface OnVideoPlayerListener {
        void onAddToList(JSONObject item);

        void onApplicationResume();

        void onApplicationSuspend();

        void onBufferingComplete();

        void onBufferingProgress(int progress);

        void onBufferingStart();

        void onClearList();

        void onControlStatus(int volume, boolean mute, Player.RepeatMode repeatMode);

        void onCurrentPlayTime(int position);

        void onCurrentPlaying(JSONObject item, String playerType);

        void onError(Error error);

        void onForward();

        void onGetList(JSONArray list);

        void onMute();

        void onNext();

        void onPause();

        void onPlay();

        void onPlayerChange(String playerType);

        void onPlayerInitialized();

        void onPrevious();

        void onRemoveFromList(JSONObject item);

        void onRepeat(Player.RepeatMode repeatMode);

        void onRewind();

        void onStop();

        void onStreamCompleted();

        void onStreamingStarted(int duration);

        void onUnMute();

        void onVolumeChange(int volume);
    }
}
