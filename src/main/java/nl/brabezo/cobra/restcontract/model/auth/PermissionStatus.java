package nl.brabezo.cobra.restcontract.model.auth;

import nl.brabezo.cobra.restcontract.security.RestPermission;

/**
 * Een permissie met de aanduiding of deze is toegestaan.
 */
public class PermissionStatus extends Permission
{
	private static final long serialVersionUID = 1L;

	private boolean allowed;

	public PermissionStatus()
	{
	}

	/**
	 * Constructor om een {@link RestPermission} om te vormen naar een
	 * {@link PermissionStatus}.
	 * 
	 * @param permission
	 *            de om te vormen permissie
	 */
	public PermissionStatus(RestPermission permission)
	{
		super(permission);
	}

	public boolean isAllowed()
	{
		return allowed;
	}

	public void setAllowed(boolean allowed)
	{
		this.allowed = allowed;
	}
}
