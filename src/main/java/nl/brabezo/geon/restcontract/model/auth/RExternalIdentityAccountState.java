/*
 * Link states of an external identity; RExternalIdentity.getFlow labels four of them.
 */
package nl.brabezo.geon.restcontract.model.auth;

public enum RExternalIdentityAccountState
{
	IN_SYNC,

	ALREADY_IN_USE,

	NEW_ACCOUNT_REQUIRED,

	NEW_ACCOUNT_REQUESTED,

	CHECKMATCH,

	UNMERGED,
}
