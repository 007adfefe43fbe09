// Stand-in written for this project, replacing the device's media store (content provider of
// authority "media"), which Robolectric lacks: images are the files of a folder's subfolders.
package com.example.imageblurbg.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each subfolder of the root is an album (bucket); its picture files are the images. Answers
 * queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI (and on one image's Uri) with the
 * columns _id, _display_name, _data, date_added, bucket_id, bucket_display_name; selection null
 * or "bucket_id = ?"; sort order null or "date_added" [ASC|DESC]. insert/openFile/update/delete
 * serve MediaStore.Images.Media.insertImage, which stores the picture in the album "Pictures"
 * (insertImage from a file path needs the shadow InsertImageFromFile).
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Only the six columns in COLUMNS exist here, and any other projected column throws, while the
     * platform's images table offers many more (for example mime_type, width and height).
     */
    public static final String AUTHORITY = "media";
    /** The album that MediaStore.Images.Media.insertImage writes into. */
    public static final String INSERTED_ALBUM = "Pictures";

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final List<String> COLUMNS = Arrays.asList(
            "_id", "_display_name", "_data", "date_added", "bucket_id", "bucket_display_name");

    private final File root;
    private final Map<String, Long> idsByPath = new HashMap<>();
    private final Map<Long, File> filesById = new HashMap<>();
    private final Set<Long> pending = new HashSet<>();
    /**
     * Ids start at 1 for every new provider and live only in memory, handed out in scan or insert
     * order, whereas the platform keeps an image's id in its database across runs.
     */
    private long nextId = 1;

    public MediaStoreStandIn(File root) {
        this.root = root;
    }

    /** Creates a provider over root and registers it for authority "media" in the running Robolectric test. */
    public static MediaStoreStandIn register(File root) {
        return ContentProviderController.of(new MediaStoreStandIn(root)).create(AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        for (String column : columns) {
            if (!COLUMNS.contains(column)) {
                throw new IllegalArgumentException("no such column: " + column);
            }
        }
        List<File> images = scan();
        Long onlyId = itemId(uri);
        String bucket = bucketFilter(selection, selectionArgs);
        List<File> rows = new ArrayList<>();
        for (File image : images) {
            long id = idsByPath.get(image.getAbsolutePath());
            if ((onlyId == null || onlyId == id) && (bucket == null || bucket.equals(bucketId(image)))) {
                rows.add(image);
            }
        }
        sort(rows, sortOrder);

        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (File image : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = value(image, columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!IMAGES.equals(uri)) {
            throw new IllegalArgumentException("insert only into " + IMAGES);
        }
        String name = values.getAsString("_display_name");
        if (name == null || name.isEmpty()) {
            name = "Image";
        }
        String extension = "image/png".equals(values.getAsString("mime_type")) ? ".png" : ".jpg";
        File album = new File(root, INSERTED_ALBUM);
        album.mkdirs();
        long id = nextId++;
        File file = new File(album, name.replace('/', '_') + "_" + id + extension);
        try {
            if (!file.createNewFile()) {
                throw new IllegalStateException("already exists: " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + file, e);
        }
        remember(file, id);
        Integer isPending = values.getAsInteger("is_pending");
        if (isPending != null && isPending == 1) {
            pending.add(id);
        }
        return ContentUris.withAppendedId(IMAGES, id);
    }

    /** Only is_pending is honoured (insertImage clears it once the picture is written). */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Long id = itemId(uri);
        if (id == null || !filesById.containsKey(id)) {
            return 0;
        }
        Integer isPending = values.getAsInteger("is_pending");
        if (isPending != null) {
            if (isPending == 1) {
                pending.add(id);
            } else {
                pending.remove(id);
            }
        }
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Long id = itemId(uri);
        File file = id == null ? null : filesById.remove(id);
        if (file == null) {
            return 0;
        }
        idsByPath.remove(file.getAbsolutePath());
        pending.remove(id);
        file.delete();
        return 1;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Long id = itemId(uri);
        File file = id == null ? null : filesById.get(id);
        if (file == null) {
            throw new FileNotFoundException("no image " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized String getType(Uri uri) {
        Long id = itemId(uri);
        if (id == null) {
            return "vnd.android.cursor.dir/image";
        }
        File file = filesById.get(id);
        return file == null ? null : AdConfigStandIn.contentType(file.getName());
    }

    /** The images of every album, sorted by album then file name; new ones get the next ids. */
    private List<File> scan() {
        List<File> images = new ArrayList<>();
        File[] albums = root.listFiles();
        if (albums == null) {
            return images;
        }
        Arrays.sort(albums);
        for (File album : albums) {
            File[] files = album.isDirectory() ? album.listFiles() : null;
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isFile() || !isPicture(file.getName())) {
                    continue;
                }
                Long id = idsByPath.get(file.getAbsolutePath());
                if (id == null) {
                    id = nextId++;
                    remember(file, id);
                }
                if (!pending.contains(id)) {
                    images.add(file);
                }
            }
        }
        return images;
    }

    private void remember(File file, long id) {
        idsByPath.put(file.getAbsolutePath(), id);
        filesById.put(id, file);
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp");
    }

    /** The id of an image Uri (content://media/external/images/media/7), or null for the whole table. */
    private static Long itemId(Uri uri) {
        // Only the external images table and its items are served; other media Uris, such as the
        // internal volume or the audio and video tables, throw here, while the platform serves
        // them.
        List<String> images = IMAGES.getPathSegments();
        List<String> segments = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || segments.size() < images.size()
                || !segments.subList(0, images.size()).equals(images) || segments.size() > images.size() + 1) {
            throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        return segments.size() == images.size() ? null : Long.valueOf(segments.get(images.size()));
    }

    /** The bucket id asked for by "bucket_id = ?", or null when there is no selection. */
    private static String bucketFilter(String selection, String[] selectionArgs) {
        // The platform accepts any SQL WHERE clause; here only "bucket_id = ?" with one argument
        // (spaces ignored) passes, and anything else throws.
        if (selection == null) {
            return null;
        }
        if (selection.replace(" ", "").equals("bucket_id=?") && selectionArgs != null && selectionArgs.length == 1) {
            return selectionArgs[0];
        }
        throw new IllegalArgumentException("unsupported selection: " + selection);
    }

    private static void sort(List<File> rows, String sortOrder) {
        if (sortOrder == null) {
            return;
        }
        // The platform accepts any SQL ORDER BY; here only date_added, optionally followed by ASC
        // or DESC, passes, and anything else throws.
        String[] words = sortOrder.trim().split("\\s+");
        boolean descending = words.length == 2 && words[1].equalsIgnoreCase("DESC");
        if (!words[0].equals("date_added") || words.length > 2 || (words.length == 2 && !descending && !words[1].equalsIgnoreCase("ASC"))) {
            throw new IllegalArgumentException("unsupported sort order: " + sortOrder);
        }
        Comparator<File> byDate = Comparator.comparingLong(MediaStoreStandIn::dateAdded);
        Collections.sort(rows, descending ? byDate.reversed() : byDate);
    }

    private static long dateAdded(File image) {
        // The platform records when a row was added; here the value is the file's modification
        // time in seconds, so the dates set by StandIns.makePictures decide the order.
        return image.lastModified() / 1000;
    }

    /** Like the platform: the hash of the lower-cased folder path. */
    private static String bucketId(File image) {
        return String.valueOf(image.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
    }

    private Object value(File image, String column) {
        switch (column) {
            case "_id":
                return idsByPath.get(image.getAbsolutePath());
            case "_display_name":
                return image.getName();
            case "_data":
                return image.getAbsolutePath();
            case "date_added":
                return dateAdded(image);
            case "bucket_id":
                return bucketId(image);
            default: // bucket_display_name
                return image.getParentFile().getName();
        }
    }

    /**
     * Robolectric shadow (a test adds it with @Config(shadows = ...)) of insertImage(resolver, path,
     * name, description): the platform decodes the file with ImageDecoder, which Robolectric's default
     * graphics cannot open from a file; this decodes it with BitmapFactory and passes the picture to the
     * platform's insertImage(resolver, bitmap, name, description), which writes it through the provider.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class InsertImageFromFile {
        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description)
                throws FileNotFoundException {
            Bitmap picture = BitmapFactory.decodeFile(imagePath);
            if (picture == null) {
                throw new FileNotFoundException(imagePath);
            }
            return MediaStore.Images.Media.insertImage(resolver, picture, name, description);
        }
    }
}
