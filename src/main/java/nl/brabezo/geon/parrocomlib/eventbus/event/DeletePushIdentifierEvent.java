/*
 * Carries four strings fixed at construction: account name, authorization, auth role and token.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class DeletePushIdentifierEvent {

    private String accountName;

    private String authorization;

    private String authRole;

    private String token;

    /**
     * All four parameters are Strings, so the compiler cannot catch swapped arguments; keep the
     * order accountName, authorization, authRole, token.
     */
    public DeletePushIdentifierEvent(String accountName, String authorization, String authRole, String token) {
        this.accountName = accountName;
        this.authorization = authorization;
        this.authRole = authRole;
        this.token = token;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getAuthRole() {
        return authRole;
    }

    public String getToken() {
        return token;
    }

}
