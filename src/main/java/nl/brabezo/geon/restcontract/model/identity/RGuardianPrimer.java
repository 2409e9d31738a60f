package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;

@OnResource("/guardian")
@PrimerFor(RGuardian.class)
public class RGuardianPrimer extends RIdentityLinkedPrimer
{
	private static final long serialVersionUID = 1L;

	// Als we dit niet gebruiken is hij null en wordt hij genegeerd.
	private Boolean accountActive;

	/**
	 * Both counts start at zero; the active count describes a part of all the external identities.
	 */
	private int numberOfExternalIdentities = 0;

	private int numberOfActiveExternalIdentities = 0;

	public RGuardianPrimer()
	{
		super();
	}

	public RGuardianPrimer(RIdentityPrimer identity)
	{
		super(identity);
	}

	/**
	 * <div class="enduser">Geeft aan of deze identiteit een actieve parro-talk
	 * rest account geactiveerd heeft.</div>
	 */
	public Boolean getAccountActive()
	{
		return accountActive;
	}

	public void setAccountActive(Boolean accountActive)
	{
		this.accountActive = accountActive;
	}

	/**
	 * <div class="enduser">Het aantal externe identiteiten dat is gekoppeld aan deze
	 * ouder, dit kan zowel intern als niet-intern zijn.</div>
	 */
	public int getNumberOfExternalIdentities()
	{
		return numberOfExternalIdentities;
	}

	public void setNumberOfExternalIdentities(int numberOfExternalIdentities)
	{
		this.numberOfExternalIdentities = numberOfExternalIdentities;
	}

	/**
	 * <div class="enduser">Het aantal externe identiteiten dat actief is gekoppeld aan
	 * deze ouder, dit kan zowel intern als niet-intern zijn.</div>
	 */
	public int getNumberOfActiveExternalIdentities()
	{
		return numberOfActiveExternalIdentities;
	}

	public void setNumberOfActiveExternalIdentities(int numberOfActiveExternalIdentities)
	{
		this.numberOfActiveExternalIdentities = numberOfActiveExternalIdentities;
	}
}
