package nl.brabezo.cobra.restcontract.model;

/**
 * This class is marked 'abstract' to only allow specific subclasses.
 */
public abstract class SecurityKeys implements Secured
{
	private static final long serialVersionUID = 1L;
}
