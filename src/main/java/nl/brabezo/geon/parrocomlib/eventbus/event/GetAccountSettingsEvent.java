/*
 * Fieldless request to fetch account settings; only its type matters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetAccountSettingsEvent
{
}
