package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * This event indicates that the user wants to switch accounts.
 * The passed-in username is the username of the current account.
 */
public class AccountSwitchEvent {
    private String fromAccount;

    public AccountSwitchEvent(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getFromAccount() {
        return fromAccount;
    }
}
