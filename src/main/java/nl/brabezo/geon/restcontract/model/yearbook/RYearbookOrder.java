/*
 * Linkable type that adds no fields to GeonLinkable; only its class distinguishes it.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * The order of a yearbook, embedded in the yearbook; its payments live under it.
 */
public class RYearbookOrder extends GeonLinkable
{
	private static final long serialVersionUID = 1L;
}
