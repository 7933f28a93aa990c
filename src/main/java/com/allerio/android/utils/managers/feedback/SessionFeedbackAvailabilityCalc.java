package com.allerio.android.utils.managers.feedback;

import com.ixnelio.android.utils.string.StringUtils;

/**
 * A session has feedback by its override URL; with external feedback on, by the offline form
 * archive or the external URL; else by the built-in form, which needs the feedback email.
 */
public class SessionFeedbackAvailabilityCalc {

    private String mOverrideFeedbackUrl;
    private boolean mUseExternalFeedback;
    private String mFeedbackEmail;
    private String mFeedbackFileUrl;
    private String mOfflineFeedback;

    public void setOverrideFeedbackUrl(String url) {
        mOverrideFeedbackUrl = url;
    }

    public void setUseExternalFeedback(boolean useExternalFeedback) {
        mUseExternalFeedback = useExternalFeedback;
    }

    public void setFeedbackEmail(String email) {
        mFeedbackEmail = email;
    }

    public void setFeedbackFileUrl(String url) {
        mFeedbackFileUrl = url;
    }

    /**
     * Only whether the archive's MD5 is set matters here.
     */
    public void setOfflineFeedback(String archiveMd5) {
        mOfflineFeedback = archiveMd5;
    }

    public boolean isAvailable() {
        // The override URL wins over every other setting.
        if (StringUtils.has(mOverrideFeedbackUrl)) {
            return true;
        } else if (mUseExternalFeedback) {
            // With external feedback on, the feedback email is never consulted.
            return StringUtils.has(mOfflineFeedback) || StringUtils.has(mFeedbackFileUrl);
        }
        // Reached only with external feedback off, when the file URL and offline archive are
        // ignored.
        return StringUtils.has(mFeedbackEmail);
    }
}
