/*
 * Serializable wrapper around a single url string, given to clients as its own JSON object; the
 * url is not parsed or checked.
 */
package nl.brabezo.geon.restcontract.model.identity;

import java.io.Serializable;

/**
 * Where the privacy settings of a child can be viewed and changed: a page that is shown in a web
 * view.
 */
public class RPrivacySettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
