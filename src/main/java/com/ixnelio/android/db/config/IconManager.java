package com.ixnelio.android.db.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.utils.delegates.Delegates;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the event's icon overrides and other artwork from the server.
 */
public final class IconManager {

    private IconManager() {}

    /**
     * The namespace (event) whose icons the app shows.
     */
    public static Long getNamespaceToUseForIcons(Context context) {
        // Passes false, so the cached config is used and the asset is not read again.
        return DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace();
    }

    /**
     * Downloads the image off the main thread and hands it to the callback on the main thread;
     * null when it cannot be had.
     */
    public static void getIconOverrideBitmap(Context context, final String url, Long namespace, final Delegates.Action<Bitmap> callback) {
        // The handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread calls this.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any other status leaves the bitmap null, and the callback still runs with
                    // it.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            // decodeStream returns null when the bytes are not an image, so the
                            // callback can get null on a 200 response too.
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Log.warn("^ ICONS: cannot fetch " + url + ": " + e.getMessage());
                }
                // The anonymous class needs a final copy, because bitmap is reassigned above.
                final Bitmap result = bitmap;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.execute(result);
                    }
                });
            }
        }, "IconDownload").start();
    }
}
