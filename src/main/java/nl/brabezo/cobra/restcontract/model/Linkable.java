/*
 * Abstract base for REST contract resources that carry a list of Link objects, a list of
 * Permission objects and a map of additional objects. Jackson reads and writes it through fields
 * only, omits null values, and writes a custom "$type" property for the class and for each
 * additional-object value. Lookups by rel (self, koppeling, identiteit) drive equality, hashing
 * and toString, so identity rests on the self link and falls back to the koppeling link. New
 * permissions are merged into existing ones where possible, and isAllowed scans them for one
 * operation.
 */
package nl.brabezo.cobra.restcontract.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nl.brabezo.cobra.commons.interfaces.Omschrijfbaar;
import nl.brabezo.cobra.restcontract.model.auth.Permission;
import nl.brabezo.cobra.restcontract.model.auth.PermittedOperation;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CUSTOM, property = "$type")
public abstract class Linkable implements Serializable, Omschrijfbaar, ILinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returned directly by getLinks, so callers share and can change this list; setLink and
	 * getLink work on it too.
	 */
	private List<Link> links = new ArrayList<Link>();

	private List<Permission> permissions = new ArrayList<Permission>();

	/**
	 * Keys are plain names, matched against AdditionalObjectKey.getName in the typed getter.
	 */
	@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CUSTOM, property = "$type")
	private Map<String, Object> additionalObjects = new HashMap<>();

	public List<Link> getLinks()
	{
		return links;
	}

	public void setLinks(List<Link> links)
	{
		this.links = links;
	}

	/**
	 * Sets the given link. If there is already a Link with the same relation it is replaced.
	 * 
	 * @param link
	 *            the link to set
	 */
	public void setLink(Link link)
	{
		// A null rel matches only a stored link whose rel is also null.
		Link current = getLink(link.getRel());
		// Removes the first element equal to the match under Link.equals (id, rel and href), which
		// is the match itself or an identical copy.
		if (current != null)
			getLinks().remove(current);

		// The new link is appended, so a replaced link moves to the end of the list.
		this.links.add(link);
	}

	@Override
	public Link self()
	{
		return getLink(Link.SELF);
	}

	public Link identiteit()
	{
		return getLink(Link.IDENTITEIT);
	}

	@Override
	public Link koppeling()
	{
		return getLink(Link.KOPPELING);
	}

	@Override
	public Link getLink(String rel)
	{
		// Returns the first match; a stored link with a null rel matches only a null rel.
		for (Link link : getLinks())
			if (Objects.equals(link.getRel(), rel))
				return link;

		return null;
	}

	@Override
	public List<Permission> getPermissions()
	{
		return permissions;
	}

	public void setPermissions(List<Permission> permissions)
	{
		this.permissions = permissions;
	}

	/**
	 * Voegt een permission toe aan de lijst. De toegevoegde permission wordt eerst gekeken of deze kan worden samengevoegd met een bestaande
	 * permission.
	 * 
	 * @param permission
	 */
	public void addPermission(Permission permission)
	{
		for (Permission current : permissions)
		{
			// Stops at the first existing permission whose merge call returns true; only when none
			// does is the new permission appended as its own entry.
			if (current.merge(permission))
			{
				return;
			}
		}

		permissions.add(permission);
	}

	public boolean isAllowed(PermittedOperation permittedOperation)
	{
		for (Permission current : getPermissions())
		{
			// True as soon as any permission's operations contain the operation; an empty
			// permission list yields false.
			if (current.getOperations().contains(permittedOperation))
				return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Hash follows the self link, else the koppeling link, else 0, so objects that equals
		// treats as equal by self or koppeling share a hash.
		if (self() != null)
			return self().hashCode();
		Link koppeling = koppeling();
		if (koppeling != null)
			return koppeling.hashCode();

		return 0;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof Linkable))
			return false;
		Link s1 = self();
		Link k1 = koppeling();
		Linkable cobraAPIEntity = (Linkable) other;
		Link s2 = cobraAPIEntity.self();
		Link k2 = cobraAPIEntity.koppeling();
		// Example: two distinct objects without self links but with equal koppeling links are
		// equal.
		if (s1 == null && s2 == null && k1 != null && k2 != null)
			return k1.equals(k2);

		// With both self links present, equality needs equal self links and, only when both sides
		// have one, equal koppeling links; if either self link is missing and the koppeling case
		// did not apply, only the same instance is equal.
		return (s1 == null || s2 == null) ? super.equals(other) : (s1.equals(s2) && (k1 == null || k2 == null || k1.equals(k2)));
	}

	@Override
	public String toString()
	{
		String omschrijving = toOmschrijving();
		Link identifier = self();
		// Falls back to the koppeling link; with neither present the text ends in "@null".
		if (identifier == null)
			identifier = getLink(Link.KOPPELING);
		return getClass().getSimpleName() + (omschrijving == null ? "" : "(" + toOmschrijving() + ")") + "@" + identifier;
	}

	public Map<String, Object> getAdditionalObjects()
	{
		return additionalObjects;
	}

	public void setAdditionalObjects(Map<String, Object> additionalObjects)
	{
		this.additionalObjects = additionalObjects;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdditionalObjects(AdditionalObjectKey<T> key)
	{
		// A missing name returns null; a value of another type fails only when the caller uses it
		// as T.
		return (T) this.additionalObjects.get(key.getName());
	}

	@Override
	public String toOmschrijving()
	{
		// Null means no description, which toString leaves out; subclasses override this.
		return null;
	}
}
