package com.dornebex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.dornebex.ui.dialog.DateSelectedCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * This class handles javascript calls from web view.
 */
public class WebAppInterface
{

    Context context;
    DateSelectedCallback webListener;
    /**
     * The no-argument Handler binds to the looper of the constructing thread. JavaScript interface
     * methods run on a WebView background thread, so UI work is posted through this handler.
     */
    private Handler handler = new Handler();
    /**
     * This is static, so the URL from the last launchGallery call can be read through
     * getConnectionUrl without this instance. Each later call overwrites it.
     */
    private static String connectionUrl;

    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(Context c, DateSelectedCallback webListener)
    {
        context = c;
        this.webListener = webListener;
    }

    /**
     * Called from JavaScript. It stores the URL, then opens a picker for any openable image.
     */
    @JavascriptInterface
    public void launchGallery(String url)
    {
        setConnectionUrl(url);
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The context must be an Activity or this cast fails. The result comes back with request
        // code 1000.
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        ((Activity) context).startActivityForResult(photoPickerIntent, 1000);
    }

    @JavascriptInterface
    public void submitFormData(String url, String username, String fileLoc)
    {
        File file = new File(fileLoc);
        if (file.exists())
        {
            ArrayList<File> uploadFiles = new ArrayList<>();
            uploadFiles.add(file);
        }
    }

    @JavascriptInterface
    public void launchDatePicker(final long selectedTime)
    {
        // The dialog is posted, not shown here, because this method is not called on the UI
        // thread.
        handler.post(new ShowDialogRunnable(this, selectedTime));
    }

    public static String getConnectionUrl()
    {
        return connectionUrl;
    }

    public static void setConnectionUrl(String url)
    {
        connectionUrl = url;
    }
}
