/*
 * Lists opt-in lab features. Each one carries a shared identifier string, a title string resource
 * id, an explanation string resource id and a default enabled flag. The title is resolved only
 * when toString is called.
 */
package nl.brabezo.geon.parrocomlib.enums;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public enum LabFeature {
    SCHEDULE_ANNOUNCEMENT("LAB_FEATURE_SCHEDULE",
            R.string.lab_feature_schedule_anncouncemets,
            R.string.lab_feature_schedule_description, true),
    REMIND_ANNOUNCEMENT("LAB_FEATURE_REMIND", R.string.lab_feature_remind_announcements,
            R.string.lab_feature_remind_description, true),
    PHOTO("LAB_FEATURE_PHOTO", R.string.lab_feature_photo,
            R.string.lab_feature_photo_description, true);

    /**
     * Separate from the enum name: PHOTO, for example, carries LAB_FEATURE_PHOTO.
     */
    private String sharedIdentifier;
    private int resourceTitleId;
    private int featureExplanationId;
    /**
     * All three constants pass true here.
     */
    private boolean defaultEnabled;

    LabFeature(String sharedIdentifier, int resourceTitleId, int featureExplanationId,
            boolean defaultEnabled) {
        this.sharedIdentifier = sharedIdentifier;
        this.resourceTitleId = resourceTitleId;
        this.featureExplanationId = featureExplanationId;
        this.defaultEnabled = defaultEnabled;
    }

    public int getTitleResourceId() {
        return resourceTitleId;
    }

    public String getSharedIdentifier() {
        return sharedIdentifier;
    }

    public int getFeatureExplanationId() {
        return featureExplanationId;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    @Override
    public String toString() {
        // The title is looked up through Constants on every call, not at enum initialisation, so
        // it reflects the strings available at call time. MenuItem and ProgressState differ: they
        // resolve their text once.
        return Constants.getString(resourceTitleId);
    }
}
