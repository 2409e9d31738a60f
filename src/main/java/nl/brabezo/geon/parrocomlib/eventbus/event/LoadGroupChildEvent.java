/*
 * Request to load the children of one group, pairing the group primer with the current list, an
 * optional range and an all-available flag. The three shorter constructors delegate to the first,
 * passing null for an omitted range and false for an omitted flag. The unconnected-parents switch
 * is not a constructor argument and can only be changed afterwards through its setter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class LoadGroupChildEvent extends AbstractLoadEvent<RGroupChildPrimer>
{
	private RGroupPrimer groupPrimer;

	/**
	 * Starts false on every instance; only setUnconnectedParents changes it.
	 */
	private boolean unconnectedParents = false;

	/**
	 * Constructor which also takes the allAvailable indicator.
	 */
	public LoadGroupChildEvent(RGroupPrimer groupPrimer, List<RGroupChildPrimer> groupChildren,
			RequestRange requestRange, boolean allAvailable)
	{
		super(groupChildren, requestRange, allAvailable);
		this.groupPrimer = groupPrimer;
	}

	public LoadGroupChildEvent(RGroupPrimer groupPrimer, List<RGroupChildPrimer> groupChildren,
			RequestRange requestRange)
	{
		this(groupPrimer, groupChildren, requestRange, false);
	}

	public LoadGroupChildEvent(RGroupPrimer groupPrimer, List<RGroupChildPrimer> groupChildren)
	{
		this(groupPrimer, groupChildren, null, false);
	}
	
	public LoadGroupChildEvent(RGroupPrimer groupPrimer, List<RGroupChildPrimer> groupChildren, boolean allAvailable)
	{
		this(groupPrimer, groupChildren, null, allAvailable);
	}

	public RGroupPrimer getGroupPrimer()
	{
		return groupPrimer;
	}

	public boolean isUnconnectedParents()
	{
		return unconnectedParents;
	}

	public void setUnconnectedParents(boolean unconnectedParents)
	{
		this.unconnectedParents = unconnectedParents;
	}
}
