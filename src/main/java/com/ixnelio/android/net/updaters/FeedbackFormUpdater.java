package com.ixnelio.android.net.updaters;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The event's offline feedback forms: a folder of the app, filled from the form archive bundled in
 * the assets (feedback.zip) when there is one.
 */
public class FeedbackFormUpdater {

    private static final String ASSET_ARCHIVE = "feedback.zip";

    private final Context mContext;
    private final AppConfig mConfig;

    public FeedbackFormUpdater(Context context, AppConfig config) {
        mContext = context;
        mConfig = config;
    }

    /**
     * The folder that holds the event's forms, ending in "/".
     */
    public String getLocalBaseDirectory() {
        // One folder per namespace, so the forms of different events never mix.
        return mContext.getFilesDir().getAbsolutePath() + "/feedback/" + mConfig.getNamespace() + "/";
    }

    /**
     * What exists once the forms are there: the folder itself.
     */
    public String getLocalFilePath() {
        return getLocalBaseDirectory();
    }

    /**
     * Extracts the bundled archive into the folder; without one, nothing happens.
     */
    public void copyAndExtractAssetsFile() {
        // A missing asset makes open throw IOException, which lands in the warning below. So do
        // read errors partway through, which leave the files extracted up to that point.
        try (InputStream in = mContext.getAssets().open(ASSET_ARCHIVE); ZipInputStream zip = new ZipInputStream(in)) {
            final File base = new File(getLocalBaseDirectory());
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                final File target = new File(base, entry.getName());
                if (entry.isDirectory()) {
                    // Directory entries only create the folder. File entries create their own
                    // parents below, since an archive need not list its directories.
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    // FileOutputStream truncates, so a file already there is overwritten.
                    try (OutputStream out = new FileOutputStream(target)) {
                        final byte[] buffer = new byte[8192];
                        // zip.read stops at the end of the current entry, so each file gets only
                        // its own bytes.
                        for (int read; (read = zip.read(buffer)) != -1;) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.warn("^ FEEDBACK: no form archive extracted: " + e.getMessage());
        }
    }
}
