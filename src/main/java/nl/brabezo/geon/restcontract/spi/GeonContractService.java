/*
 * Describes this service's contract for the shared framework: the class that holds its version,
 * the contract it builds on, its media type, and which permission categories one category implies.
 */
package nl.brabezo.geon.restcontract.spi;

import java.util.Arrays;

import nl.brabezo.cobra.restcontract.spi.AbstractContractServiceImpl;
import nl.brabezo.cobra.restcontract.spi.CobraContractService;
import nl.brabezo.cobra.spi.ContractService;
import nl.brabezo.geon.restcontract.ServiceContractVersion;
import nl.brabezo.geon.restcontract.security.GeonPermissionCategory;

public class GeonContractService extends AbstractContractServiceImpl
{
	public GeonContractService()
	{
		super(ServiceContractVersion.class);
	}

	@Override
	public ContractService getBase()
	{
		// Each call builds a new base contract object.
		return new CobraContractService();
	}

	@Override
	public boolean implies(String category, String permissionCategory)
	{
		// Only ORGANISATION implies anything. It implies TEACHER, GUARDIAN and INSTANCE, so
		// implies("ORGANISATION", "GUARDIAN") is true, while implies("TEACHER", "GUARDIAN") falls
		// through to false.
		if (category.equals(GeonPermissionCategory.ORGANISATION))
		{
			return Arrays.asList(GeonPermissionCategory.TEACHER,
				GeonPermissionCategory.GUARDIAN, "INSTANCE").contains(
				permissionCategory);
		}

		return false;
	}

	@Override
	public String getMediaType()
	{
		return "application/vnd.brabezo.geon+xml;version=56";
	}
}
