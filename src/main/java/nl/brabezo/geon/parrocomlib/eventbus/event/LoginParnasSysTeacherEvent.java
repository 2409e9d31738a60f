/*
 * Same shape as LoginParentEvent but a separate type, so the bus delivers it only to subscribers
 * of this class.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Request to log in as a ParnasSys teacher with user name and password.
 */
public class LoginParnasSysTeacherEvent {

    private String userName;
    private String password;

    public LoginParnasSysTeacherEvent(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
