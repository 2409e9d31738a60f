/*
 * Contract for Secured, serialisable, Omschrijfbaar resources exposing links looked up by rel, the
 * self and koppeling links, and permissions.
 */
package nl.brabezo.cobra.restcontract.model;

import java.io.Serializable;
import java.util.List;

import nl.brabezo.cobra.commons.interfaces.Omschrijfbaar;
import nl.brabezo.cobra.restcontract.model.auth.Permission;

public interface ILinkable extends Secured, Serializable, Omschrijfbaar
{
	Link getLink(String rel);

	List<Permission> getPermissions();

	Link koppeling();

	Link self();
}
