/*
 * Carries a URL string, set once at construction and read through getUrl.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class OpenedFromMandrillEvent
{
	private String url;

	public OpenedFromMandrillEvent(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}
}
