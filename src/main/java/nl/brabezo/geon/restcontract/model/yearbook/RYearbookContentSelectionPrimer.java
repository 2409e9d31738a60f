/*
 * Carries a content selection under a yearbook resource: the ids of chosen images, a realisation
 * id and whether text is included. It is the primer form of RYearbookContentSelection, which adds
 * the announcement.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

@OnResource(under = RYearbook.class, value = "contentselection")
@PrimerFor(RYearbookContentSelection.class)
@WriteScope(RYearbookContentSelectionPrimer.class)
public class RYearbookContentSelectionPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Marked required for JSON; the getter and setter hand out and store this same array, so
	 * changes made by a caller show through.
	 */
	@JsonProperty(required = true)
	private Long[] images;

	@JsonProperty(required = true)
	private Long realisation;

	private boolean includeText;

	public RYearbookContentSelectionPrimer()
	{
		super();
	}

	public Long getRealisation()
	{
		return realisation;
	}

	public void setRealisation(Long realisation)
	{
		this.realisation = realisation;
	}

	public Long[] getImages()
	{
		return images;
	}

	public void setImages(Long[] images)
	{
		this.images = images;
	}

	public boolean isIncludeText()
	{
		return includeText;
	}

	public void setIncludeText(boolean includeText)
	{
		this.includeText = includeText;
	}
}
