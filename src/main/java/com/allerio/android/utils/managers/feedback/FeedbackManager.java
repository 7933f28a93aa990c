/*
 * Decides how feedback for one session, subsession or product is offered, and launches it. The
 * constructor reads the entity's database row once and picks a survey: the entity's own, else a
 * setup survey from config. When the user may open that survey, its URL replaces the override URL
 * and the constructor records whether it was already submitted. isFeedbackAvailable, showFeedback
 * and isOverrideSurvey only read this stored state. Sessions try the override URL first, then an
 * offline HTML form on disk, then the configured external URL, and otherwise the built-in feedback
 * screen; products always open a browser URL with the item id and name appended.
 */
package com.allerio.android.utils.managers.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.activities.sessions.SessionFeedbackActivity;
import com.allerio.android.activities.sessions.SessionFeedbackOfflineActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.allerio.android.utils.intents.NavigationIntent;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.widgets.ProductConfig;
import com.ixnelio.android.db.config.widgets.ScheduleConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.analytics.geniemobile.Analytics;
import com.ixnelio.android.net.providers.NetworkUtils;
import com.ixnelio.android.net.updaters.FeedbackFormUpdater;
import com.ixnelio.android.repository.SurveyRepository;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Survey;

import java.io.File;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * State is fixed when the constructor runs and is never refreshed, so a new instance is needed to
 * see later database or survey changes.
 */
public class FeedbackManager {
    private final Context mContext;
    private final SurveyRepository mSurveyRepository;
    private final AppConfig mConfig;
    private final long mItemId;
    private final String mItemName;
    /**
     * Stays null unless a survey the user may open was chosen; when non-null, analytics report a
     * survey opened instead of feedback sent, and isOverrideSurvey can return true.
     */
    private Long mSurveyId;
    private final GenieEntity mFeedbackEntity;
    /**
     * Track name from the session row, set only for SESSION; getPreferredPath uses it to look for
     * a track-specific offline form.
     */
    private final String mOtherFilter;
    /**
     * Starts as the row's feedbackUrl column and is overwritten by the chosen survey's URL when
     * that survey may be opened.
     */
    private String mEntityFeedbackOverrideUrl;
    /**
     * When true, showFeedback shows only an "already submitted" toast and opens nothing.
     */
    private boolean mSurveyAlreadySent;

    private static final String DEFAULT_PAGENAME = "index.html";
    private static final String DEFAULT_DIRECTORY = "__default/";
    private static final String FEEDBACK_DIRECTORY = "feedback/";
    private static final String THANKYOU_DIRECTORY = "feedback_confirmation/";

    private static final String EXTERNAL_FEEDBACK_PRODUCT_PARAM_ID = "product_id";
    private static final String EXTERNAL_FEEDBACK_PRODUCT_PARAM_TITLE = "product_name";
    private static final String EXTERNAL_FEEDBACK_SESSION_PARAM_ID = "session_id";
    private static final String EXTERNAL_FEEDBACK_SESSION_PARAM_TITLE = "session_title";

    public FeedbackManager(Context context, AppConfig appConfig, GenieEntity feedbackEntity,
            long itemId, String itemName) {

        mContext = context;
        mConfig = appConfig;
        mItemId = itemId;
        mItemName = itemName;
        mSurveyId = null;
        // The row is looked up by the entity's name and itemId, so feedbackEntity must be
        // non-null; the cursor stays open until the end of the constructor.
        final EasyCursor cursor = DataStoreSingleton.getInstance(context).getDB()
                .getEntityRow(feedbackEntity.getEntityName(), itemId);

        // Only SESSION reads the "track" column; SUBSESSION and every other entity get no track
        // filter.
        if (feedbackEntity == GenieEntity.SESSION) {
            mFeedbackEntity = GenieEntity.SESSION;
            mOtherFilter = cursor.getString("track");

        } else if (feedbackEntity == GenieEntity.SUBSESSION) {
            mFeedbackEntity = GenieEntity.SUBSESSION;
            mOtherFilter = null;

        } else {
            mFeedbackEntity = feedbackEntity;
            mOtherFilter = null;
        }

        mEntityFeedbackOverrideUrl = cursor.optString("feedbackUrl");

        mSurveyRepository = AlleRioApplication.getObjectGraph().get(SurveyRepository.class);
        boolean feature = AlleRioApplication.getAppContext().isAppEntityFeatureEnabled(GenieEntity.SURVEYS);
        Log.debug("^ MANAGER_FB: isAppEntityFeatureEnabled? = " + feature);

        // Survey choice: the entity's own survey if the user may open it. Otherwise, only when the
        // row has no feedbackUrl, PRODUCT falls back to the product setup survey and every other
        // entity to the schedule setup survey.
        if (feature) {
            Survey survey = getEntitySpecificSurvey(cursor);
            // If the entity's survey exists but may not be opened and the row has a URL, that
            // survey is kept and then fails the check below, so the row URL survives unchanged.
            if (survey == null || !mSurveyRepository.hasPermissionToOpen(survey.id)) {
                if (!StringUtils.has(mEntityFeedbackOverrideUrl)) {
                    if (feedbackEntity == GenieEntity.PRODUCT) {
                        survey = getProductSetupSurvey();
                    } else {
                        survey = getScheduleSetupSurvey();
                    }
                }
            }

            if (survey != null) {
                // Checked again because a setup survey from config may also be one the user may
                // not open; in that case nothing is changed.
                if (mSurveyRepository.hasPermissionToOpen(survey.id)) {
                    mEntityFeedbackOverrideUrl = survey.url;
                    mSurveyId = survey.id;
                    // The chosen survey's id is compared against every submitted survey's id.
                    for(Survey submittedSurvey : mSurveyRepository.getAllSubmittedSurveys()) {
                        if(submittedSurvey.getId().equals(survey.getId())) {
                            mSurveyAlreadySent = true;
                        }
                    }
                }
            }
        }

        // Closed only after every read, including getEntitySpecificSurvey, has used the cursor.
        DbHelper.close(cursor);
    }

