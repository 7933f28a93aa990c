/*
 * Shows toasts through static overloads that all end in the String one. They take a string
 * resource, a type or neither, and a missing type counts as INFO. The network-required message is
 * a FAILURE toast.
 */
package com.allerio.android.utils.managers;

import android.content.Context;
import android.widget.Toast;

import com.allerio.android.R;

/**
 * Short messages to the visitor.
 */
public final class UserNotificationManager {

    private UserNotificationManager() {}

    /**
     * INFO shows briefly, FAILURE longer.
     */
    public enum ToastType {
        INFO, FAILURE
    }

    public static void showToast(Context context, int messageId, ToastType type) {
        // Resolves the resource to its text and takes the same path as a plain message.
        showToast(context, context.getString(messageId), type);
    }

    public static void showToast(Context context, String message, ToastType type) {
        // FAILURE maps to LENGTH_LONG and every other type maps to LENGTH_SHORT.
        Toast.makeText(context, message, type == ToastType.FAILURE ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, ToastType.INFO);
    }

    public static void showToastNetworkRequired(Context context) {
        showToast(context, R.string.network_required, ToastType.FAILURE);
    }
}
