/*
 * An abstract ServiceConnection that adds only an account; subclasses implement the connection
 * callbacks and read the account through getAccount.
 */
package nl.brabezo.geon.parrocomlib.service;

import android.accounts.Account;
import android.content.ServiceConnection;

/**
 * Connection to TokenRefreshService for the refresh of one account's tokens; the account is sent
 * along with the messages once the service is connected.
 */
public abstract class TokenRefreshServiceConnection implements ServiceConnection {

    /**
     * Null until setAccount is called.
     */
    private Account account;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
