/*
 * Writes a Bitmap into shared picture storage through one static method. Callers give the display
 * name, the extension used to look up the MIME type, and the compression format; IO failures
 * propagate to them.
 */
package app.common.ui.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageSaver {

    // Saves the bitmap into the gallery: MediaStore from Android Q, a scanned file in Pictures before it.
    public static void save(Context context, Bitmap bitmap, String name, String ext, Bitmap.CompressFormat format) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // The extension is only used for this MIME lookup, so on the older path below `name`
            // alone names the file and must carry its own extension.
            values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // insert creates the MediaStore row under Pictures and returns the URI the bitmap
            // bytes are streamed into.
            try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
                // Quality 100 matters only for lossy formats; PNG ignores it.
                bitmap.compress(format, 100, out);
            }
            return;
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // Creates the public Pictures directory when it does not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        // The scan registers the new file so the gallery lists it.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
