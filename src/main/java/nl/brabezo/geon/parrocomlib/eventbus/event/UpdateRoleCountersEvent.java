/*
 * No fields or constructors are declared, so instances carry no data.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class UpdateRoleCountersEvent {
}
