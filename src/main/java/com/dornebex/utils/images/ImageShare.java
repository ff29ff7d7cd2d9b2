/*
 * Stateless file helpers: copying a picked content Uri into the cache, resizing a photo into a
 * JPEG for upload, deleting those cache copies, and publishing a bitmap to the media store for
 * sharing. Results go to the given callback or listener only on success. Failures are logged and
 * the listener is never called.
 */
package com.dornebex.utils.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.dornebex.socialnetworking.ShareTargetListener;
import com.dornebex.upload.UploadCallback;
import com.dornebex.upload.UploadListener;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers that turn picked or shown images into files the app can upload or share. The
 * copies are made in the app's cache directory.
 */
public class ImageShare
{
    private static final String tag = "ImageShare";

    /**
     * Copies a picked image that has no file path (a content Uri) into the cache as tempFileName,
     * then hands the bitmap and the copy's path to the callback.
     */
    public static void copyToCache(Uri content, Context context, String tempFileName, UploadCallback callback)
    {
        try
        {
            // The caller's name is used as given, so copying twice under one name overwrites the
            // first copy.
            File file = new File(context.getCacheDir(), tempFileName);
            saveStream(context.getContentResolver().openInputStream(content), file);
            // The bitmap is decoded at full size; decodeFile gives null if the content is not an
            // image, and the callback then receives null with the path.
            callback.onImageCaptured(BitmapFactory.decodeFile(file.getPath()), file.getPath());
        }
        catch (IOException e)
        {
            // On an I/O failure the callback is never called, so the caller cannot tell a failure
            // from a copy still under way.
            Logger.logError(tag, "" + e.getMessage());
        }
    }

    /**
     * Writes what is left of the stream into the file, then closes the stream.
     */
    public static void saveStream(InputStream in, File file) throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        // Copies in 4 KiB chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
    }

    /**
     * Scales the photo at path to fit width x height (keeping its proportions), saves it in the
     * cache as "resized_" + fileName and hands the bitmap and the new file's path to the listener.
     * The upload itself is left to the caller.
     */
    public static void resizeForUpload(Context context, String path, int width, int height, String fileName, UploadListener listener)
    {
        // The sampled decode first reduces by a power of two without going below width by height.
        // For a 4000 by 3000 photo and 800 by 800, the sample size 2 gives 2000 by 1500.
        Bitmap bitmap = ImageLoader.decodeSampled(path, width, height);
        if (bitmap == null)
        {
            Logger.logError(tag, "cannot decode " + path);
            return;
        }
        // The smaller ratio keeps the whole image inside the box. For 2000 by 1500 into 800 by
        // 800, the scale is min(0.4, 0.533) = 0.4, giving 800 by 600. A smaller image gets a scale
        // above 1 and is enlarged.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Math.max keeps each side at least one pixel when rounding a very thin image would give
        // zero.
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(context.getCacheDir(), "resized_" + fileName);
        try
        {
            OutputStream out = new FileOutputStream(file);
            // Always JPEG at quality 90, whatever the source format, so transparency is lost.
            resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Reached only after the file is written and closed, so the listener's path points to
            // a complete file.
            listener.onBitmapUploaded(resized, file.getPath());
        }
        catch (IOException e)
        {
            Logger.logError(tag, "" + e.getMessage());
        }
    }

    /**
     * Deletes the copies this class made: the file at filePath and the file named fileName, each
     * only when it lies in the app's cache directory, so a user's own photo is never deleted.
     */
    public static void cleanupImage(Context context, String fileName, String filePath)
    {
        File cacheDir = context.getCacheDir();
        if (!AppUtils.isNullOrBlank(filePath))
        {
            File file = new File(filePath);
            // File equality compares paths, so only a file directly in the cache directory
            // matches. Subfolders and other locations are skipped.
            if (cacheDir.equals(file.getParentFile()))
            {
                file.delete();
            }
        }
        if (!AppUtils.isNullOrBlank(fileName))
        {
            // The name is resolved inside the cache directory. To delete a resizeForUpload copy,
            // pass its full resized_ name.
            new File(cacheDir, fileName).delete();
        }
    }

    /**
     * Saves the bitmap to the device's pictures under the given name and hands its content Uri
     * with the share intent to the listener, which adds it and starts the intent.
     */
    public static void shareWithImage(Bitmap image, String name, Activity activity, ShareTargetListener listener, Intent shareIntent)
    {
        // insertImage returns the new item's content URI as a string, or null when it could not be
        // stored.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, name, null);
        if (uri == null)
        {
            Logger.logError(tag, "cannot save the image " + name);
            return;
        }
        listener.onShareIntentReady(shareIntent, Uri.parse(uri));
    }
}
