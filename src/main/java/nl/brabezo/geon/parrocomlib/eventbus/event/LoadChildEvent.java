/*
 * Request to load child primers, holding the current list, an optional request range and an
 * optional all-available flag in the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class LoadChildEvent extends AbstractLoadEvent<RChildPrimer>
{
	public LoadChildEvent(List<RChildPrimer> children, RequestRange requestRange)
	{
		super(children, requestRange);
	}

	public LoadChildEvent(List<RChildPrimer> children, RequestRange requestRange, boolean allAvailable)
	{
		super(children, requestRange, allAvailable);
	}
	
	public  LoadChildEvent(List<RChildPrimer> children)
	{
		// Goes through the two-argument constructor with a null range, so no flag is passed to the
		// superclass here, unlike the boolean overload below.
		this(children, null);
	}
	
	public  LoadChildEvent(List<RChildPrimer> children, boolean allAvailable)
	{
		this(children, null, allAvailable);
	}
}
