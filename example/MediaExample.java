/*
 * Seeds a media content provider under Robolectric with rows from a JSON file and prints what
 * FileService reads back. run registers MediaStoreProvider and inserts the four row lists into the
 * image, video, audio and audio-album tables. It then asks FileService for photo and video albums
 * with their file names, the count of audio albums, and each audio track with its album art. The
 * inserts come first so that the queries which follow find the rows.
 */
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import garralia.tv.remote.control.service.Album;
import garralia.tv.remote.control.service.Audio;
import garralia.tv.remote.control.service.FileService;
import garralia.tv.remote.control.service.Media;
import garralia.tv.remote.control.service.MediaType;

import mediastore.MediaStoreProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * The media library's example, under Robolectric: fills the stand-in media store with the rows of
 * the JSON file named by -Dmedia ({"images": [...], "video": [...], "audio": [...], "albums": [...]},
 * each row an object of media store columns), as the phone's media scanner would, then prints what
 * FileService reads from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registering the provider under authority "media" makes the MediaStore content URIs used
        // below resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        JSONObject media = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("media"))), "UTF-8"));
        insert(context, media.optJSONArray("images"), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        insert(context, media.optJSONArray("video"), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        insert(context, media.optJSONArray("audio"), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // A missing key makes optJSONArray return null, which insert treats as no rows.
        insert(context, media.optJSONArray("albums"), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);

        FileService fileService = FileService.Companion.getInstance(context);
        for (MediaType type : new MediaType[] {MediaType.Photo, MediaType.Video}) {
            for (Album album : fileService.getMedia(type)) {
                StringBuilder files = new StringBuilder();
                for (Media item : album.getListMedia()) {
                    files.append(files.length() == 0 ? "" : ", ").append(item.getFileName());
                }
                System.out.println(type + " album " + album.getName() + " (" + album.getPath() + "): " + files);
            }
        }
        System.out.println("Audio albums: " + fileService.getMedia(MediaType.Audio).size());
        for (Audio track : fileService.getAudio()) {
            System.out.println("track " + track.getTitle() + " by " + track.getArtist() + ", album " + track.getAlbum()
                    + ", " + track.getDuration() + " ms (" + track.getPath() + ")");
            // The album id arrives as text and must parse as a long here; a non-numeric id throws
            // NumberFormatException.
            System.out.println("album art of " + track.getTitle() + " (album " + track.getAlbumID() + "): "
                    + fileService.getAudioAlbumArtImage(Long.parseLong(track.getAlbumID())));
        }
    }

    /** Inserts each row through the ContentResolver, as the media scanner would. */
    private static void insert(Context context, JSONArray rows, Uri table) throws Exception {
        // The null check in the loop condition makes a null array insert nothing.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                String column = columns.next();
                Object value = row.get(column);
                // Every JSON number, whole or fractional, is stored as a long, so 12.7 becomes 12;
                // booleans and all other values are stored as text, e.g. true as "true".
                if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
            context.getContentResolver().insert(table, values);
        }
    }
}
