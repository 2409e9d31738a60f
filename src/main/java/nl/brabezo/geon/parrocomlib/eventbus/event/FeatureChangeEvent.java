/*
 * Announces a change to one LabFeature value, which is held as given and returned by
 * getLabFeature.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.enums.LabFeature;

public class FeatureChangeEvent {

    private LabFeature labFeature;

    public FeatureChangeEvent(LabFeature labFeature) {
        this.labFeature = labFeature;
    }

    public LabFeature getLabFeature () { return labFeature; }
}
