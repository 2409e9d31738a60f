/*
 * Holds one account name, set only by the one-argument constructor; the no-argument constructor
 * leaves it null and nothing sets it later.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetSchoolsEvent {


    private String accountName;

    public GetSchoolsEvent() {

    }
    public GetSchoolsEvent(String accountName){
        this.accountName = accountName;

    }

    public String getAccountName(){
        return accountName;
    }


}
