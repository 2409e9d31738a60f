/*
 * Replies to a mark-read request with a group and a position map of the same types the request
 * carries.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.Map;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class AnnouncementMarkReadResponseEvent {
    private RetrofitError retrofitError;
    private RGroupPrimer selectedGroup;
    private Map<Integer, Long> readEventPositions;

    /**
     * Takes the same group and map types as AnnouncementMarkReadEvent, so a handler can pass the
     * request's values straight back.
     */
    public AnnouncementMarkReadResponseEvent(RGroupPrimer selectedGroup,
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

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }

}
