/*
 * Fieldless request for the counters of all roles.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetAllRoleCountersEvent
{
}
