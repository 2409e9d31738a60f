/*
 * A one-method contract for models that can turn themselves into a short readable text.
 */
package nl.brabezo.cobra.commons.interfaces;

/**
 * An object that can describe itself in a short, human readable text (its omschrijving); may give
 * null when it has none.
 */
public interface Omschrijfbaar
{
	String toOmschrijving();
}
