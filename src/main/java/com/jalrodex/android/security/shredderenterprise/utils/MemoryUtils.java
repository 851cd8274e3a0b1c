/*
 * Answers storage questions for the app's screens from three places: the file system, StatFs and
 * the MediaStore Files table. Root paths come first: getInternalSDPath gives the primary storage,
 * and getExternalSDPath looks for a removable card through getValidSDCardPath, with fallbacks for
 * older releases. isPathInSource compares a path with those roots to sort MediaStore rows by
 * StorageSource, and the size totals, bucket lists and graph figures are all built on it.
 * getSelectionQuery turns a FileTypes value into the SQL filter that the MediaStore queries share,
 * and the thumbnail helpers build drawables from resources and MediaStore thumbnails through the
 * Context given at construction.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.intuit.sdp.R;
import com.jalrodex.android.security.shredderenterprise.entities.BucketEntity;
import com.jalrodex.android.security.shredderenterprise.entities.FileEntities;
import com.jalrodex.android.security.shredderenterprise.entities.GraphEntity;
import com.jalrodex.android.security.shredderenterprise.entities.ListItem;
import com.jalrodex.android.security.shredderenterprise.entities.SizeSummery;
import com.jalrodex.android.security.shredderenterprise.enums.FileTypes;
import com.jalrodex.android.security.shredderenterprise.enums.StorageSource;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Holds one Context and a few display settings, and every instance method reaches resources, the
 * content resolver or the package name through that Context, so a null one fails at the first such
 * call, not in the constructor.
 */
public class MemoryUtils {

    /**
     * Extensions treated as documents. hasDocumentExtension compares them ignoring case.
     * getSelectionQuery maps each one to a MIME type through MimeTypeMap and drops any it can't
     * map, so only mappable entries reach the document query.
     */
    public final String[] documentExtensions = {"pdf", "doc", "docx", "Rtf", "ppt", "mob", "txt", "csv", "7z", "rar", "jar", "gzip", "zip", "html", "xhtml", "xml", "odt", "odp", "odx",
            "ott", "xlsx", "xls", "xlsm", "602", "ABW", "ACL", "AFP", "AMI", "ANS", "ASC", "AWW", "CCF", "CSV", "CWK", "DBK", "OMM", "PAGES", "PAP", "PDAX", "PDF", "Radix-64", "RTF", "QUOX", "RPT", "SDW",
            "SE", "STW", "Sxw", "TeX", "INFO", "Troff", "TXT", "UOF", "UOML", "VIA", "WPD", "WPS", "WPT", "WRD", "WRF", "WRI", "XHTML", "XML", "XPS", "DOC", "DOCM", "DOCX", "DOT", "DOTX", "EGT", "EPUB",
            "EZW", "FDX", "FTM", "FTX", "GDOC", "HTML", "HWP", "HWPML", "LOG", "LWP", "MBP", "MD", "MCW", "Mobi", "NB", "NBP", "ODM"};

    /**
     * Represents media content URI
     */
    public static final String CONTENT_URI_COMMON = "external";
    /**
     * Fixed card mount point: getStorageDirectories adds its files dir for one specific
     * manufacturer and model pair, and getOldExternalSDPath returns it when nothing else names an
     * external path.
     */
    public static final String SAMSUNG_S7710_SD_PATH = "/storage/extSdCard";

    /**
     * Dimension id
     */
    public int dimentionId_indicator_width = R.dimen._32sdp;
    /**
     * These four dimension resources set the pixel sizes used in createThumbnailMediaFolder: the
     * view pair fixes the size of the output bitmap and the indicator pair sets the size of the
     * folder badge drawn in its corner.
     */
    public int dimentionId_indicator_height = R.dimen._25sdp;
    public int dimentionId_view_width = R.dimen._90sdp;
    public int dimentionId_view_height = R.dimen._90sdp;
    /**
     * When true, getAllFilesAsListItem skips any entry whose name starts with a dot.
     */
    public boolean dontShowHiddenFile = false;
    /**
     * Shared by every instance method for resources, the content resolver and the package name.
     */
    public Context context;

    /**
     * Only stores the Context, so nothing is checked here and a bad Context shows up only when a
     * method first uses it.
     */
    public MemoryUtils(Context context) {
        super();
        this.context = context;
    }

    /**
     * Appends a file to the given array of files
     *
     * @param existing existing files
     * @param toAdd    file to append
     * @return new array containing the existing files and the appended one
     */
    public static File[] addPath(File[] existing, File toAdd) {
        // Builds a copy one slot longer and leaves the input untouched: two existing files give a
        // three-slot array with toAdd at index 2.
        File[] result = new File[existing.length + 1];
        System.arraycopy(existing, 0, result, 0, existing.length);
        result[existing.length] = toAdd;
        return result;
    }

    /**
     * Compares 2 non-empty strings ignoring case
     *
     * @param str1 string 1
     * @param str2 string 2
     * @return if both strings are non-empty and equal
     */
    public static boolean compare(String str1, String str2) {

        // A null or empty string on either side gives false, so two empty strings never count as
        // equal here. Only after these checks does the case-insensitive test run, where "abc" and
        // "ABC" give true.
        if (str1 == null)
            return false;
        if (str2 == null)
            return false;

        if (str1.isEmpty())
            return false;
        if (str2.isEmpty())
            return false;

        return str1.equalsIgnoreCase(str2);

    }

    /**
     * Returns external device memory availability
     *
     * @return true, if external memory is available
     */
    public static boolean externalMemoryAvailable() {
        // Looks only at the primary external storage's state string, and any state other than
        // mounted, including mounted read-only, gives false.
        return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * checks if file exists
     *
     * @param path file absolute path
     * @return true, if exists
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns (and creates) the app specific files directory under the given root
     *
     * @param context
     * @param root   storage root
     */
    public static File getSdCardFilesDir(Context context, String root) {
        // Builds root/Android/data/<package>/files/ and calls mkdirs. Its result is ignored, so
        // the returned File may not exist if the directory could not be created.
        File file = new File(root + File.separator + "Android/data" + File.separator + context.getApplicationContext().getPackageName() + File.separator + "files" + File.separator);
        file.mkdirs();
        return file;

    }

    /**
     * Returns the all the paths available in the device.
     *
     * @param context
     * @return storage root paths
     */
    public static String[] getStorageDirectories(final Context context) {


        // Final set of paths
        final Set<String> availableDirectoriesPaths = new HashSet<>();
        // Each app files dir is cut back to the volume root before /Android/data/, so
        // /storage/emulated/0/Android/data/pkg/files becomes /storage/emulated/0. The HashSet
        // drops duplicate roots and does not keep the volumes in order.
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        // getExternalFilesDirs gives one entry per volume and may give null for a volume that is
        // unavailable, which is why the loop checks each entry for null.
        File[] availableDirectories = ContextCompat.getExternalFilesDirs(context, null);
        // Samsung s7710
        if (compare(manufacturer, "Samsung") && compare(model, "GT-S7710")) {
            File sdCardFilesDir = getSdCardFilesDir(context, SAMSUNG_S7710_SD_PATH);
            availableDirectories = addPath(availableDirectories, sdCardFilesDir);
        }
        for (int i = 0; i < availableDirectories.length; i++) {
            if (availableDirectories[i] != null) {
                String path = availableDirectories[i].getAbsolutePath();
                // Removing directory name
                int vId = path.indexOf("/Android/data/");
                // A path with no /Android/data/ in it gives -1 and is left out of the set.
                if (vId >= 0 && vId <= path.length())
                    availableDirectoriesPaths.add(path.substring(0, vId));
            }
        }
        return availableDirectoriesPaths.toArray(new String[availableDirectoriesPaths.size()]);
    }

    /**
     * Returns available memory
     *
     * @param path
     */
    @SuppressLint("NewApi")
    public long _getAvailMem(String path) {
        // A null or blank path gives 0 without calling StatFs. This lets getAvailableSpaceSummery
        // add the external figure even when no card path was found.
        if (path == null || path.trim().length() <= 0) {
            return 0;
        }

        StatFs stat = new StatFs(path);

        long blocks = 0;
        long blockSize = 0;

        // The long getters are used only above API 17, and older releases use the int ones. The
        // product is taken in long either way, so 1,000,000 free blocks of 4096 bytes give
        // 4,096,000,000 bytes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            // noinspection deprecation
            blocks = stat.getAvailableBlocks();
            // noinspection deprecation
            blockSize = stat.getBlockSize();
        }

        return blocks * blockSize;
    }

