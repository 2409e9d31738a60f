/*
 * Callback for reacting when a row's wrapped identity is clicked.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public interface IdentityClickable {
    public void onIdentityClicked(RIdentityPrimer identity);
}
