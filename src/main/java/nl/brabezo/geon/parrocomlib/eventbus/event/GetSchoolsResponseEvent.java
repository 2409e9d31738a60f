/*
 * Carries a list of PRole entries; the constructor stores the given list reference, so the sender
 * and every reader share the same list object.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.entities.PRole;

public class GetSchoolsResponseEvent {


    private List<PRole> schoolList;

    public GetSchoolsResponseEvent(List<PRole> schoolList) {
        this.schoolList = schoolList;

    }

    public List<PRole> getSchoolList() {
        return schoolList;
    }


}