    /**
     * Returns total memory
     *
     * @param path absolute path
     */
    @SuppressLint("NewApi")
    public final long getTotalStorageBytes(final String path) {
        // Same shape as _getAvailMem but counts every block of the file system rather than the
        // free ones. The two give the total and free figures that getGraphEntityForSource
        // subtracts. A null or blank path gives 0.
        if (path == null || path.trim().length() <= 0) {
            return 0;
        }

        StatFs stats = new StatFs(path);

        long blocks;
        long blockSize;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blockSize = stats.getBlockSizeLong();
            blocks = stats.getBlockCountLong();
        } else {
            // noinspection deprecation
            blockSize = stats.getBlockSize();
            // noinspection deprecation
            blocks = stats.getBlockCount();
        }

        return blocks * blockSize;
    }

    /**
     * Lists the paths to shred: the .dfs_temp folder under each root, then the direct children of
     * the internal root, then those direct children of the external root that are not on removable
     * storage. The array is sized for every entry, so skipped entries leave null slots at its end.
     * For example, 3 internal entries and 4 removable external ones give 9 slots, with the last 4
     * null.
     */
    public String[] allPhoneShredPaths() {
        String internalRoot = getInternalSDPath();
        String externalRoot = getExternalSDPath();

        // Only this first array's length, two, carries over, reserving the two temp-folder slots
        // that are filled again below.
        String[] dfsPaths = {internalRoot + "/.dfs_temp", externalRoot + "/.dfs_temp",};

        String[] internalEntries = getAllFilesAndFoldersAsPath(internalRoot);
        String[] externalEntries = getAllFilesAndFoldersAsPath(externalRoot);

        int internalCount = (internalEntries != null && internalEntries.length > 0) ? internalEntries.length : 0;
        int externalCount = (externalEntries != null && externalEntries.length > 0) ? externalEntries.length : 0;

        dfsPaths = new String[internalCount + externalCount + dfsPaths.length];

        dfsPaths[0] = internalRoot + "/.dfs_temp";
        dfsPaths[1] = externalRoot + "/.dfs_temp";

        // Filling starts after the two temp-folder slots, and index moves on only when a path is
        // actually stored.
        int index = 2;

        if (internalEntries != null && internalEntries.length > 0) {
            for (String path : internalEntries) {
                if (path != null) {
                    dfsPaths[index] = path;
                    index++;
                }
            }
        }

        if (externalEntries != null && externalEntries.length > 0) {
            for (String path : externalEntries) {
                if (path != null) {
                    File file = new File(path);
                    // From Lollipop on, each external child is checked on its own and kept only
                    // when its volume is not removable. Older releases keep every external child.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        boolean isRemovableDirectory = Environment.isExternalStorageRemovable(file);
                        if (!isRemovableDirectory) {
                            dfsPaths[index] = path;
                            index++;
                        }
                    } else {
                        dfsPaths[index] = path;
                        index++;
                    }

                }
            }
        }

        return dfsPaths;

    }

    /**
     * for media files count and size
     *
     * @param mSource
     * @param mFileType
     * @return size at index 0, count at index 1
     */
    public final long[] getMediaSizeAndCount(StorageSource mSource, FileTypes mFileType, OnMemoryScanProgressListener progressListener) {
        // Both totals stay 0 when the query returns no cursor or throws, because the exception is
        // caught and printed and the zeros are still returned.
        long totalCount = 0, totalSize = 0;
        Uri uri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON);
        // The type filter runs inside the query, but the source filter cannot. Each returned path
        // is read back and checked against the source with isPathInSource.
        String selection = getSelectionQuery(mFileType);
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        try {
            Cursor mediaCursor = queryContentResolver(uri, projection, selection, new String[]{}, null);

            if (mediaCursor != null) {
                // The listener first gets the number of rows the query returned for the type, then
                // one update for each row that lies in the source, so done can stop short of
                // total. For example, 50 images with 30 of them internal give done values 0, then
                // 1 up to 30, each against 50.
                int totalhits = mediaCursor.getCount();

                if (progressListener != null) {
                    progressListener.onMemoryScanProgressUpdate(totalhits, 0, mSource, mFileType);
                }

                totalCount = 0;
                if (mediaCursor != null) {
                    synchronized (mediaCursor) {
                        if (mediaCursor != null)
                            if (mediaCursor.moveToFirst()) {
                                do {
                                    String path = mediaCursor.getString(0);
                                    boolean isInSource = isPathInSource(path, mSource);
                                    if (isInSource) {
                                        // Column 1 is the SIZE that MediaStore reports, in bytes,
                                        // and the file itself is not measured.
                                        long size = mediaCursor.getLong(1);
                                        totalSize = totalSize + size;
                                        totalCount++;
                                        if (progressListener != null) {
                                            progressListener.onMemoryScanProgressUpdate(totalhits, (int) totalCount, mSource, mFileType);
                                        }
                                    }
                                } while (mediaCursor.moveToNext());

                            }
                        if (mediaCursor != null)
                            mediaCursor.close();
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Index 0 holds the byte total and index 1 the count, the order in which
        // getTotalMediaOrFilesSize reads them.
        long[] retVal = {totalSize, totalCount};
        return retVal;
    }

    /**
     * @param bitmap
     * @return drawable of the bitmap, or the unknown file drawable
     */
    public Drawable bitmapToDrawable(Bitmap bitmap) {
        // If building the BitmapDrawable throws, the unknown-file drawable from resources is
        // returned instead. A null bitmap is passed to the constructor as is.
        Drawable drawable = null;
        try {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception ignored) {
        }

        if (drawable == null) {
            drawable = context.getResources().getDrawable(com.zentedex.digitalfilesecurity.app.R.drawable.unknown_file);
        }
        return drawable;
    }

    /**
     * @param mSource
     * @return root path of the source
     */
    public final String getRootPathForSource(StorageSource mSource) {
        // External maps to the detected card path, which may be null, and internal maps to the
        // primary storage dir. Anything else, ALL_STORAGE included, maps to "/", so every absolute
        // path counts as a prefix match.
        String path = "";
        if (mSource == StorageSource.EXTERNAL_STORAGE_ONLY) {
            path = getExternalSDPath();
        } else if (mSource == StorageSource.INTERNAL_STORAGE_ONLY) {
            path = getInternalSDPath();
        } else {
            path = "/";
        }
        return path;
    }

    /**
     * Draws the given bitmap with a folder indicator in the bottom right corner
     *
     * @param ori
     * @return composed bitmap
     */
    public Bitmap createThumbnailMediaFolder(Bitmap ori) {

        // A null input is replaced by the unknown-file image, so there is always a base to draw
        // on.
        Bitmap bNail = null, indicator = null;

        if (ori == null) {
            ori = BitmapFactory.decodeResource(context.getResources(), com.zentedex.digitalfilesecurity.app.R.drawable.unknown_file);
        }

        indicator = BitmapFactory.decodeResource(context.getResources(), com.zentedex.digitalfilesecurity.app.R.drawable.folder);
        // Dimensions resolve to pixels for the current display and are truncated to int.
        int width = (int) context.getResources().getDimension(dimentionId_view_width);
        int height = (int) context.getResources().getDimension(dimentionId_view_height);
        int widthIndicator = (int) context.getResources().getDimension(dimentionId_indicator_width);
        int heightIndicator = (int) context.getResources().getDimension(dimentionId_indicator_height);

        bNail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bNail);
        // The base is stretched to the full view size without keeping its aspect ratio, and the
        // folder badge is scaled to the indicator size.
        ori = Bitmap.createScaledBitmap(ori, width, height, true);
        indicator = Bitmap.createScaledBitmap(indicator, widthIndicator, heightIndicator, true);
        canvas.drawBitmap(ori, 0, 0, null);

        // The badge sits 10 pixels in from the right and bottom edges. With a 90x90 px view and a
        // 32x25 px badge, its top-left corner lands at (48, 55).
        int inRectnagleBitmapHeight = height - indicator.getHeight();
        int inRectnagleBitmapWidth = width - indicator.getWidth() - 10;
        canvas.drawBitmap(indicator, inRectnagleBitmapWidth, inRectnagleBitmapHeight - 10, null);
        return bNail;
    }

    /**
     * Returns the first numbered sd card path containing the given sub path.
     *
     * @param subPath
     * @return path or null if not found
     */
    public final String findNumberedSdCardPath(String subPath) {
        // Probes /storage/sdcard1 through /storage/sdcard9 in order, skips any that equals the
        // primary storage path, and returns the first one that contains subPath. With subPath
        // "/Android", an existing /storage/sdcard1/Android gives /storage/sdcard1. Returns null
        // when none match.
        String numPath = null;
        String emulated_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (int i = 1; i < 10; i++) {
            String sdpath = "/storage/sdcard" + i;
            if (fileExists(sdpath)) {
                if (!sdpath.equalsIgnoreCase(emulated_path)) {
                    boolean isSD = fileExists(sdpath + subPath);
                    if (isSD) {
                        numPath = sdpath;
                        return numPath;
                    }
                }
            }

        }

        return numPath;
    }

    /**
     * @param filePath
     */
    public void deleteFileFromProvider(String filePath) {

        try {
            // The path is passed as a bound argument to the DATA match, so quotes in it need no
            // escaping.
            String[] projection = {MediaStore.MediaColumns._ID};

            // Match on the file path
            String selection = MediaStore.MediaColumns.DATA + " = ?";
            String[] selectionArgs = {filePath};

            Uri queryUri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON);
            ContentResolver contentResolver = context.getContentResolver();
            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

            // Only the first row that matches the path is removed. Its id, taken from the Files
            // table, is used for the file's row, whatever its media type, and for the image and
            // video thumbnails. Any failure is swallowed silently.
            if (c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                Uri deleteUri = ContentUris.withAppendedId(queryUri, id);
                contentResolver.delete(deleteUri, null, null);

                // Delete the respective thumbnails
                String where = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id;
                // Matching on the image or video id removes every thumbnail row stored for that
                // id, of every kind. If there are none, the delete simply affects no rows.
                deleteUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                contentResolver.delete(deleteUri, where, null);

                where = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id;
                deleteUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
                contentResolver.delete(deleteUri, where, null);
            }
            c.close();
        } catch (Exception ex) {
        }

    }

    /**
     * Returns bitmap from the drawable id
     *
     * @param id
     * @return
     */
    public Bitmap drawableToBitmap(int id) {
        // decodeResource gives null when the resource can't be decoded as a bitmap, for example a
        // vector drawable, and the unknown-file image is used in that case.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), com.zentedex.digitalfilesecurity.app.R.drawable.unknown_file);
        }
        return bitmap;
    }

    /**
     * @param fileName
     * @return if the file extension is a known document extension
     */
    public final boolean hasDocumentExtension(String fileName) {
        // The text after the last dot is compared with the list ignoring case, so "Report.PDF"
        // gives "PDF" and matches, while "archive.tar.gz" gives "gz", which is not in the list. A
        // name with no dot is compared whole.
        final String[] arrays = fileName.split("\\.");
        String extension = arrays[arrays.length - 1];
        for (int i = 0; i < documentExtensions.length; i++) {
            if (documentExtensions[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if external sd is available or not
     *
     * @return
     */
    public boolean externalSDAvailable() {
        // Needs a detected card path that exists and can be listed. list() gives null for a
        // non-directory or an unreadable one, and that counts as not available.
        boolean isAvailable = false;
        String externalSDPath = getExternalSDPath();
        if (externalSDPath != null) {
            File extenalSDFile = new File(externalSDPath);
            if (extenalSDFile.exists() && extenalSDFile.list() != null) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * @param path
     * @param mSource
     * @return if the path belongs to the source
     */
    public final boolean isPathInSource(String path, StorageSource mSource) {

        // Matching is by path prefix against the source root. When storage is emulated, internal
        // also accepts any path containing "emulated". With /storage/emulated/0 as the root,
        // /storage/emulated/0/DCIM/a.jpg counts as internal and /storage/sdcard1/a.jpg does not.
        // Without emulated storage, a null root rejects every path.
        String rootPath = getRootPathForSource(mSource);
        boolean isInSource = false;
        // A null path belongs to no source.
        if (path != null) {
            if (hasEmulatedMemmery()) {
                if (mSource == StorageSource.EXTERNAL_STORAGE_ONLY && rootPath != null) {
                    isInSource = path.startsWith(rootPath);
                } else if (mSource == StorageSource.INTERNAL_STORAGE_ONLY) {
                    isInSource = path.startsWith(rootPath) || path.contains("emulated");
                } else {
                    if (rootPath != null) {
                        isInSource = path.startsWith(rootPath);
                    } else {
                        isInSource = true;
                    }
                }
            } else {
                isInSource = rootPath != null && path.startsWith(rootPath);
            }
        }
        return isInSource;
    }

    /**
     * @param mediaType
     * @param bucketID
     * @return
     */
    public List<FileEntities> fetchFilesFromBucketByType(FileTypes mediaType, long bucketID) {
        List<FileEntities> medias = new ArrayList<FileEntities>();
        // The type filter and the bucket filter are joined with AND. For bucket 42 the selection
        // is the type filter followed by AND bucket_id=42.
        String selection = getSelectionQuery(mediaType);

        if (selection != null && !selection.isEmpty()) {
            selection = selection + " AND ";
        }
        selection += "bucket_id=" + bucketID;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED};

        Uri uri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON);
        // Rows come newest-modified first, and the list keeps that order.
        Cursor mediaCursor = context.getContentResolver().query(uri, projection, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (mediaCursor != null) {
            synchronized (mediaCursor) {
                if (mediaCursor != null)
                    if (mediaCursor.moveToFirst()) {

                        do {

                            try {
                                FileEntities mediaObects = new FileEntities();
                                mediaObects.path = mediaCursor.getString(0);
                                mediaObects._id = mediaCursor.getLong(1);
                                mediaObects.display_name = mediaCursor.getString(2);

                                // A blank display name falls back to the file's name on disk, or
                                // to "Unknown" when the file no longer exists.
                                if (mediaObects.display_name == null || mediaObects.display_name.trim().isEmpty()) {
                                    File file = new File(mediaObects.path);
                                    if (file.exists()) {
                                        mediaObects.display_name = file.getName();
                                    } else {

                                        mediaObects.display_name = "Unknown";

                                    }
                                }

                                mediaObects.size = new SizeSummery(mediaCursor.getLong(3));
                                mediaObects.bucket_id = bucketID;
                                // DATE_ADDED holds seconds, so it is multiplied by 1000 to get
                                // Date's milliseconds: 1,000,000 becomes 1,000,000,000 ms.
                                mediaObects.created = new Date(1000 * mediaCursor.getLong(4));
                                mediaObects.type = mediaType;


                                // Rows with id 0 or no path are dropped. A row whose read throws
                                // is skipped by the catch and the loop goes on to the next row.
                                if (mediaObects._id != 0 && mediaObects.path != null) {
                                    medias.add(mediaObects);
                                }
                            } catch (Exception ignored) {
                            }

                        } while (mediaCursor.moveToNext());

                    }
                if (mediaCursor != null)
                    mediaCursor.close();


            }
        }
        return medias;
    }

    /**
     * Fetches all the mdeia objects for the bucket
     *
     * @param mediaType
     * @param bucketID
     * @return
     */
    public List<ListItem> fetchFilesFromBucketByTypeAsListItem(FileTypes mediaType, long bucketID) {
        // Runs the same query and row handling as fetchFilesFromBucketByType, and the entities go
        // into a ListItem list because FileEntities is a ListItem.
        List<ListItem> listItems = new ArrayList<>();
        String selection = getSelectionQuery(mediaType);

        if (selection != null && !selection.isEmpty()) {
            selection = selection + " AND ";
        }
        selection += "bucket_id=" + bucketID;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED};

        Uri uri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON);
        Cursor mediaCursor = context.getContentResolver().query(uri, projection, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (mediaCursor != null) {
            synchronized (mediaCursor) {
                if (mediaCursor != null)
                    if (mediaCursor.moveToFirst()) {

                        do {

                            try {
                                FileEntities mediaObects = new FileEntities();
                                mediaObects.path = mediaCursor.getString(0);
                                mediaObects._id = mediaCursor.getLong(1);
                                mediaObects.display_name = mediaCursor.getString(2);

                                if (mediaObects.display_name == null || mediaObects.display_name.trim().isEmpty()) {
                                    File file = new File(mediaObects.path);
                                    if (file.exists()) {
                                        mediaObects.display_name = file.getName();
                                    } else {

                                        mediaObects.display_name = "Unknown";

                                    }
                                }

                                mediaObects.size = new SizeSummery(mediaCursor.getLong(3));
                                mediaObects.bucket_id = bucketID;
                                mediaObects.created = new Date(1000 * mediaCursor.getLong(4));
                                mediaObects.type = mediaType;


                                // Here a path must also contain a slash, in addition to having a
                                // non-zero id, before the row is kept.
                                if (mediaObects.path != null && mediaObects.path.contains("/") && mediaObects._id != 0) {
                                    listItems.add(mediaObects);
                                }
                            } catch (Exception ignored) {
                            }

                        } while (mediaCursor.moveToNext());

                    }
                if (mediaCursor != null)
                    mediaCursor.close();


            }
        }
        return listItems;
    }

    /**
     * Returns the size as string with proper units.
     *
     * @param size size in bytes
     * @return
     */
    public String formatedSizeAsString(long size) {
        // The KB step divides in long arithmetic and drops the fraction. The MB and GB steps
        // divide in double, and DOWN rounding cuts the result to two decimals. So 1,600,000 bytes
        // become 1562 KB, then 1.525 MB, shown as "1.52MB". 1536 gives "1KB", and exactly 1024
        // stays "1024Bytes" because each step needs more than 1024.
        String sizeString = "";
        double memInADouble = 0, memInKbieDouble = 0, memInMgbDouble = 0, memInGigabyteDouble = 0;
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.DOWN);
        if (size > 1024) {
            //mem in kbytes
            memInADouble = (double) (size / 1024);
            memInKbieDouble = memInADouble;
            sizeString = df.format(memInKbieDouble) + "KB";
        } else {// mem in bytes
            memInADouble = (double) size;
            memInKbieDouble = (double) size;

            sizeString = df.format(memInADouble) + "Bytes";
        }

        //mem in mg
        if (memInKbieDouble > 1024) {
            memInADouble = memInKbieDouble / 1024;
            memInMgbDouble = memInADouble;
            sizeString = df.format(memInADouble) + "MB";
        }

        if (memInMgbDouble > 1024) {

            memInGigabyteDouble = memInMgbDouble / 1024;
            memInADouble = memInGigabyteDouble;
            sizeString = df.format(memInADouble) + "GB";
        }

        return sizeString;
    }

    /**
     * Returns all the files path from the selected directory
     *
     * @param path
     * @return
     */
    public String[] getAllFilesAndFoldersAsPath(String path) {
        // Lists only the direct children, without recursion. A null path, a non-directory or an
        // unlistable folder gives an empty array rather than null.
        File folder = null;
        String[] paths = new String[0];
        if (path != null) {
            folder = new File(path);
            boolean success = folder.isDirectory();
            if (success) {
                File[] listOfFiles = folder.listFiles();
                if (listOfFiles != null) {

                    paths = new String[listOfFiles.length];

                    for (int i = 0; i < listOfFiles.length; i++) {
                        paths[i] = listOfFiles[i].getPath();
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Returns all the files and folder from the path
     *
     * @param rootDirectory
     * @return
     */
    public List<ListItem> getAllFilesAsListItem(File rootDirectory) {
        // Builds one entity per direct child through getFileEntityFromPath, which runs one
        // MediaStore query for each entry.
        List<ListItem> fileModels = new ArrayList<>();

        File[] listOfFiles = rootDirectory.listFiles();
        if (listOfFiles != null) {

            int length = listOfFiles.length;


            if (listOfFiles != null && length > 0) {
                for (int i = 0; i < length; i++) {
                    File fileInDirectory = listOfFiles[i];

                    boolean isEligible = true;

                    if (dontShowHiddenFile) {
                        if (fileInDirectory.getName().startsWith(".")) {
                            isEligible = false;
                        }
                    }

                    if (isEligible) {
                        String filePath = fileInDirectory.getPath();

                        FileEntities entity = getFileEntityFromPath(filePath);

                        // The id is set only from a MediaStore row in getFileEntityFromPath, so
                        // entries without such a row are left out.
                        if (entity != null && entity._id > 0) {
                            fileModels.add(entity);
                        }
                    }

                }
            }
        }


        return fileModels;
    }

    /**
     * Returns the available space summery for the source
     *
     * @param mSource
     * @return
     */
    public SizeSummery getAvailableSpaceSummery(StorageSource mSource) {
        // ALL adds internal and external free bytes, and the external part is 0 when no card path
        // was found. EXTERNAL leaves realSize unset when the card is not available.
        SizeSummery size = new SizeSummery();
        if (mSource == StorageSource.ALL_STORAGE) {

            long availableInBoth = 0;

            availableInBoth = this._getAvailMem(getInternalSDPath());
            long availble = this._getAvailMem(getExternalSDPath());

            availableInBoth += availble;
            size.realSize = availableInBoth;
        } else if (mSource == StorageSource.EXTERNAL_STORAGE_ONLY) {
            if (externalSDAvailable()) {
                long availble = this._getAvailMem(getExternalSDPath());
                size.realSize = availble;
            }
        } else if (mSource == StorageSource.INTERNAL_STORAGE_ONLY) {
            size.realSize = this._getAvailMem(getInternalSDPath());

        }

        return size;
    }

    /**
     * Returns bucket id by media store content uri
     *
     * @param mediaPath
     * @return
     */
    public long getBucketIdByPath(String mediaPath) {
        // The path is quoted with sqlEscapeString into an exact DATA match, and 0 comes back when
        // no row matches.
        long bucketID = 0l;
        String where = MediaStore.MediaColumns.DATA + "=" + DatabaseUtils.sqlEscapeString(mediaPath);
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri(CONTENT_URI_COMMON), projection, where, null, null);
        if (cursor != null) {
            synchronized (cursor) {
                if (cursor != null)
                    if (cursor.moveToFirst()) {

                        // Only the first matching row is read.
                        bucketID = cursor.getLong(0);


                    }
                if (cursor != null)
                    cursor.close();
            }
        }


        return bucketID;
    }

    /**
     * Fetches buckets from tha specific source
     *
     * @param mSource
     */
    @SuppressLint("NewApi")
    public List<BucketEntity> getBucketsForTypeFromSpecificSource(StorageSource mSource, FileTypes mediaType) {
        String selection;
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA
        };
        List<BucketEntity> mBucketEntities = new ArrayList<BucketEntity>();
        // Works in two passes. A grouped query gives one row per bucket, which is kept only when
        // its path lies in the source and the bucket has a non-empty name. Then one counting query
        // runs for each kept bucket.
        selection = getSelectionQuery(mediaType);

        // closes the selection's parenthesis to append a GROUP BY on the first two projected columns
        String groupedSelection = selection + ") AND (1) GROUP BY 1,(2";

        Uri contentUri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON);
        // Each grouped row carries one file's DATA for its bucket, so that single file's location
        // decides whether the whole bucket is in the source.
        Cursor cursor = context.getContentResolver().query(contentUri, projection, groupedSelection, null, null);

        if (cursor != null) {
            synchronized (cursor) {
                if (cursor != null)
                    if (cursor.moveToFirst()) {
                        int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                        int dataColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                        int bucketUniqIdColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
                        do {
                            String bucketDisplayName = "";
                            int bucketId = 0;

                            boolean canAdd = true;

                            String path = cursor.getString(dataColumnIndex);
                            canAdd = isPathInSource(path, mSource);
                            if (canAdd) {
                                // The bucket id is read as an int here.
                                bucketId = cursor.getInt(bucketUniqIdColumnIndex);
                                bucketDisplayName = cursor.getString(bucketNameColumnIndex);
                                if (bucketDisplayName != null && bucketDisplayName.length() > 0) {
                                    BucketEntity bucketEntity = new BucketEntity();
                                    bucketEntity._id = bucketId;
                                    bucketEntity.display_name = bucketDisplayName;
                                    bucketEntity.type = mediaType;

                                    mBucketEntities.add(bucketEntity);


                                }
                            }

                        } while (cursor.moveToNext());
                    }
                if (cursor != null)
                    cursor.close();
            }
        }

        projection = new String[]{
                MediaStore.MediaColumns._ID
        };

        // The count query repeats the type filter and adds the bucket, so bucket 42 gives the
        // filter plus AND bucket_id=42. It counts every row of that bucket and type, whichever
        // source the rows lie in.
        String countSelection = selection + " AND " + MediaStore.MediaColumns.BUCKET_ID + "=";

        for (BucketEntity bucketEntity : mBucketEntities) {
            Cursor cursorCount = context.getContentResolver().query(contentUri, projection, countSelection

                    + bucketEntity._id

                    , null, null, null);
            if (cursorCount != null) {
                synchronized (cursorCount) {
                    if (cursorCount != null) {
                        bucketEntity.count = cursorCount.getCount();
                        cursorCount.close();
                    }
                }
            }

        }

        return mBucketEntities;
    }

    /**
     * Fetches buckets (parent folders) for the type and return as listitem
     *
     * @param mediaType
     */
    public List<ListItem> getBucketsForTypeFromSpecificSourceASListItem(FileTypes mediaType) {
        // Maps each parent folder to its file paths, and LinkedHashMap keeps the folders in the
        // order the cursor first meets them.
        LinkedHashMap<File, ArrayList<String>> pathsByFolder = new LinkedHashMap<>();
        String[] projection = new String[]{
                MediaStore.MediaColumns.DATA
        };
        List<ListItem> listItems = new ArrayList<>();
        Cursor cursor = null;

        // For the combined types and FILE_TYPE_OTHER the cursor stays null, so the result is an
        // empty list. Audio, video and images read their own MediaStore tables with no filter.
        if (mediaType == FileTypes.FILE_TYPE_ALL
                || mediaType == FileTypes.FILE_TYPE_ALL_MEDIA
                || mediaType == FileTypes.FILE_TYPE_AUDIO_VIDEOS
                || mediaType == FileTypes.FILE_TYPE_IMAGE_VIDEOS) {
            // combined types are not listed here
        } else if (mediaType == FileTypes.FILE_TYPE_AUDIO) {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        } else if (mediaType == FileTypes.FILE_TYPE_VIDEOS) {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        } else if (mediaType == FileTypes.FILE_TYPE_IMAGES) {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        } else if (mediaType == FileTypes.FILE_TYPE_OTHER) {
            // no listing for other files
        } else if (mediaType == FileTypes.FILE_TYPE_DOCUMENTS) {
            Uri contentUri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON);
            // The document filter keeps the folders, and their counts, to documents.
            cursor = context.getContentResolver().query(contentUri, projection, getSelectionQuery(mediaType), null, null);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {


                do {
                    String path = cursor.getString(0);
                    File file = new File(path);
                    // The parent File is the grouping key, so /a/b/x.jpg and /a/b/y.jpg both go
                    // under /a/b.
                    ArrayList<String> paths = pathsByFolder.get(file.getParentFile());
                    if (paths == null) {
                        paths = new ArrayList<>();
                    }
                    paths.add(path);
                    pathsByFolder.put(file.getParentFile(), paths);// group paths by parent folder

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        for (File folder : pathsByFolder.keySet()) {
            ArrayList<String> paths = pathsByFolder.get(folder);
            BucketEntity model = new BucketEntity();
            // The bucket id comes from another query on the folder's first path, so each folder
            // costs one extra lookup. The count is the number of paths collected here, not a
            // MediaStore count.
            model._id = getBucketIdByPath(paths.get(0));// get bucket id
            model.display_name = folder.getName();//get folder name
            model.type = mediaType;
            model.count = paths.size();
            listItems.add(model);
        }

        return listItems;
    }

    /**
     * Returns the external sdcard path for this device or null if not found
     *
     * @return
     */
    public String getExternalSDPath() {
        // Can be null on KitKat and later when getRemovableStoragePath finds no removable volume.
        String ext_path = getValidSDCardPath(context, "/Android");
        return ext_path;
    }

    /**
     * Builds a file entity for the path, using media store info when available
     *
     * @param path
     * @return
     */
    public FileEntities getFileEntityFromPath(final String path) {
        // For a missing file the entity comes back with none of its fields set here, and
        // getAllFilesAsListItem then drops it by its id.
        final FileEntities entity = new FileEntities();
        final File file = new File(path);
        if (file.exists()) {
            entity.path = file.getPath();
            entity.created = new Date(file.lastModified());
            entity.display_name = file.getName();
            entity.isDirectory = file.isDirectory();
            entity.size = new SizeSummery(file.length());
            // The path is escaped into an exact DATA match, the same way as in getBucketIdByPath.
            String selection = MediaStore.MediaColumns.DATA + "=" + DatabaseUtils.sqlEscapeString(path);

            String[] projection = new String[]{
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.BUCKET_ID,
                    MediaStore.Files.FileColumns.MEDIA_TYPE};
            Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri(CONTENT_URI_COMMON), projection, selection, null, null);
            // Without a MediaStore row, media_type stays MEDIA_TYPE_NONE and the id and bucket id
            // are not set.
            int media_type = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
            if (cursor != null) {
                synchronized (cursor) {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            entity._id = cursor.getLong(0);
                            entity.bucket_id = cursor.getLong(1);
                            media_type = cursor.getInt(2);
                        }

                        cursor.close();
                    }
                }

            }

            // A MediaStore media type takes priority. Otherwise a directory is a folder, the
            // extension list decides documents, and everything else is unknown. A .pdf that the
            // store lists with no media type becomes FILE_TYPE_DOCUMENTS.
            if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                entity.type = FileTypes.FILE_TYPE_AUDIO;
            } else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                entity.type = FileTypes.FILE_TYPE_IMAGES;
            } else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                entity.type = FileTypes.FILE_TYPE_VIDEOS;
            } else if (entity.isDirectory) {
                entity.type = FileTypes.FILE_TYPE_FOLDER;
            } else if (hasDocumentExtension(path)) {
                entity.type = FileTypes.FILE_TYPE_DOCUMENTS;
            } else {
                entity.type = FileTypes.FILE_TYPE_UNKNOWN;
            }


        }

        return entity;
    }

    /**
     * Returns the sorce of the space details
     *
     * @param mSource
     * @return
     */
    public GraphEntity getGraphEntityForSource(StorageSource mSource) {

        GraphEntity mGraphEntity = new GraphEntity();

        if (mSource == StorageSource.ALL_STORAGE) {
            mGraphEntity.SourceDisplyName = ("Total Storage");
        } else if (mSource == StorageSource.EXTERNAL_STORAGE_ONLY) {
            if (externalSDAvailable()) {
                mGraphEntity.SourceDisplyName = ("External Storage");
            } else {
                mGraphEntity.SourceDisplyName = ("External Storage Not Avilable");
            }

        } else if (mSource == StorageSource.INTERNAL_STORAGE_ONLY) {
            mGraphEntity.SourceDisplyName = ("Internal Storage");
        }

        // Media and document totals come from MediaStore, while free and total space come from
        // StatFs. Used is total minus free, and other is used minus both MediaStore totals. For
        // example, 64 GB total and 20 GB free give 44 GB used, and with 10 GB of media and 1 GB of
        // documents other is 33 GB.
        mGraphEntity.mediaFilesSizeInfo = getTotalMediaOrFilesSize(mSource, FileTypes.FILE_TYPE_ALL_MEDIA);
        mGraphEntity.documentsFilesSizeInfo = getTotalMediaOrFilesSize(mSource, FileTypes.FILE_TYPE_DOCUMENTS);
        mGraphEntity.freeSpaceSizeInfo = getAvailableSpaceSummery(mSource);
        mGraphEntity.totalSpaceSizeInfo = getTotalSpaceSummery(mSource);
        mGraphEntity.usedSpaceSizeInfo = new SizeSummery();
        mGraphEntity.usedSpaceSizeInfo.realSize = mGraphEntity.totalSpaceSizeInfo.realSize - mGraphEntity.freeSpaceSizeInfo.realSize;

        mGraphEntity.otherFilesSizeInfo = new SizeSummery();
        mGraphEntity.otherFilesSizeInfo.realSize = mGraphEntity.usedSpaceSizeInfo.realSize - (mGraphEntity.documentsFilesSizeInfo.realSize + mGraphEntity.mediaFilesSizeInfo.realSize);

        mGraphEntity.source = mSource;
        return mGraphEntity;
    }

    /**
     * Returns the internal sdcard path for this device
     *
     * @return
     */
    public String getInternalSDPath() {
        // hasEmulatedMemmery and isPathInSource both rely on the text of this path.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Returns the path of the external SDCard for the device
     *
     * @return path, falling back to the SECONDARY_STORAGE variable or a default path
     */
    public String getOldExternalSDPath() {

        // Tries three sources in order: an EXTERNAL volume from StorageHelper, then the
        // SECONDARY_STORAGE environment variable, then the fixed card path when that variable is
        // null or empty.
        StorageHelper storageHelper = new StorageHelper();
        StorageHelper.StorageVolume storageVolume = storageHelper.getStorage(StorageHelper.StorageVolume.Type.EXTERNAL);

        if (storageVolume != null) {
            return storageVolume.file.getPath();
        }

        String path = System.getenv("SECONDARY_STORAGE");
        if (path == null || path.isEmpty()) { //secondary storage is null
            path = SAMSUNG_S7710_SD_PATH;
        }

        return path;
    }

    /**
     * Returns the query selection, according to the requested file format.
     *
     * @param mType
     * @return
     */
    public String getSelectionQuery(FileTypes mType) {
        // Returns a WHERE fragment on media_type, or a list of MIME types for documents. Any other
        // FileTypes value, FILE_TYPE_FOLDER among them, gives null. OR groups are wrapped in
        // parentheses so that an AND appended by a caller applies to the whole group.
        String selection = null;
        if (mType == FileTypes.FILE_TYPE_ALL) {
            // The two tests together match every row whose media_type is not null, so ALL adds no
            // other limit.
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "!=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + ")";

        } else if (mType == FileTypes.FILE_TYPE_ALL_MEDIA) {
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ")";
        } else if (mType == FileTypes.FILE_TYPE_AUDIO_VIDEOS) {
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        } else if (mType == FileTypes.FILE_TYPE_IMAGE_VIDEOS) {
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        } else if (mType == FileTypes.FILE_TYPE_AUDIO) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (mType == FileTypes.FILE_TYPE_VIDEOS) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (mType == FileTypes.FILE_TYPE_IMAGES) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mType == FileTypes.FILE_TYPE_OTHER) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        } else if (mType == FileTypes.FILE_TYPE_DOCUMENTS) {
            // Each extension is turned into a MIME type and compared with the MIME_TYPE column, so
            // pdf gives MIME_TYPE='application/pdf'. An extension with no known MIME type adds
            // nothing.
            StringBuilder documnetQuery = new StringBuilder();
            String extention = "";
            int length = documentExtensions.length;
            for (int i = 0; i < length; i++) {
                extention = documentExtensions[i];
                extention = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
                if (extention != null && extention.length() > 0) {
                    if (i > 0) {
                        documnetQuery.append(" OR ");
                    }
                    documnetQuery.append(MediaStore.Files.FileColumns.MIME_TYPE);
                    documnetQuery.append("='");
                    documnetQuery.append(extention);
                    documnetQuery.append("'");
                }
            }
            // If no extension maps to a MIME type, selection stays null.
            if (!documnetQuery.toString().isEmpty()) {
                selection = "(" + documnetQuery.toString() + ")";
            }
        }
        return selection;
    }

    /**
     * Returns thumbnail image para for the bucket
     *
     * @param bucketID
     * @param mType
     * @return
     */
    public Drawable getThumbForBucket(long bucketID, FileTypes mType) {
        // Audio and documents get a fixed icon under the folder badge. Images and videos look up
        // one item of the bucket and use its micro thumbnail. Any branch that leaves the result
        // null ends with the unknown-file icon under the badge.
        Drawable bNail = null;
        if (mType == FileTypes.FILE_TYPE_ALL) {

            bNail = context.getResources()
                    .getDrawable(com.zentedex.digitalfilesecurity.app.R.drawable.folder);
        } else if (mType == FileTypes.FILE_TYPE_AUDIO) {
            bNail = bitmapToDrawable(createThumbnailMediaFolder(drawableToBitmap(com.zentedex.digitalfilesecurity.app.R.drawable.home_audio_blue)));
        } else if (mType == FileTypes.FILE_TYPE_DOCUMENTS) {
            bNail = bitmapToDrawable(createThumbnailMediaFolder(drawableToBitmap(com.zentedex.digitalfilesecurity.app.R.drawable.home_doc_blue)));
        } else if (mType == FileTypes.FILE_TYPE_IMAGES) {
            Bitmap thumb = null;
            String selection = null;

            // The limit=1 query parameter asks the provider for a single row. The id stays 0 when
            // the bucket has no item of the type.
            Uri uri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON).buildUpon().encodedQuery("limit=" + 1).build();
            selection = getSelectionQuery(mType) + " AND " + MediaStore.MediaColumns.BUCKET_ID + "=" + bucketID;
            String[] projection = new String[]{
                    MediaStore.MediaColumns._ID

            };
            long thumbId = 0;

            Cursor cursorImages = context.getContentResolver().query(uri, projection, selection, null, null);


            if (cursorImages != null) {
                synchronized (cursorImages) {
                    if (cursorImages != null)
                        if (cursorImages.moveToFirst()) {
                            thumbId = cursorImages.getLong(0);

                        }
                    if (cursorImages != null)
                        cursorImages.close();
                }
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // A null thumbnail still goes to createThumbnailMediaFolder, which uses the
                // unknown-file image instead. If the lookup throws, the result stays null and the
                // fallback below applies.
                thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        thumbId, MediaStore.Images.Thumbnails.MICRO_KIND, options);
                bNail = bitmapToDrawable(createThumbnailMediaFolder(thumb));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (mType == FileTypes.FILE_TYPE_VIDEOS) {
            Bitmap thumb = null;
            String selection = null;

            Uri uri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON).buildUpon().encodedQuery("limit=" + 1).build();
            selection = getSelectionQuery(mType) + " AND " + MediaStore.MediaColumns.BUCKET_ID + "=" + bucketID;
            String[] projection = new String[]{
                    MediaStore.MediaColumns._ID

            };
            long thumbId = 0;

            Cursor cursorImages = context.getContentResolver().query(uri, projection, selection, null, null);


            if (cursorImages != null) {
                synchronized (cursorImages) {
                    if (cursorImages != null)
                        if (cursorImages.moveToFirst()) {
                            thumbId = cursorImages.getLong(0);

                        }
                    if (cursorImages != null)
                        cursorImages.close();
                }
            }

            // Exceptions from the video thumbnail lookup are not caught in this method and reach
            // the caller.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            thumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    thumbId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
            bNail = bitmapToDrawable(createThumbnailMediaFolder(thumb));
        }


        if (bNail == null) {
            bNail = bitmapToDrawable(createThumbnailMediaFolder(drawableToBitmap(com.zentedex.digitalfilesecurity.app.R.drawable.unknown_file)));
        }
        return bNail;

    }

    /**
     * @param _id
     * @param mType
     * @return thumbnail for the media id or a type specific drawable
     */
    public synchronized Drawable getThumbnail(long _id, FileTypes mType) {
        // Synchronized on the instance, so concurrent calls on one MemoryUtils run one at a time.
        // Images and videos fetch a micro thumbnail by MediaStore id, and if that lookup throws,
        // null is returned. Other types map to fixed icons, with folder and ALL sharing the folder
        // icon.
        Drawable bNail = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        if (mType == FileTypes.FILE_TYPE_IMAGES) {
            try {
                bNail = bitmapToDrawable(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        _id, MediaStore.Images.Thumbnails.MICRO_KIND, options));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (mType == FileTypes.FILE_TYPE_VIDEOS) {
            try {
                bNail = bitmapToDrawable(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                        _id, MediaStore.Video.Thumbnails.MICRO_KIND, options));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (mType == FileTypes.FILE_TYPE_AUDIO) {
            bNail = context.getResources().getDrawable(com.zentedex.digitalfilesecurity.app.R.drawable.home_audio_blue);

        } else if (mType == FileTypes.FILE_TYPE_DOCUMENTS) {
            bNail = context.getResources().getDrawable(com.zentedex.digitalfilesecurity.app.R.drawable.home_doc_blue);

        } else if (mType == FileTypes.FILE_TYPE_FOLDER) {
            bNail = context.getResources().getDrawable(com.zentedex.digitalfilesecurity.app.R.drawable.folder);

        } else if (mType == FileTypes.FILE_TYPE_ALL) {
            bNail = context.getResources().getDrawable(com.zentedex.digitalfilesecurity.app.R.drawable.folder);

        } else {
            bNail = context.getResources().getDrawable(com.zentedex.digitalfilesecurity.app.R.drawable.unknown_file);
        }

        return bNail;

    }

    /**
     * Returns the total size and count of the files of the type in the source
     *
     * @param mSource
     * @return
     */
    public SizeSummery getTotalMediaOrFilesSize(StorageSource mSource, FileTypes mFileType) {
        // Same totals without progress updates.
        return getTotalMediaOrFilesSize(mSource, mFileType, null);
    }

    /**
     * @param mSource
     * @param mFileType
     * @param progressListener
     */
    public SizeSummery getTotalMediaOrFilesSize(StorageSource mSource, FileTypes mFileType, OnMemoryScanProgressListener progressListener) {

        // ALL is internal plus, when the card is available, external. These are two separate
        // MediaStore passes, so the listener sees two runs, each with its own total.
        SizeSummery size = new SizeSummery();

        long totalCount = 0, totalSize = 0;
        long[] sizeAndCount;
        if (mSource == StorageSource.ALL_STORAGE) {// sum of the internal and external sources

            sizeAndCount = getMediaSizeAndCount(StorageSource.INTERNAL_STORAGE_ONLY, mFileType, progressListener);
            totalSize = sizeAndCount[0];
            totalCount = sizeAndCount[1];

            if (externalSDAvailable()) {
                sizeAndCount = getMediaSizeAndCount(StorageSource.EXTERNAL_STORAGE_ONLY, mFileType, progressListener);

                totalSize += sizeAndCount[0];
                totalCount += sizeAndCount[1];
            }

            size.realSize=( totalSize);
            size.count = totalCount;

        } else {
            sizeAndCount = getMediaSizeAndCount(mSource, mFileType, progressListener);
            totalSize = sizeAndCount[0];
            totalCount = sizeAndCount[1];

            size.realSize=( totalSize);
            size.count = totalCount;
        }

        return size;
    }

    /**
     * @param mSource
     * @return total space of the source
     */
    public SizeSummery getTotalSpaceSummery(StorageSource mSource) {
        // Mirrors getAvailableSpaceSummery with total bytes instead of free ones. For ALL, a null
        // card path adds 0 through getTotalStorageBytes.
        SizeSummery size = new SizeSummery();
        if (mSource == StorageSource.ALL_STORAGE) {

            long availableInBoth = 0;

            availableInBoth = this.getTotalStorageBytes(getInternalSDPath());

            long availble = this.getTotalStorageBytes(getExternalSDPath());

            availableInBoth += availble;
            size.realSize=( availableInBoth);
        } else if (mSource == StorageSource.EXTERNAL_STORAGE_ONLY) {
            if (externalSDAvailable()) {
                long availble = this.getTotalStorageBytes(getExternalSDPath());
                size.realSize=( availble);
            }
        } else if (mSource == StorageSource.INTERNAL_STORAGE_ONLY) {
            size.realSize=( this.getTotalStorageBytes(getInternalSDPath()));
        }
        return size;
    }

    /**
     * Returns the external sdcard for android 19 and above
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getValidPathKitkat(Context context, String subPath) {
        // Takes each volume's app files dir, keeps the root before the last /Android, and ignores
        // the primary root and any emulated one. /storage/sdcard1/Android/data/pkg/files gives
        // /storage/sdcard1, which is kept when /storage/sdcard1 plus subPath exists.
        String toReturnpath = null;
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        String emulated_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (File file : files) {
            if (file != null) {
                String sdPath = file.getAbsolutePath();
                // Keeps the part before "/Android" as the volume root. The last non-emulated root
                // that contains subPath wins.
                String pathFront = sdPath.substring(0, sdPath.lastIndexOf("/Android"));
                if (!pathFront.equals(emulated_path) && !pathFront.contains("emulated")) {
                    String path = pathFront + subPath;
                    boolean isSD = fileExists(path) ? true : false;
                    if (isSD)
                        toReturnpath = pathFront;
                }

            }
        }
        // With no match, getValidPathLower runs, and an emulated result is still turned into null.
        if (toReturnpath == null) {
            toReturnpath = getValidPathLower(subPath);
        }
        if (toReturnpath != null && toReturnpath.contains("emulated")) {
            toReturnpath = null;
        }
        return toReturnpath;
    }

    /**
     * @param subPath
     * @return
     */
    public String getValidPathLower(String subPath) {
        // Tries numbered card mounts, then the primary storage, then getOldExternalSDPath, each
        // needing path plus subPath to exist. If none qualifies, the old path is returned without
        // that check.
        String toReturnpath = null;
        String path = findNumberedSdCardPath(subPath);
        if (path != null) {
            toReturnpath = path;
            return toReturnpath;
        }

        path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (fileExists(path + subPath)) {
            toReturnpath = path;
            return toReturnpath;
        }

        path = getOldExternalSDPath();

        if (fileExists(path + subPath)) {
            toReturnpath = path;
            return toReturnpath;
        }

        toReturnpath = path;
        return toReturnpath;
    }

    /**
     * Returns the external sdcard
     *
     * @param context
     * @param subPath
     * @return
     */
    public String getValidSDCardPath(Context context, String subPath) {
        String path;
        // From KitKat on, subPath is ignored and only removability decides.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            path = getRemovableStoragePath(context);
        } else {
            path = getValidPathLower(subPath);
        }

        return path;

    }

    /**
     * return query result from content resolver
     *
     * @param uri
     * @param projection
     * @param selecton
     * @param selectonArg
     * @param sorOrder
     * @return
     */
    public final Cursor queryContentResolver(Uri uri, String[] projection, String selecton, String[] selectonArg, String sorOrder) {
        // Passes straight through to the context's resolver and may return null, which callers
        // check.
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, selecton, selectonArg, sorOrder);
    }

    /**
     * This funciton is used to implement some specil action for the devices with
     * emulated storage
     */
    public boolean hasEmulatedMemmery() {
        // True when either root path contains "emulated". The external path is looked up only when
        // the internal one does not contain it.
        boolean hasEmulated = false;
        String internal_sd = getInternalSDPath();
        if (internal_sd != null && internal_sd.contains("emulated")) {
            hasEmulated = true;
        } else {
            String ext_sd = getExternalSDPath();
            if (ext_sd != null && ext_sd.contains("emulated")) {
                hasEmulated = true;
            }
        }
        return hasEmulated;
    }

    /**
     * Returns the first removable storage path, or null if none is found
     *
     * @param context
     */
    public final String getRemovableStoragePath(final Context context) {

        // Final set of paths
        final String[] storageDirectories = getStorageDirectories(context);

        // From Lollipop on, each root from getStorageDirectories is tested, and the first
        // removable one is returned; with several cards, HashSet order decides which.
        // externalMemoryAvailable checks the primary storage's state, not the candidate's. A root
        // whose check throws is printed and skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < storageDirectories.length; i++) {
                File tempFile = new File(storageDirectories[i]);
                try {
                    if (Environment.isExternalStorageRemovable(tempFile)
                            && externalMemoryAvailable()) {

                        return tempFile.getAbsolutePath();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else {

            // Before Lollipop only the primary storage can be tested, so it is returned when it is
            // itself removable and mounted.
            if (Environment.isExternalStorageRemovable()
                    && externalMemoryAvailable()) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }

        return null;

    }

    /**
     * @return if a file can be created and deleted on the external sd card
     */
    public boolean isExternalWritable() {
        // Probes by creating try_123 in the card root and deleting it, and gives true only when
        // the delete succeeds. An IOException during creation leaves the result false.
        boolean isWritable = false;
        File testFile = new File(getExternalSDPath(), "try_" + 123);
        try {
            testFile.createNewFile();
            if (testFile.delete()) {
                isWritable = true;
            } else {
                isWritable = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isWritable;
    }

    /**
     * This functio can be invoked to forcibly rescan media in a given path;
     *
     * @param path
     */
    public void scanMedia(String path) {

        // A null or blank path does nothing. The file is reported twice, once by the scan
        // broadcast and once through MediaScannerConnection, and any exception is dropped.
        if (path != null && !path.trim().equalsIgnoreCase("")) {

            try {
                File file = new File(path);

                Uri uri = Uri.fromFile(file);
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(scanFileIntent);
                MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);

            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Fetches buckets from tha specific source and return as listitem
     *
     * @param mSource
     */
    @SuppressLint("NewApi")
    public List<ListItem> getBucketsForTypeFromSpecificSourceASListItem(StorageSource mSource, FileTypes mediaType) {
        // Runs the same two-pass bucket scan as getBucketsForTypeFromSpecificSource but returns
        // the buckets as ListItem. The id is read as an int and widened to long.
        String selection;
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA
        };
        List<ListItem> listItems = new ArrayList<>();
        selection = getSelectionQuery(mediaType);

        // closes the selection's parenthesis to append a GROUP BY on the first two projected columns
        String groupedSelection = selection + ") AND (1) GROUP BY 1,(2";

        Uri contentUri = MediaStore.Files.getContentUri(CONTENT_URI_COMMON);
        Cursor cursor = context.getContentResolver().query(contentUri, projection, groupedSelection, null, null);

        if (cursor != null) {
            synchronized (cursor) {
                if (cursor != null)
                    if (cursor.moveToFirst()) {
                        int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                        int dataColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                        int bucketUniqIdColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
                        do {
                            String path = cursor.getString(dataColumnIndex);
                            if (isPathInSource(path, mSource)) {
                                long bucketId = cursor.getInt(bucketUniqIdColumnIndex);
                                String bucketDisplayName = cursor.getString(bucketNameColumnIndex);
                                if (bucketDisplayName != null && bucketDisplayName.length() > 0) {
                                    BucketEntity bucketEntity = new BucketEntity();
                                    bucketEntity._id = bucketId;
                                    bucketEntity.display_name = bucketDisplayName;
                                    bucketEntity.type = mediaType;
                                    listItems.add(bucketEntity);
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                if (cursor != null)
                    cursor.close();
            }
        }

        projection = new String[]{
                MediaStore.MediaColumns._ID
        };

        // As in the other bucket scan, the count covers every row of the bucket and type,
        // whichever source it lies in.
        String countSelection = selection + " AND " + MediaStore.MediaColumns.BUCKET_ID + "=";

        for (ListItem listItem : listItems) {
            Cursor cursorCount = context.getContentResolver().query(contentUri, projection, countSelection
                    + ((BucketEntity) listItem)._id, null, null, null);
            if (cursorCount != null) {
                synchronized (cursorCount) {
                    if (cursorCount != null) {
                        ((BucketEntity) listItem).count = cursorCount.getCount();
                        cursorCount.close();
                    }
                }
            }

        }

        return listItems;
    }

    /**
     * Receives progress from getMediaSizeAndCount. total is the number of rows the type query
     * returned, and done is the running count of those found in mSource, starting with a call
     * where done is 0.
     */
    public interface OnMemoryScanProgressListener {
        void onMemoryScanProgressUpdate(final int total, int done, StorageSource mSource, FileTypes mFileType);
    }
}
