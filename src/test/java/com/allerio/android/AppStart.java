/*
 * Drives the app the way a launcher would. The launcher activity is resolved through the package
 * manager rather than named. The run then waits until the dashboard shows one tile per configured
 * dashboard module and the advert is visible, and only then reads the tiles back and renders the
 * window. The server is stopped in a finally block whatever fails in between.
 */
package com.allerio.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.allerio.android.ui.tiledashboard.DashboardTileView;
import com.allerio.android.ui.tiledashboard.FlowLayout;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

import eventserver.EventDataServer;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the host's part only. Starts the event data server stand-in,
 * launches the manifest's launcher activity under Robolectric, runs what it starts, then prints
 * the dashboard's title and tiles and writes target/dashboard.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        final EventDataServer server = TestHost.startServer();
        try {
            // Restricting the intent to the app's own package makes only this manifest's launcher
            // entry match.
            final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            final ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            @SuppressWarnings("unchecked")
            final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            final Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // Robolectric only records service start requests, so the ones made during setup are
            // built and run here by hand.
            TestHost.runStartedServices();
            final FlowLayout tiles = (FlowLayout) activity.findViewById(R.id.dashboard_flowLayout);
            // The expected modules come from the same config the dashboard reads: its dashboard
            // widgets mapped to modules.
            final List<GenieMobileModule> modules = DataStoreSingleton.getInstance(activity).getConfig(activity, false).getWidgets()
                    .getModules(activity, DataStoreSingleton.getInstance(activity).getConfig(activity, false).getWidgets().getDashboard().getWidgets(), null);
            // If the condition never holds, waitFor returns false after 20 seconds and the run
            // still goes on to print what is on screen.
            TestHost.waitFor(() -> tiles.getChildCount() == modules.size() && activity.findViewById(R.id.advert).isShown());
            // Runs services that were started while the dashboard was loading.
            TestHost.runStartedServices();

            // The cast requires the launcher to be an AppCompatActivity, whose support action bar
            // holds the title.
            System.out.println("Title: " + ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
            for (int i = 0; i < tiles.getChildCount(); i++) {
                // Each label is looked up through the tile's own module index, not through its
                // position among the children.
                final int index = ((DashboardTileView) tiles.getChildAt(i)).getModuleIndex();
                System.out.println("Tile " + i + ": " + modules.get(index).getLabel() + " (" + modules.get(index).getWidget() + ")");
            }
            final View decor = activity.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so the decor view must already have
            // been laid out.
            final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/dashboard.png");
        } finally {
            server.stop();
        }
    }
}
