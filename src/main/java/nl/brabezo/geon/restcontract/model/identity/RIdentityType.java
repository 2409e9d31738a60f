/*
 * Two role kinds, teacher or guardian; children have no constant here.
 */
package nl.brabezo.geon.restcontract.model.identity;

/**
 * The kind of role an identity acts in.
 */
public enum RIdentityType
{
	TEACHER, GUARDIAN
}
