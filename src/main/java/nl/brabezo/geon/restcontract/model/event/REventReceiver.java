/*
 * Marker interface for linkable event receivers; it adds nothing to ILinkable.
 */
package nl.brabezo.geon.restcontract.model.event;

import nl.brabezo.cobra.restcontract.model.ILinkable;

public interface REventReceiver extends ILinkable
{

}
