package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

/**
 * Event bus event containing the guardians of the read count details of the selected announcement.
 */
public class GetReadCountDetailsResponseEvent extends AbstractResponseFailedEvent
{
	/**
	 * Stays null when the error constructor is used.
	 */
	private List<RGuardianChildPrimer> guardianPrimers;

	public GetReadCountDetailsResponseEvent(List<RGuardianChildPrimer> guardianPrimers)
	{
		this.guardianPrimers = guardianPrimers;
	}

	public GetReadCountDetailsResponseEvent(RetrofitError e)
	{
		super(e);
	}

	public List<RGuardianChildPrimer> getGuardianChildPrimers()
	{
		return guardianPrimers;
	}
}
