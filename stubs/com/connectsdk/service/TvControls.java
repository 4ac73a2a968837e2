// Stand-in for Connect SDK (not served): every capability of a service, carried out on its TV of
// the stand-in network (stubs/tvnetwork). Each call is logged by the TV, and a TV that has left the
// network answers with an error.
package com.connectsdk.service;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.TextInputControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.WebAppSession;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tvnetwork.Tv;

public class TvControls implements KeyControl, MediaControl, MediaPlayer, VolumeControl, Launcher,
        TextInputControl, TVControl, PowerControl, WebAppLauncher {
    private final Tv tv;

    public TvControls(Tv tv) {
        this.tv = tv;
    }

    /**
     * The TV receives what, then the listener (if any) gets the action's result or its failure; a
     * command that gives no value is answered with its own text.
     */
    @SuppressWarnings("unchecked")
    public static <T> void answer(Tv tv, ResponseListener<T> listener, String what, Callable<T> action) {
        tv.receive(what);
        T result;
        try {
            if (!tv.isOnline()) {
                throw new IllegalStateException(tv.getName() + " is not reachable");
            }
            result = action.call();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new ServiceCommandError(e.getMessage()));
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess(result != null ? result : (T) what);
        }
    }

    private void key(String key, ResponseListener<Object> listener) {
        answer(tv, listener, "key " + key, () -> null);
    }

    @Override
    public void up(ResponseListener<Object> listener) {
        key("UP", listener);
    }

    @Override
    public void down(ResponseListener<Object> listener) {
        key("DOWN", listener);
    }

    @Override
    public void left(ResponseListener<Object> listener) {
        key("LEFT", listener);
    }

    @Override
    public void right(ResponseListener<Object> listener) {
        key("RIGHT", listener);
    }

    @Override
    public void ok(ResponseListener<Object> listener) {
        key("OK", listener);
    }

    @Override
    public void back(ResponseListener<Object> listener) {
        key("BACK", listener);
    }

    @Override
    public void home(ResponseListener<Object> listener) {
        key("HOME", listener);
    }

    @Override
    public void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener) {
        key(keyCode.name(), listener);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        answer(tv, listener, "play", () -> {
            tv.resume();
            return null;
        });
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        answer(tv, listener, "pause", () -> {
            tv.pause();
            return null;
        });
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        answer(tv, listener, "stop", () -> {
            tv.stopMedia();
            return null;
        });
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        answer(tv, listener, "rewind", () -> {
            tv.seek(tv.getPosition() - 10000);
            return null;
        });
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        answer(tv, listener, "fast forward", () -> {
            tv.seek(tv.getPosition() + 10000);
            return null;
        });
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        answer(tv, listener, "seek " + position, () -> {
            tv.seek(position);
            return null;
        });
    }

    @Override
    public void getDuration(DurationListener listener) {
        answer(tv, listener, "get duration", tv::getDuration);
    }

    @Override
    public void getPosition(PositionListener listener) {
        answer(tv, listener, "get position", tv::getPosition);
    }

    @Override
    public void subscribePlayState(PlayStateListener listener) {
        tv.receive("subscribe play state");
        tv.subscribeState(state -> listener.onSuccess(PlayStateStatus.valueOf(state.name())));
    }

    /**
     * The shouldLoop flag only changes the logged text in this stub, so the media plays once,
     * whereas Connect SDK asks the TV to loop it.
     */
    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        answer(tv, listener, "play media " + mediaInfo + (shouldLoop ? " (loop)" : ""), () -> {
            tv.play(mediaInfo.getUrl(), mediaInfo.getMimeType());
            return new MediaLaunchObject(new LaunchSession(tv, "media"), this);
        });
    }

    /**
     * Nothing is shown on the TV in this stub: only the command is logged and a session returned,
     * whereas Connect SDK displays the image on the TV.
     */
    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        answer(tv, listener, "display image " + mediaInfo, () -> new MediaLaunchObject(new LaunchSession(tv, "image"), this));
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        answer(tv, listener, "volume up", () -> {
            tv.setVolume(tv.getVolume() + 0.1f);
            return null;
        });
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        answer(tv, listener, "volume down", () -> {
            tv.setVolume(tv.getVolume() - 0.1f);
            return null;
        });
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        answer(tv, listener, "volume " + volume, () -> {
            tv.setVolume(volume);
            return null;
        });
    }

    @Override
    public void getVolume(VolumeListener listener) {
        answer(tv, listener, "get volume", tv::getVolume);
    }

    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        answer(tv, listener, "mute " + isMute, () -> {
            tv.setMute(isMute);
            return null;
        });
    }

    @Override
    public void getMute(MuteListener listener) {
        answer(tv, listener, "get mute", tv::isMute);
    }

    @Override
    public void launchApp(String appId, AppLaunchListener listener) {
        answer(tv, listener, "launch app " + appId, () -> {
            tv.launch(appId);
            return new LaunchSession(tv, appId);
        });
    }

    @Override
    public void closeApp(LaunchSession launchSession, ResponseListener<Object> listener) {
        launchSession.close(listener);
    }

    @Override
    public void getAppList(AppListListener listener) {
        answer(tv, listener, "get app list", () -> {
            List<AppInfo> apps = new ArrayList<>();
            for (JSONObject app : tv.getApps()) {
                apps.add(new AppInfo(app.optString("id"), app.optString("name"), app.optString("icon")));
            }
            return apps;
        });
    }

    /**
     * This launcher and the YouTube, Netflix and Hulu ones below never call tv.launch in this
     * stub, so nothing opens on the TV, whereas Connect SDK opens the page or app there.
     */
    @Override
    public void launchBrowser(String url, AppLaunchListener listener) {
        answer(tv, listener, "browser " + url, () -> new LaunchSession(tv, "browser"));
    }

    /**
     * The content id and startTime only appear in the logged text in this stub, whereas Connect
     * SDK starts that video at that time.
     */
    @Override
    public void launchYouTube(String contentId, float startTime, AppLaunchListener listener) {
        answer(tv, listener, "youtube " + contentId + " at " + startTime, () -> new LaunchSession(tv, "youtube"));
    }

    @Override
    public void launchNetflix(String contentId, AppLaunchListener listener) {
        answer(tv, listener, "netflix " + contentId, () -> new LaunchSession(tv, "netflix"));
    }

    @Override
    public void launchHulu(String contentId, AppLaunchListener listener) {
        answer(tv, listener, "hulu " + contentId, () -> new LaunchSession(tv, "hulu"));
    }

    @Override
    public void sendText(String text) {
        answer(tv, null, "text " + text, () -> null);
    }

    /**
     * The listener is ignored in this stub, so no text input status ever reaches it, unlike
     * Connect SDK, which reports keyboard state changes to it.
     */
    @Override
    public void subscribeTextInputStatus(TextInputStatusListener listener) {
        tv.receive("subscribe text input");
    }

    /**
     * The channel, 3D and power commands change no TV state in this stub and are only logged and
     * answered, whereas Connect SDK sends them to the device.
     */
    @Override
    public void channelUp(ResponseListener<Object> listener) {
        answer(tv, listener, "channel up", () -> null);
    }

    @Override
    public void channelDown(ResponseListener<Object> listener) {
        answer(tv, listener, "channel down", () -> null);
    }

    @Override
    public void set3DEnabled(boolean enabled, ResponseListener<Object> listener) {
        answer(tv, listener, "3D " + enabled, () -> null);
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {
        answer(tv, listener, "power off", () -> null);
    }

    @Override
    public void launchWebApp(String webAppId, WebAppSession.LaunchListener listener) {
        answer(tv, listener, "web app " + webAppId + " launch", () -> new WebAppSession(tv, webAppId));
    }
}