    private Survey getScheduleSetupSurvey() {
        // A null id in config means no setup survey; getById may also yield null, which the
        // constructor's null check handles.
        final Long surveyId = mConfig.getFeatureConfig().getScheduleFeatures().getSurveyId();

        if (surveyId == null) {
            return null;
        } else {
            return mSurveyRepository.getById(surveyId);
        }
    }

    private Survey getProductSetupSurvey() {
        final Long surveyId = mConfig.getFeatureConfig().getProductFeatures().getSurveyId();

        if (surveyId == null) {
            return null;
        } else {
            return mSurveyRepository.getById(surveyId);
        }
    }

    private Survey getEntitySpecificSurvey(EasyCursor cursor) {
        // A value of zero or less is treated as "no survey linked to this row".
        long surveyId = cursor.optLong("survey");

        if (surveyId <= 0) {
            return null;
        }

        return mSurveyRepository.getById(surveyId);
    }

    private NavigationIntent constructExternalProductFeedbackIntent(String productFeedbackUrl) {
        final StringBuilder sb = new StringBuilder();
        sb.append(productFeedbackUrl);
        // Keeps any existing query: "form?lang=en" with id 42 becomes
        // "form?lang=en&product_id=42&product_name=…", while "form" becomes
        // "form?product_id=42&product_name=…".
        if (productFeedbackUrl.contains("?")) {
            sb.append('&');
        }
        else {
            sb.append('?');
        }
        sb.append(EXTERNAL_FEEDBACK_PRODUCT_PARAM_ID + "=" + mItemId);
        sb.append('&');
        // Only the name is URL-encoded; the id is a long and needs none.
        sb.append(EXTERNAL_FEEDBACK_PRODUCT_PARAM_TITLE + "=" + StringUtils.urlEncode(mItemName));
        return getInAppBrowserIntent(sb.toString());
    }

    /**
     * Same query-building as the product variant, but with session_id and session_title
     * parameters.
     */
    private NavigationIntent constructExternalSessionFeedbackIntent(String feedbackUrl) {
        final StringBuilder sb = new StringBuilder();
        sb.append(feedbackUrl);
        if (feedbackUrl.contains("?")) {
            sb.append('&');
        }
        else {
            sb.append('?');
        }
        sb.append(EXTERNAL_FEEDBACK_SESSION_PARAM_ID + "=" + mItemId);
        sb.append('&');
        sb.append(EXTERNAL_FEEDBACK_SESSION_PARAM_TITLE + "=" + StringUtils.urlEncode(mItemName));
        return getInAppBrowserIntent(sb.toString());
    }

    /**
     * Products have no offline or built-in form: the override URL wins when non-empty, else the
     * product widget's external URL is used.
     */
    private void doFeedbackForProducts() {
        String url;
        ProductConfig cfg = mConfig.getWidgets().getProducts();

        Log.debug("^ MANAGER_FB: Using URL: " + cfg.getExternalFeedbackURL());

        if (StringUtils.has(mEntityFeedbackOverrideUrl)) {
            url = mEntityFeedbackOverrideUrl;

        } else {
            url = cfg.getExternalFeedbackURL();
        }

        NavigationIntent naviIntent = constructExternalProductFeedbackIntent(url);

        // Without a connection only a toast is shown and no analytics event is sent.
        if (NetworkUtils.isConnected(mContext)) {
            if (naviIntent.getIntent() != null) {
                // The extra is set only when the factory produced an actual intent.
                naviIntent.getIntent().putExtra("disable_share", true);
            }
            // A chosen survey is reported as opened; plain URL feedback is reported as sent for
            // the product id.
            if (mSurveyId!=null){
                Analytics.notifySurveyOpened(mContext, "surveys", mSurveyId);
            }
            else {
                Analytics.notifyFeedbackSent(mContext, "products", mItemId);
            }
            Navigation.navigateTo(mContext, naviIntent);

        } else {
            UserNotificationManager.showToastNetworkRequired(mContext);
        }
    }

