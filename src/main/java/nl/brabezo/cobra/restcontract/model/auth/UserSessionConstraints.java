/*
 * A serializable set of session constraints: a freshness flag, an optional maximum age and a map
 * of other constraints by name.
 */
package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;
import java.util.Map;

public class UserSessionConstraints implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean fresh;

	/**
	 * Boxed so it can be null, unlike fresh, which defaults to false; no unit is fixed here.
	 */
	private Integer maxAge;

	/**
	 * Null until setOtherConstraints is called.
	 */
	private Map<String, String> otherConstraints;

	public boolean isFresh()
	{
		return fresh;
	}

	public void setFresh(boolean fresh)
	{
		this.fresh = fresh;
	}

	public Integer getMaxAge()
	{
		return maxAge;
	}

	public void setMaxAge(Integer maxAge)
	{
		this.maxAge = maxAge;
	}

	public Map<String, String> getOtherConstraints()
	{
		return otherConstraints;
	}

	public void setOtherConstraints(Map<String, String> otherConstraints)
	{
		this.otherConstraints = otherConstraints;
	}
}
