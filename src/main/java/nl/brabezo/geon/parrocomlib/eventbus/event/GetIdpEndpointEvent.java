package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Event bus event to retrieve the current Idp endpoint.
 */
public class GetIdpEndpointEvent
{
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	private String username;

	public GetIdpEndpointEvent()
	{
	}

	public GetIdpEndpointEvent(String username)
	{
		this.username = username;
	}

	public String getUsername()
	{
		return username;
	}
}
