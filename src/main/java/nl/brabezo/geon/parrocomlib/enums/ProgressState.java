/*
 * Lists the stages of a progress sequence, from started through preparing, uploading and
 * compressing to finished or failed, each with a display name that toString returns.
 */
package nl.brabezo.geon.parrocomlib.enums;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public enum ProgressState {
    /**
     * The names are looked up through Constants once, when the enum class loads, so Constants must
     * already serve strings by then and the text stays fixed afterwards.
     */
    STARTED(Constants.getString(R.string.progress_state_started)),
    PREPARING(Constants.getString(R.string.progress_state_preparing)),
    UPLOADING(Constants.getString(R.string.progress_state_uploading)),
    COMPRESSING(Constants.getString(R.string.progress_state_compressing)),
    FINISHED(Constants.getString(R.string.progress_state_finished)),
    FAILED(Constants.getString(R.string.progress_state_failed));

    private String progressName;

    private ProgressState(String progressName) {
        this.progressName = progressName;
    }

    public String getProgressName() {
        return progressName;
    }

    /**
     * Returning the display name lets a state be shown directly wherever it is turned into a
     * String.
     */
    @Override
    public String toString() {
        return progressName;
    }
}
