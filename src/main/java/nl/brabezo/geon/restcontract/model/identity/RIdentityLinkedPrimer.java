/*
 * Identity primer subclass that adds only constructors: an empty one and one that copies another
 * primer's names, avatar and links through the base copy constructor.
 */
package nl.brabezo.geon.restcontract.model.identity;

/**
 * A role (teacher, guardian, child) of an identity. Besides its own self link it carries an
 * "identiteit" link to the identity it belongs to.
 */
public class RIdentityLinkedPrimer extends RIdentityPrimer
{
	private static final long serialVersionUID = 1L;

	public RIdentityLinkedPrimer()
	{
	}

	public RIdentityLinkedPrimer(RIdentityPrimer identity)
	{
		super(identity);
	}
}
