/*
 * Concrete contract service bound to ServiceContractVersion's package and NUMBER field; it reports
 * no base service and a null media type.
 */
package nl.brabezo.cobra.restcontract.spi;

import nl.brabezo.cobra.restcontract.ServiceContractVersion;
import nl.brabezo.cobra.spi.ContractService;

public class CobraContractService extends AbstractContractServiceImpl
{
	public CobraContractService()
	{
		super(ServiceContractVersion.class);
	}

	@Override
	public ContractService getBase()
	{
		return null;
	}

	@Override
	public String getMediaType()
	{
		return null;
	}
}
