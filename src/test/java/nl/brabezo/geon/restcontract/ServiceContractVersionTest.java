/*
 * Pins ServiceContractVersion's reading of version names: a number with or without a v prefix in
 * either case, "latest" in any case as Integer.MAX_VALUE, and the checks of a name against NUMBER
 * and NAME.
 */
package nl.brabezo.geon.restcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Reading the version names clients send, such as "56", "v56" and "latest".
 */
public class ServiceContractVersionTest
{
	@Test
	public void versionNumbers()
	{
		assertEquals(56, ServiceContractVersion.toVersionNumber("56"));
		assertEquals(55, ServiceContractVersion.toVersionNumber("V55"));
		assertEquals(Integer.MAX_VALUE, ServiceContractVersion.toVersionNumber("Latest"));
		// Each of these must throw NumberFormatException: null, a bare prefix, another prefix and
		// the empty string; fail(bad) ends the test if one parses.
		for (String bad : new String[] { null, "v", "version56", "" })
		{
			try
			{
				ServiceContractVersion.toVersionNumber(bad);
				fail(bad);
			}
			catch (NumberFormatException expected)
			{
			}
		}
	}

	@Test
	public void currentAndLatest()
	{
		assertTrue(ServiceContractVersion.isVersion("v" + ServiceContractVersion.NUMBER));
		assertFalse(ServiceContractVersion.isVersion("v55"));
		// "latest" is no number, so it is never this version, but it is always the latest.
		assertFalse(ServiceContractVersion.isVersion("latest"));
		assertTrue(ServiceContractVersion.isLatest("LATEST"));
		// A null name counts as the latest.
		assertTrue(ServiceContractVersion.isLatest(null));
		assertTrue(ServiceContractVersion.isLatest(ServiceContractVersion.NAME));
		assertFalse(ServiceContractVersion.isLatest("57"));
	}
}