    /**
     * Priority for sessions: override URL (online only), then external feedback via offline form
     * or external URL, then the built-in SessionFeedbackActivity.
     */
    private void doFeedbackForSessions() {
        ScheduleConfig cfg = mConfig.getWidgets().getScheduleCfg();

        if (StringUtils.has(mEntityFeedbackOverrideUrl)) {
            Log.debug("^ MANAGER_FB: Using feedback URL Override!");
            if (NetworkUtils.isConnected(mContext)) {
                NavigationIntent naviIntent;

                naviIntent = constructExternalSessionFeedbackIntent(mEntityFeedbackOverrideUrl);

                if (naviIntent.getIntent() != null) {
                    naviIntent.getIntent().putExtra("disable_share", true);
                }

                if (mSurveyId!=null){
                    Analytics.notifySurveyOpened(mContext, "surveys", mSurveyId);
                }
                else {
                    Analytics.notifyFeedbackSent(mContext, "sessions", mItemId);
                }

                Navigation.navigateTo(mContext, naviIntent);

            } else {
                UserNotificationManager.showToastNetworkRequired(mContext);
            }

        } else if (cfg.useExternalFeedback()) {
            Log.debug("^ MANAGER_FB: Using external feedback!");
            // The thank-you path may be null; it is passed to the offline activity as is.
            String offlinepath = getOfflinePath(FEEDBACK_DIRECTORY);
            String thankyouPath = getOfflinePath(THANKYOU_DIRECTORY);

            Log.debug("^ MANAGER_FB: Opening offline form with path " + offlinepath);

            // A non-empty form path opens the offline form, which needs no network check.
            if (offlinepath != null && offlinepath.length() > 0) {
                Intent intent = new Intent(mContext, SessionFeedbackOfflineActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("item_title", mItemName);
                bundle.putLong("entity_id", mItemId);
                bundle.putString("form_path", offlinepath);
                bundle.putString("thankyou_path", thankyouPath);

                intent.putExtras(bundle);
                Navigation.startActivityCarefully(mContext, intent);

            } else if (cfg.getExternalFeedbackURL() != null) {
                Log.debug("^ MANAGER_FB: Using URL: " + cfg.getExternalFeedbackURL());
                if (NetworkUtils.isConnected(mContext)) {
                    Analytics.notifyFeedbackSent(mContext, "sessions", mItemId);
                    Navigation.navigateTo(mContext,
                            constructExternalSessionFeedbackIntent(cfg.getExternalFeedbackURL()));

                } else {
                    UserNotificationManager.showToastNetworkRequired(mContext);
                }
            }

        } else {
            Log.debug("^ MANAGER_FB: Using internal feedback!");
            Intent intent = new Intent(mContext, SessionFeedbackActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("session_title", mItemName);
            bundle.putLong("entity_id", mItemId);

            intent.putExtras(bundle);
            Navigation.startActivityCarefully(mContext, intent);
        }
    }


    private NavigationIntent getInAppBrowserIntent(String feedbackUrl) {
        final IntentFactory intentFactory = new IntentFactory(mContext);
        return intentFactory.getInAppBrowserIntent(feedbackUrl);
    }

    /**
     * Returns null when no local feedback files exist even after extracting them from assets;
     * otherwise the most specific page getPreferredPath finds.
     */
    private String getOfflinePath(String fallBackPrimaryDir) {
        final FeedbackFormUpdater feedbackFormUpdater = new FeedbackFormUpdater(mContext, mConfig);

        final String path;

        // Check if we have the feedback files locally
        if (validatePath(feedbackFormUpdater.getLocalFilePath()) == null) {
            // Try and extract from assets
            feedbackFormUpdater.copyAndExtractAssetsFile();
            // Still nothing? Assets must not exist.
            if (validatePath(feedbackFormUpdater.getLocalFilePath()) == null) {
                path = null;

            } else {
                path = getPreferredPath(feedbackFormUpdater, fallBackPrimaryDir);
            }

        } else {
            path = getPreferredPath(feedbackFormUpdater, fallBackPrimaryDir);
        }

        return path;
    }

    private String getPreferredPath(FeedbackFormUpdater feedbackFormUpdater, String primaryDir) {
        final String result;
        // The directory ends in the entity enum's string form, e.g. base + "feedback/" + SESSION.
        final String baseDirectory = feedbackFormUpdater.getLocalBaseDirectory() + primaryDir
                + mFeedbackEntity;

        // Example for session 42 on track "Main Hall": tries …/session_42/index.html, then
        // …/track_Main+Hall/index.html, then …/__default/index.html. Entities other than SESSION
        // and SUBSESSION always get null.
        switch (mFeedbackEntity) {
            case SESSION:
            case SUBSESSION:
                result = validatePath(baseDirectory + "/session_" + mItemId + "/" + DEFAULT_PAGENAME);

                if (result == null) {
                    if (mOtherFilter != null && mOtherFilter.length() > 0) {
                        final String s = validatePath(baseDirectory + "/track_"
                                + mOtherFilter.replace(" ", "+")
                                + "/" + DEFAULT_PAGENAME);
                        if (s != null) {
                            return s;
                        }
                    }
                    // Null when even the default page is missing.
                    return validatePath(baseDirectory + "/" + DEFAULT_DIRECTORY + DEFAULT_PAGENAME);
                }
                break;
            default:
                result = null;
        }

        return result;
    }

    /**
     * Feedback for sessions may come from one of the following:
     *
     * 1) entity-specific overriding feedback survey or URL 2) zipped file feedback
     * 3) external feedback URL 4) built-in generic (default) feedback
     */
    public boolean isFeedbackAvailable() {
        // The answer comes from a per-entity calculator fed with config values and the override
        // URL. Products get no feedback email or zip checksum, and any other entity is never
        // available.
        boolean res;

        switch (mFeedbackEntity) {
            case SESSION:
            case SUBSESSION:
                SessionFeedbackAvailabilityCalc sessionAvailability = new SessionFeedbackAvailabilityCalc();
                sessionAvailability.setOverrideFeedbackUrl(mEntityFeedbackOverrideUrl);
                sessionAvailability.setUseExternalFeedback(mConfig.getWidgets().getScheduleCfg()
                        .useExternalFeedback());
                sessionAvailability.setFeedbackEmail(mConfig.getFeedbackEmail());
                sessionAvailability.setFeedbackFileUrl(mConfig.getWidgets().getScheduleCfg()
                        .getExternalFeedbackURL());
                sessionAvailability.setOfflineFeedback(mConfig.getWidgets().getScheduleCfg()
                        .getFeedbackZipFileMd5());
                res = sessionAvailability.isAvailable();
                break;

            case PRODUCT:
                ProductFeedbackAvailabilityCalc productAvailability = new ProductFeedbackAvailabilityCalc();
                productAvailability.setOverrideFeedbackUrl(mEntityFeedbackOverrideUrl);
                productAvailability
                        .setUseExternalFeedback(mConfig.getWidgets().getProducts().useExternalFeedback());
                productAvailability.setExternalFeedbackUrl(mConfig.getWidgets().getProducts()
                        .getExternalFeedbackURL());
                res = productAvailability.isAvailable();
                break;

            default:
                res = false;
                break;
        }

        Log.debug("^ MANAGER_FB: isFeedbackAvailable(" + mFeedbackEntity.getEntityName() + ") Result: " + res);
        return res;
    }

    public void showFeedback() {
        // The toast wording says "product" for PRODUCT and "session" for every other entity.
        if (mSurveyAlreadySent) {
            UserNotificationManager.showToast(mContext, String.format("Feedback for this %s has already been submitted - thank you"
                    , (mFeedbackEntity == GenieEntity.PRODUCT)?"product":"session"),
                    UserNotificationManager.ToastType.INFO);
        } else {
            switch (mFeedbackEntity) {
                case SESSION:
                case SUBSESSION:
                    doFeedbackForSessions();
                    break;
                case PRODUCT:
                    doFeedbackForProducts();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the path unchanged when the file or directory exists, else null, logging each check;
     * the path must be non-null or the File constructor throws.
     */
    private static String validatePath(String localFilePath) {
        final File f = new File(localFilePath);
        String res = localFilePath;
        final boolean exists = f.exists();
        if (exists) {
            Log.info("^ MANAGER_FB: Exists: " + exists + " : " + localFilePath);

        } else {
            Log.warn("^ MANAGER_FB: Exists: " + exists + " : " + localFilePath);
            res = null;
        }
        return res;
    }

    public boolean isOverrideSurvey() {
        // True only when the constructor picked a survey the user may open and that survey's URL
        // is non-empty.
        return StringUtils.has(mEntityFeedbackOverrideUrl) && mSurveyId != null;
    }

}
