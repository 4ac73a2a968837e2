// Stand-in for the device's media store (authority "media"), which Robolectric has no provider for
// (a host's part): a table of rows for each of images, video, audio and albums, filled through
// insert, as the media scanner would, and queried with the caller's selection. Its callers register
// it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video", "audio", "albums"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " album TEXT, album_id INTEGER, artist TEXT, album_artist TEXT, duration INTEGER,"
                    + " title TEXT, is_music INTEGER DEFAULT 1, album_art TEXT)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // content://media/external/<images|video|audio>/<media|albums>
        String kind = uri.getPathSegments().get(1);
        return uri.getLastPathSegment().equals("albums") ? "albums" : kind;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, Long.toString(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
