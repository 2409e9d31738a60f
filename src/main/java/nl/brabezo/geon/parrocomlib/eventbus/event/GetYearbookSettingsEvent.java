/*
 * Carries no data; posting an instance is itself the request for yearbook settings.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetYearbookSettingsEvent {
}
