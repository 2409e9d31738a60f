/*
 * Identity primer subtype that adds nothing, naming the child-avatar shape.
 */
package nl.brabezo.geon.restcontract.model.identity;

/**
 * A child of a group as shown with its avatar.
 */
public class RChildAvatar extends RIdentityPrimer
{
	private static final long serialVersionUID = 1L;
}
