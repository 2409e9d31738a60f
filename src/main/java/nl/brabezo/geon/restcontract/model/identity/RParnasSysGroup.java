/*
 * Group primer subtype that adds no fields, only a distinct type.
 */
package nl.brabezo.geon.restcontract.model.identity;

/**
 * A group as known in ParnasSys, which can be imported as a group.
 */
public class RParnasSysGroup extends RGroupPrimer
{
	private static final long serialVersionUID = 1L;
}
