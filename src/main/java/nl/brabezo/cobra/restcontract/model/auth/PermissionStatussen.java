/*
 * A serializable wrapper around a list of PermissionStatus entries, each of which is a permission
 * with its allowed flag.
 */
package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionStatussen implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so a wrapper built by the default constructor returns an empty list rather
	 * than null.
	 */
	private List<PermissionStatus> permissions = new ArrayList<>();

	public PermissionStatussen()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param permissions
	 *            de gevulde lijst van permissies
	 */
	public PermissionStatussen(List<PermissionStatus> permissions)
	{
		// Keeps the given list itself, not a copy, and a null argument replaces the empty default.
		this.permissions = permissions;
	}

	public List<PermissionStatus> getPermissions()
	{
		return permissions;
	}

	public void setPermissions(List<PermissionStatus> permissions)
	{
		this.permissions = permissions;
	}
}
