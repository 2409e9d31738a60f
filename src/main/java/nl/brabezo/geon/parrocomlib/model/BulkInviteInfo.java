/*
 * Holds two counts for a bulk invitation: how many existing parents are to be connected and how
 * many new parents are to be invited. The no-argument constructor leaves both at zero, and the
 * setters can fill them in later.
 */
package nl.brabezo.geon.parrocomlib.model;

public class BulkInviteInfo {

    private int existingParentsToConnect;

    private int newParentsToInvite;

    public BulkInviteInfo() {
    }

    public BulkInviteInfo(int existingParentsToConnect, int newParentsToInvite) {
        this.existingParentsToConnect = existingParentsToConnect;
        this.newParentsToInvite = newParentsToInvite;
    }

    public int getExistingParentsToConnect() {
        return existingParentsToConnect;
    }

    public void setExistingParentsToConnect(int existingParentsToConnect) {
        this.existingParentsToConnect = existingParentsToConnect;
    }

    public int getNewParentsToInvite() {
        return newParentsToInvite;
    }

    public void setNewParentsToInvite(int newParentsToInvite) {
        this.newParentsToInvite = newParentsToInvite;
    }
}
