/*
 * Serves MediaStore queries and deletes for the "media" authority from an in-memory SQLite table.
 * Every query first empties the table and rescans external storage recursively. Each file and
 * directory becomes a row with MediaStore's column names, a MIME type from its extension and a
 * media type from that MIME type. The collection in the URI path then narrows the rows before the
 * caller's selection applies. delete runs on whatever rows the last query left and does not
 * rescan.
 */
package com.jalrodex.android.security.shredderenterprise;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * The device's part: the media index (authority "media") that Robolectric does not serve. Each
 * query indexes the files then on external storage into an in-memory table with MediaStore's
 * columns and runs the app's selection on it, as the system's index would.
 */
public class MediaIndexProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path creates an in-memory database, so the table exists only while this provider
        // does.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                + " media_type INTEGER, mime_type TEXT)");
        return true;
    }

    void index(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            String name = f.getName();
            // The extension is the text after the last dot, lower-cased, so "photo.JPG" gives
            // "jpg" and then an image MIME type. A name without a dot uses the whole name.
            // Directories get no MIME type.
            String mime = f.isDirectory() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            // Unknown or non-media MIME types, and directories, get MEDIA_TYPE_NONE and so appear
            // only in the all-files collection.
            int type = mime == null ? FileColumns.MEDIA_TYPE_NONE : mime.startsWith("image/") ? FileColumns.MEDIA_TYPE_IMAGE
                    : mime.startsWith("audio/") ? FileColumns.MEDIA_TYPE_AUDIO
                    : mime.startsWith("video/") ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_NONE;
            ContentValues row = new ContentValues();
            row.put("_data", f.getPath());
            row.put("_size", f.length());
            row.put("_display_name", name);
            // Files in the same directory share a bucket id, which is the hash of the lower-cased
            // parent path. The dates are in seconds.
            row.put("bucket_id", dir.getPath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", dir.getName());
            row.put("date_added", f.lastModified() / 1000);
            row.put("date_modified", f.lastModified() / 1000);
            row.put("media_type", type);
            row.put("mime_type", mime);
            db.insert("files", null, row);
            // Recursion follows the directory's own row, so parents are inserted before their
            // contents.
            if (f.isDirectory()) index(f);
        }
    }

    /** The rows of the uri's collection: images, audio or video media, or all files. */
    String where(Uri uri, String selection) {
        String path = uri.getPath();
        // URIs with no images, audio or video segment select every row. For example, the files URI
        // with "_data = ?" gives "(1) AND (_data = ?)".
        int type = path.contains("/images/") ? FileColumns.MEDIA_TYPE_IMAGE : path.contains("/audio/")
                ? FileColumns.MEDIA_TYPE_AUDIO : path.contains("/video/") ? FileColumns.MEDIA_TYPE_VIDEO : -1;
        String collection = type < 0 ? "1" : "media_type=" + type;
        return selection == null || selection.isEmpty() ? collection : "(" + collection + ") AND (" + selection + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Rebuilding the table on each query keeps rows in step with the files on storage. A row
        // deleted earlier comes back here if its file still exists.
        db.delete("files", null, null);
        index(Environment.getExternalStorageDirectory());
        // An empty args array is passed as null.
        return db.query("files", projection, where(uri, selection), args == null || args.length == 0 ? null : args,
                null, null, order);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        // Before any query the table is empty, so this returns 0.
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert and update store nothing. insert returns null and update returns 0.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
