// Stand-in for the esafirm image picker (not on Maven Central): picks through the system's image intents and returns local copies.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder of one pick. The folder, toolbar, theme, return mode and log options belong to a gallery
 * screen of its own, which the system picker replaces, so they are accepted and not used.
 */
public final class ImagePicker {
    static final int REQUEST_CODE = 553;

    // The results come back through static calls without a context, so the last pick keeps these.
    private static Context appContext;
    private static int lastLimit = Integer.MAX_VALUE;

    private final Fragment fragment;
    private String title = "";
    private boolean multiple;
    private int limit = Integer.MAX_VALUE;
    private boolean showCamera;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        return this;
    }

    /** The title of the system chooser. */
    public ImagePicker toolbarImageTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker single() {
        multiple = false;
        return this;
    }

    public ImagePicker multi() {
        multiple = true;
        return this;
    }

    /** At most this many images come back; the rest of a larger pick is dropped. */
    public ImagePicker limit(int count) {
        limit = count;
        return this;
    }

    /** Offers the camera beside the gallery; a photo taken comes back as the camera's small preview. */
    public ImagePicker showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public ImagePicker theme(int themeId) {
        return this;
    }

    public ImagePicker enableLog(boolean enable) {
        return this;
    }

    public void start() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        Intent chooser = Intent.createChooser(pick, title);
        if (showCamera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[] {new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        appContext = fragment.requireContext().getApplicationContext();
        lastLimit = multiple ? limit : 1;
        fragment.startActivityForResult(chooser, REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images as files in the app's cache, in the order picked; empty when none could be read. */
    public static List<Image> getImages(Intent data) {
        ArrayList<Image> images = new ArrayList<>();
        if (data == null || appContext == null) {
            return images;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (images.size() >= lastLimit) {
                break;
            }
            String path = toLocalPath(uri, images.size());
            if (path != null) {
                images.add(new Image(path));
            }
        }
        Object preview = data.getExtras() == null ? null : data.getExtras().get("data");
        if (uris.isEmpty() && preview instanceof Bitmap) {
            String path = savePreview((Bitmap) preview);
            if (path != null) {
                images.add(new Image(path));
            }
        }
        return images;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    /** A file URI is used as it is; other content is copied into the cache under its display name. */
    private static String toLocalPath(Uri uri, int index) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = appContext.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // No name to be had: a generated one is used.
        }
        File file = newCacheFile(index + "_" + (name != null ? name : "image.jpg"));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }

    private static String savePreview(Bitmap bitmap) {
        File file = newCacheFile("camera.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static File newCacheFile(String name) {
        File dir = new File(appContext.getCacheDir(), "picked_images");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + name.replace('/', '_'));
    }
}
