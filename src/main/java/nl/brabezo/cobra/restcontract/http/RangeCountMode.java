package nl.brabezo.cobra.restcontract.http;

/**
 * Capabilities for different types of range counting in relation to performance costs and
 * accuracy of counting.
 */
public enum RangeCountMode
{
	Exact,
	Approximate;

	public static RangeCountMode fromString(String string)
	{
		for (RangeCountMode rc : RangeCountMode.values())
		{
			// Case-insensitive, so "exact" and "EXACT" both match; anything else, null included,
			// throws.
			if (rc.name().equalsIgnoreCase(string))
			{
				return rc;
			}
		}
		throw new IllegalArgumentException(string);
	}
}
