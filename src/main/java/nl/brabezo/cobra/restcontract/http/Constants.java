/*
 * Holds header names for the range item count and for the remaining retry attempts and period.
 */
package nl.brabezo.cobra.restcontract.http;

public final class Constants
{
	private Constants()
	{
	}

	public static final String HDR_RANGE_COUNT = "brabezo-Range-Count";

	public static final String HDR_RETRY_ATTEMPTS_REMAINING = "digdag-Retry-Attempts-Remaining";

	public static final String HDR_RETRY_PERIOD = "digdag-Retry-Period";
}
