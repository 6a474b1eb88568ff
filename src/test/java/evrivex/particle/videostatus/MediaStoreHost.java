package evrivex.particle.videostatus;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Host part: the device's MediaStore (authority "media"), which Robolectric doesn't provide. An
 * in-memory SQLite index with an audio, a video and an images table, picked by the Uri's second
 * path segment (content://media/external/audio/media, .../video/media, .../images/media);
 * selection, arguments and order are applied as given.
 */
public class MediaStoreHost extends ContentProvider {
    static SQLiteDatabase db;

    /** Registers a new, empty index (the previous test's is closed). */
    public static void register() {
        if (db != null) {
            db.close();
        }
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                + " _display_name TEXT, duration INTEGER, album_id INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, artist TEXT, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER,"
                + " _size INTEGER, datetaken INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return table(uri) + "/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }
}
