/*
 * Request to load child-guardian primers, with the current list, an optional request range and an
 * optional all-available flag all handed to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;

public class LoadChildGuardianEvent extends
		AbstractLoadEvent<RChildGuardianPrimer>
{

	public LoadChildGuardianEvent(List<RChildGuardianPrimer> items,
			RequestRange requestRange)
	{
		super(items, requestRange);
	}
	
	public LoadChildGuardianEvent(List<RChildGuardianPrimer> items,
			RequestRange requestRange, boolean allAvailable)
	{
		super(items, requestRange, allAvailable);
	}
	
	public LoadChildGuardianEvent(List<RChildGuardianPrimer> items)
	{
		// Overloads without a range pass null for it; this one also leaves the flag to the
		// two-argument superclass constructor.
		this(items, null);
	}
	
	public LoadChildGuardianEvent(List<RChildGuardianPrimer> items, boolean allAvailable)
	{
		this(items, null, allAvailable);
	}

}
