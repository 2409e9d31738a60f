/*
 * Carries the authorization string needed to log a parent off; it is set once at construction and
 * only read afterwards.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Event for logging off parent
 */
public class LogOffParentEvent
{
	private String authorization;

	public LogOffParentEvent(String authorization)
	{
		this.authorization = authorization;
	}

	public String getAuthorization()
	{
		return authorization;
	}
}
