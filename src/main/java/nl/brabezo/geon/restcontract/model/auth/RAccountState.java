package nl.brabezo.geon.restcontract.model.auth;

/**
 * Lifecycle state of an account, read by RAccount.isDearchiveable.
 */
public enum RAccountState
{
	/**
	 * Het account is actief
	 */
	ACTIVE,

	INACTIVE,

	MARKED_FOR_DELETION,

	DELETED
}
