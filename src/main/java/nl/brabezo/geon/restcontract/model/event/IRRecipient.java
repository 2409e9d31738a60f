/*
 * Linkable type that event recipients resolve to, supplying a display name.
 */
package nl.brabezo.geon.restcontract.model.event;

import nl.brabezo.cobra.restcontract.model.ILinkable;

public interface IRRecipient extends ILinkable {
	String getName();
}
