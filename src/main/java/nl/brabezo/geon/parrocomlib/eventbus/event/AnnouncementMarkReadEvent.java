/*
 * Requests marking announcements of one group as read. It carries the group and a map from Integer
 * positions to Long values.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.Map;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class AnnouncementMarkReadEvent {
    private RGroupPrimer selectedGroup;
    /**
     * The map is kept as the sender's reference, so changes the sender makes after posting show
     * through to receivers.
     */
    private Map<Integer, Long> readEventPositions;

    public AnnouncementMarkReadEvent(RGroupPrimer selectedGroup,
            Map<Integer, Long> readEventPositions) {
        this.selectedGroup = selectedGroup;
        this.readEventPositions = readEventPositions;
    }

    public RGroupPrimer getSelectedGroup() {
        return selectedGroup;
    }

    public Map<Integer, Long> getReadEventPositions() {
        return readEventPositions;
    }

}
