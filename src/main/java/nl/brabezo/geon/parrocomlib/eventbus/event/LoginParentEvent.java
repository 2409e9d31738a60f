/*
 * Value object that holds a user name and a password exactly as given to the constructor; neither
 * value is changed after construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Request to log in as a parent with e-mail address and password.
 */
public class LoginParentEvent {

    private String userName;
    private String password;

    public LoginParentEvent(String userName, String password) {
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
