package com.allerio.android.utils.managers.feedback;

import com.ixnelio.android.utils.string.StringUtils;

/**
 * A product has feedback by its override URL, or by the external URL when external feedback is on.
 */
public class ProductFeedbackAvailabilityCalc {

    private String mOverrideFeedbackUrl;
    private boolean mUseExternalFeedback;
    private String mExternalFeedbackUrl;

    public void setOverrideFeedbackUrl(String url) {
        mOverrideFeedbackUrl = url;
    }

    public void setUseExternalFeedback(boolean useExternalFeedback) {
        mUseExternalFeedback = useExternalFeedback;
    }

    public void setExternalFeedbackUrl(String url) {
        mExternalFeedbackUrl = url;
    }

    public boolean isAvailable() {
        // && binds tighter than ||, so an override URL alone suffices. The external URL counts
        // only with external feedback on.
        return StringUtils.has(mOverrideFeedbackUrl) || mUseExternalFeedback && StringUtils.has(mExternalFeedbackUrl);
    }
}
