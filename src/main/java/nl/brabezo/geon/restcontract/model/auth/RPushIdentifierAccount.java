/*
 * Account as seen through a push registration: a part of RPushIdentifier under the koppeling
 * relation, and writable only through that relation, since its own write-scope value is empty. It
 * adds an identifier to everything inherited from RAccount, including the username-based
 * description.
 */
package nl.brabezo.geon.restcontract.model.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.WriteRelation;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;

@OnResource(rel = "koppeling", under = RPushIdentifier.class, value = "pushidentifieraccount")
@PartOf(RPushIdentifier.class)
@WriteScope(value = {}, rels = { @WriteRelation(rel = "koppeling", type = RPushIdentifierAccount.class) })
public class RPushIdentifierAccount extends RAccount
{
	private static final long serialVersionUID = 1L;

	// Marked required in JSON and separate from RPushIdentifier's own identifier field.
	@JsonProperty(required = true)
	private String identifier;

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}
}
