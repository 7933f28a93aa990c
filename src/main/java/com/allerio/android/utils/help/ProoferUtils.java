package com.allerio.android.utils.help;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.allerio.android.R;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.IconManager;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.utils.delegates.Delegates;

/**
 * The event's live artwork (for proofer builds and multi-event apps), fetched from the server in
 * place of the bundled custom_background and custom_logo.
 */
public final class ProoferUtils {

    private ProoferUtils() {}

    /**
     * Fetches the dashboard background into bg_image and the logo into the action bar, as asked;
     * reload reads the config again first.
     */
    public static void getApplicationArtwork(final Activity activity, AppConfig config, boolean reload, boolean background, boolean logo) {
        if (reload) {
            // With reload, the config is read anew and the one passed in is not used.
            config = DataStoreSingleton.getInstance(activity).getConfig(activity, true);
        }
        final Long namespace = IconManager.getNamespaceToUseForIcons(activity);
        // For namespace 12 this gives "<server URL>/12/files/artwork/", which background.png or
        // logo.png is then added to.
        final String artwork = config.getServerUrl() + "/" + namespace + "/files/artwork/";
        if (background) {
            IconManager.getIconOverrideBitmap(activity, artwork + "background.png", namespace, new Delegates.Action<Bitmap>() {
                @Override
                public void execute(Bitmap bitmap) {
                    // bg_image is looked up only once the bitmap arrives. If the activity's layout
                    // lacks it, the bitmap is dropped.
                    final ImageView bg = (ImageView) activity.findViewById(R.id.bg_image);
                    // Without a bitmap the current background stays.
                    if (bitmap != null && bg != null) {
                        bg.setImageBitmap(bitmap);
                    }
                }
            });
        }
        // Only an AppCompatActivity has the support action bar the logo goes into.
        if (logo && activity instanceof AppCompatActivity) {
            IconManager.getIconOverrideBitmap(activity, artwork + "logo.png", namespace, new Delegates.Action<Bitmap>() {
                @Override
                public void execute(Bitmap bitmap) {
                    // Without a bitmap the current logo stays.
                    if (bitmap != null) {
                        ((AppCompatActivity) activity).getSupportActionBar().setLogo(new BitmapDrawable(activity.getResources(), bitmap));
                    }
                }
            });
        }
    }
}
