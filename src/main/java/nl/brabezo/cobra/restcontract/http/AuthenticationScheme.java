package nl.brabezo.cobra.restcontract.http;

/**
 * An authentication scheme is a means to support several authentication and authorization
 * methods at the same time.
 */
public enum AuthenticationScheme
{
	PASSWORD, OAUTH, REMOTE, PIN;
	@Override
	public String toString()
	{
		// Lower-case name, so OAUTH prints as "oauth".
		return this.name().toLowerCase();
	}

	/**
	 * Returns PIN when the given string names it (case-insensitive), and PASSWORD for
	 * every other value, including null.
	 */
	public static AuthenticationScheme find(String s)
	{
		// Only PIN is recognized; OAUTH, REMOTE and unknown strings all fall back to PASSWORD.
		if (s != null && PIN.name().equals(s.toUpperCase()))
		{
			return PIN;
		}
		else
		{
			return PASSWORD;
		}
	}
}
