/*
 * Carries one RNewAccountBean, held by reference as given and returned unchanged by
 * getNewAccountBean, with no checks on its contents.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.auth.RNewAccountBean;

public class CreateParentAccountEvent {

    private RNewAccountBean newAccountBean;

    public CreateParentAccountEvent(RNewAccountBean newAccountBean) {

        this.newAccountBean = newAccountBean;
    }

    public RNewAccountBean getNewAccountBean() {

        return newAccountBean;
    }
}
