/*
 * Serializable class with no fields or methods of its own; only its type carries meaning.
 */
package nl.brabezo.geon.restcontract.model.migration;

import java.io.Serializable;

/**
 * Summary of the ParnasSys migration matches of the signed on guardian.
 */
public class RParnasSysMigrationMatchSummary implements Serializable
{
	private static final long serialVersionUID = 1L;
}
