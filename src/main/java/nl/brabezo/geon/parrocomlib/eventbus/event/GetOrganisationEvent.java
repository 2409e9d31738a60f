/*
 * Empty marker event; its type alone requests the organisation data.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetOrganisationEvent
{
}
