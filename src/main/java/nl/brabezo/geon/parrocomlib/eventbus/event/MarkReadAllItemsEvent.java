package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * For marking all items as read
 */
public class MarkReadAllItemsEvent
{
}
