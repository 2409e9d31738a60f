/*
 * Fieldless request for the current badge count.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetBadgeCountEvent
{
}
