/*
 * Five invite states, with UNKNOWN as the fallback constant.
 */
package nl.brabezo.geon.restcontract.model.identity;

/**
 * Invite state of the guardians of a group child; UNKNOWN covers any other value.
 */
public enum RInviteStatus
{
	NONE, INVITED, EXPIRED, ACCEPTED, UNKNOWN
}
