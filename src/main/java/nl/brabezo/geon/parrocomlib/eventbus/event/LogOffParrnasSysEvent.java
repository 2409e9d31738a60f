/*
 * Carries the authorization string for a log-off request; it is fixed at construction and has no
 * setter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class LogOffParrnasSysEvent
{
	private String authorization;

	public LogOffParrnasSysEvent(String authorization)
	{
		this.authorization = authorization;
	}

	public String getAuthorization()
	{
		return authorization;
	}
}
