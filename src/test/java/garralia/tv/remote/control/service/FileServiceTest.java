/*
 * Checks under Robolectric that FileService reads MediaStore rows. setUp clears the service's
 * static instance field by reflection, registers MediaStoreProvider for the "media" authority,
 * then fetches the instance. Each test starts from an empty store, inserts rows through the
 * application's content resolver with the insert helper, and compares what getMedia, getAudio and
 * getAudioAlbumArtImage return.
 */
package garralia.tv.remote.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FileService fileService;

    @Before
    public void setUp() throws Exception {
        // A fresh shared instance for this test's application.
        Field instance = FileService.class.getDeclaredField("instance");
        // The field is private and static, so it is opened first and then set with a null target.
        instance.setAccessible(true);
        instance.set(null, null);
        // "media" is the authority of the MediaStore content URIs used below, so the helper's
        // inserts reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        fileService = FileService.Companion.getInstance(context);
    }

    @Test
    public void getMediaGroupsPhotosAndVideosByFolder() {
        assertEquals(0, fileService.getMedia(MediaType.Photo).size());

        // Three photos in two folders and one video: grouping by the parent folder of _data puts
        // a.jpg and c.jpg in Camera and b.png alone in Pictures.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/DCIM/Camera/a.jpg", "_display_name", "a.jpg");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Pictures/b.png", "_display_name", "b.png");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/DCIM/Camera/c.jpg", "_display_name", "c.jpg");
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Movies/d.mp4", "_display_name", "d.mp4");

        List<Album> photos = fileService.getMedia(MediaType.Photo);
        assertEquals(2, photos.size());
        // Camera is expected at index 0 and c.jpg at index 1 within it; insertion order and name
        // order both put them there.
        Album camera = photos.get(0);
        assertEquals("Camera", camera.getName());
        assertEquals("/sdcard/DCIM/Camera", camera.getPath());
        assertEquals(2, camera.getListMedia().size());
        Media second = camera.getListMedia().get(1);
        assertEquals("/sdcard/DCIM/Camera/c.jpg", second.getPath());
        assertEquals("c.jpg", second.getFileName());
        assertEquals(MediaType.Photo, second.getType());
        assertEquals("Pictures", photos.get(1).getName());

        List<Album> videos = fileService.getMedia(MediaType.Video);
        assertEquals(1, videos.size());
        assertEquals(MediaType.Video, videos.get(0).getListMedia().get(0).getType());
        // No audio rows exist, and the video row is not counted as audio, so the Audio query is
        // empty.
        assertEquals(0, fileService.getMedia(MediaType.Audio).size());
    }

    @Test
    public void getAudioListsTheMusicTracksWithTheirAlbumArt() {
        assertEquals(0, fileService.getAudio().size());

        // Album 7 carries the art path that the first track, through its album_id 7, is expected
        // to report from getArt.
        insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 7, "album_art", "/sdcard/art/7.jpg");
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Music/song.mp3", "_display_name", "song.mp3",
                "album", "Blue", "album_id", 7, "artist", "Ann", "album_artist", "Ann & Band", "duration", 180000L, "title", "Song");
        // is_music 0 marks this row as not music; the test expects it to be left out, leaving one
        // track.
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Ringtones/ring.ogg", "_display_name", "ring.ogg",
                "album_id", 8, "duration", 2000L, "title", "Ring", "is_music", 0);

        List<Audio> tracks = fileService.getAudio();
        assertEquals(1, tracks.size());
        Audio song = tracks.get(0);
        assertEquals("/sdcard/Music/song.mp3", song.getPath());
        assertEquals("song.mp3", song.getFileName());
        assertEquals(MediaType.Audio, song.getType());
        assertEquals("Blue", song.getAlbum());
        // The album id goes in as the number 7 and is expected back as the text "7".
        assertEquals("7", song.getAlbumID());
        assertEquals("Ann", song.getArtist());
        assertEquals("/sdcard/art/7.jpg", song.getArt());
        assertEquals("Ann & Band", song.getAlbumArtist());
        assertEquals(180000L, song.getDuration());
        assertEquals("Song", song.getTitle());
    }

    @Test
    public void getAudioAlbumArtImageGivesTheArtPathOrNull() {
        insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 7, "album_art", "/sdcard/art/7.jpg");
        // Album 9 has no album_art value and album 8 has no row at all; both are expected to give
        // null.
        insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 9);

        assertEquals("/sdcard/art/7.jpg", fileService.getAudioAlbumArtImage(7));
        assertNull(fileService.getAudioAlbumArtImage(9));
        assertNull(fileService.getAudioAlbumArtImage(8));
    }

    /**
     * Takes column names and values in alternating pairs, such as "_id", 7. A String value is
     * stored as text; any other value must be a Number and is stored as a long, otherwise a
     * ClassCastException is thrown, and an odd count throws ArrayIndexOutOfBoundsException at the
     * last name.
     */
    private void insert(Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            Object value = columns[i + 1];
            if (value instanceof String) {
                values.put((String) columns[i], (String) value);
            } else {
                values.put((String) columns[i], ((Number) value).longValue());
            }
        }
        context.getContentResolver().insert(uri, values);
    }
}
