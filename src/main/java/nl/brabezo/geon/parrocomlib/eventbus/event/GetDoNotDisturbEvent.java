/*
 * Fieldless request to read the do-not-disturb setting; it carries no data.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetDoNotDisturbEvent
{

}
