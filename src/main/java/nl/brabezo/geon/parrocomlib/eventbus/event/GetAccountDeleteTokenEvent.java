/*
 * Fieldless request for an account delete token; the type alone carries the meaning.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetAccountDeleteTokenEvent
{
}
