package nl.brabezo.geon.restcontract;

/**
 * The service contract version used by GEON REST service implementations and
 * clients.
 */
public final class ServiceContractVersion
{
	public static final String NAME = "56";
	public static final int NUMBER = 56;

	public static int toVersionNumber(String versionName)
	{
		// Convert a versionName value to a version number
		if (versionName == null)
		{
			throw new NumberFormatException("versionName may not be null");
		} else if (versionName.toLowerCase().equals("latest"))
		{
			// "latest" maps to Integer.MAX_VALUE, which is above every real version number.
			return Integer.MAX_VALUE;
		} else
		{
			String uncasedVersionName = versionName.toLowerCase();

			// Remove leading 'v'
			if (uncasedVersionName.startsWith("v"))
				uncasedVersionName = uncasedVersionName.substring(1);

			// Let's assume it's a number and see what we get...
			int versionNumber = Integer.parseInt(uncasedVersionName.toLowerCase());
			return versionNumber;
		}
	}

	/**
	 * Determines equality between a versionName and the service contract
	 * versionName number.
	 * 
	 * @param versionName
	 *            a String containing "56", "v56", or
	 *            "latest"
	 * @return true when the versionName is equal to the service contract
	 *         versionName number
	 */
	public static boolean isVersion(String versionName)
	{
		// "latest" yields Integer.MAX_VALUE, which never equals NUMBER, so this returns false for
		// it.
		return NUMBER == toVersionNumber(versionName);
	}

	/**
	 * Determines whether the versionName belongs to the most recent version of
	 * the service contract.
	 * 
	 * @param versionName
	 *            a versionName, which may be "latest"
	 * @return true when the versionName is equal to the service contract
	 *         versionName number, and also when the versionName is the string
	 *         "latest" (ignoring case)
	 */
	public static boolean isLatest(String versionName)
	{
		// Null is treated as latest here, whereas toVersionNumber throws on null; the
		// short-circuit keeps null out of isVersion.
		return versionName == null
				|| versionName.toLowerCase().equals("latest")
				|| isVersion(versionName);
	}

}
