/*
 * Builds an ACTION_SEND intent that carries the subject and the text and whose type is the MIME
 * type of the share type. It is opened through a chooser titled with the subject. The entity name
 * and id are only written to the log.
 */
package com.allerio.android.utils.intents;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.allerio.android.utils.Log;

/**
 * Shares an entity through the apps of the device that take the share type.
 */
public class ShareManager {

    public enum SHARE_TYPE {
        TEXT_PLAIN("text/plain");

        private final String mMimeType;

        SHARE_TYPE(String mimeType) {
            mMimeType = mimeType;
        }
    }

    private final Context mContext;
    private final SHARE_TYPE mType;

    public ShareManager(Context context, SHARE_TYPE type) {
        mContext = context;
        mType = type;
    }

    public void share(View view, String subject, String text, String entityName, long id) {
        Log.info("^ SHARE: " + entityName + " " + id);
        final Intent share = new Intent(Intent.ACTION_SEND).setType(mType.mMimeType).putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lists the apps that accept the intent. When none can take it,
        // startActivityCarefully logs that and returns false, and that result is dropped here.
        Navigation.startActivityCarefully(mContext, Intent.createChooser(share, subject));
    }
}
