/*
 * A Serializable class with no state of its own and only the default constructor.
 */
package nl.brabezo.cobra.restcontract.model;

import java.io.Serializable;

/**
 * One entry of {@link AdditionalObjects}: an object transferred on top of the entity itself.
 */
public class AdditionalObject implements Serializable
{
	private static final long serialVersionUID = 1L;
}
