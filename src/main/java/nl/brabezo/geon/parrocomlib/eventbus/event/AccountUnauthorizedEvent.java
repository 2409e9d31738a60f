/*
 * Signals an unauthorized account, optionally naming it; the no-argument constructor leaves the
 * account name null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class AccountUnauthorizedEvent {
    private String accountName;

    public AccountUnauthorizedEvent() {
    }

    public AccountUnauthorizedEvent(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

}
