/*
 * Push registration resource at /pushidentifier, holding an identifier, an RPushIdentifierPlatform
 * and an agent, all marked required in JSON. It also carries a list of RPushIdentifierAccount
 * entries, and its write scope declares the koppeling relation to that type. The agent string
 * doubles as the description.
 */
package nl.brabezo.geon.restcontract.model.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteRelation;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

@OnResource("/pushidentifier")
@WriteScope(value = RPushIdentifier.class,
    rels = { @WriteRelation(rel = "koppeling", type = RPushIdentifierAccount.class) })
public class RPushIdentifier extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private String identifier;

	@JsonProperty(required = true)
	private RPushIdentifierPlatform platform;

	@JsonProperty(required = true)
	private String agent;

	// Starts as an empty list; the getter returns this same list, and the setter replaces it.
	private List<RPushIdentifierAccount> accounts = new ArrayList<RPushIdentifierAccount>();

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public RPushIdentifierPlatform getPlatform()
	{
		return platform;
	}

	public void setPlatform(RPushIdentifierPlatform platform)
	{
		this.platform = platform;
	}

	public String getAgent()
	{
		return agent;
	}

	public void setAgent(String agent)
	{
		this.agent = agent;
	}

	public List<RPushIdentifierAccount> getAccounts()
	{
		return accounts;
	}

	public void setAccounts(List<RPushIdentifierAccount> accounts)
	{
		this.accounts = accounts;
	}

	@Override
	public String getOmschrijving()
	{
		// Returns the agent, so a registration without an agent has a null description.
		return getAgent();
	}
}
