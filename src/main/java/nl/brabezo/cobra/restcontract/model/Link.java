package nl.brabezo.cobra.restcontract.model;

import java.io.Serializable;
import java.net.URI;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String SELF = "self";

	public static final String KOPPELING = "koppeling";

	public static final String IDENTITEIT = "identiteit";

	private Long id;

	private String rel;

	private String type;

	private URI href;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getRel()
	{
		return rel;
	}

	public void setRel(String rel)
	{
		this.rel = rel;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public URI getHref()
	{
		return href;
	}

	public void setHref(URI href)
	{
		this.href = href;
	}

	/**
	 * Maak een self {@link Link} met gegeven id en href.
	 * 
	 * @param id
	 *            het id.
	 * @param href
	 *            de relatieve href.
	 * @return de link.
	 */
	public static Link self(long id, URI href)
	{
		return build(id, Link.SELF, href);
	}

	/**
	 * Maak een {@link Link} met gegeven id en href zonder rel.
	 * 
	 * @param id
	 *            het id.
	 * @param href
	 *            de relatieve href.
	 * @return de link.
	 */
	public static Link build(long id, URI href)
	{
		return build(id, null, href);
	}

	/**
	 * Type is never set here, and hashCode and equals ignore it as well.
	 */
	public static Link build(long id, String rel, URI href)
	{
		Link link = new Link();
		link.setId(id);
		link.setRel(rel);
		link.setHref(href);
		return link;
	}

	/**
	 * Maakt een kopie van deze link maar met een andere rel attribuut. Hiermee wordt het mogelijk dezelfde link op 2
	 * manieren te gebruiken.
	 * 
	 * @param rel
	 *            De nieuwe rel waarde voor de link.
	 * @return De kopie van de link met een nieuwe rel waarde.
	 */
	public Link as(String rel)
	{
		// Type is not copied, so the copy keeps a null type.
		Link link = new Link();
		link.setId(getId());
		link.setHref(getHref());
		link.setRel(rel);
		return link;
	}

	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so equal links hash alike.
		return Arrays.hashCode(new Object[] {id, rel, href });
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof Link)
		{
			Link l = (Link) other;
			return equal(l.getId(), getId()) && equal(l.getRel(), getRel()) && equal(l.getHref(), getHref());
		}
		return false;
	}

	/**
	 * Geeft aan of 2 objecten gelijk zijn. Gelijkheid geldt ook als beide objecten null zijn.
	 * 
	 * @param a
	 *            het eerste object.
	 * @param b
	 *            het tweede object.
	 * @return <code>true</code> als beide objecten gelijk zijn, anders
	 *         <code>false</code>.
	 */
	public static boolean equal(Object a, Object b)
	{
		// True when both are null, because a == b holds.
		return a == b || (a != null && a.equals(b));
	}

	@Override
	public String toString()
	{
		// Writes the quoted rel, id and href attributes that parseString reads back.
		return "<link rel=\"" + rel + "\" id=\"" + id + "\" href=\"" + href + "\" />";
	}

	/**
	 * Maakt een {@link Link} van een string waarin rel, id en href attributen worden verwacht.
	 * 
	 * @param linkRep
	 *            String representatie van de gewenste link.
	 * @return De geconstrueerde link.
	 */
	public static Link parseString(String linkRep)
	{
		// Each value runs up to whitespace and may not be empty; order of attributes does not
		// matter, and a later duplicate overwrites an earlier one.
		Matcher m = Pattern.compile("rel=\"\\S+\"|id=\"\\S+\"|href=\"\\S+\"", Pattern.CASE_INSENSITIVE).matcher(linkRep);
		URI href = null;
		String rel = null;
		// -1 marks a missing id, so parsed ids must be zero or more.
		long id = -1;
		while (m.find())
		{
			String token = m.group();
			// A non-numeric id throws NumberFormatException, and a bad href throws
			// IllegalArgumentException, rather than returning null.
			if (token.startsWith("id"))
				id = Long.parseLong(token.replace("id=\"", "").replace("\"", ""));
			else if (token.startsWith("rel"))
				rel = token.replace("rel=\"", "").replace("\"", "");
			else if (token.startsWith("href"))
				href = URI.create(token.replace("href=\"", "").replace("\"", ""));
		}
		// Returns null unless all three attributes were found.
		if (rel == null || id < 0 || href == null)
			return null;
		return Link.build(id, rel, href);
	}
}
