package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Empty event to retrieve parnassys guardian email.
 */
public class GetParnassysGuardianEmailEvent
{
	public GetParnassysGuardianEmailEvent()
	{
	}
}
